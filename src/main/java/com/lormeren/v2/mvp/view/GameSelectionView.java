/*
 * Drives the game selection screen, where the player picks two or four players and one of three
 * game types before going to the lobby. Clicks on the player and game type buttons store the
 * choice in numberOfPlayers and gameType, mark the chosen image and, for game types, swap the
 * three rule texts. When details are loaded they restore both choices; when none exist, a coach
 * mark walks the player from player count to game type and is hidden once a type is picked. The
 * lobby button packs the stored choice into a GameDetails and posts it on the shared bus.
 */
package com.lormeren.v2.mvp.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lormeren.buraco.model.BuracoType;
import com.lormeren.mvp.ActivityLoader;
import com.lormeren.mvp.BaseView;
import com.lormeren.mvp.bus.BusProvider;
import com.lormeren.social.android.ViewAnimator;
import com.lormeren.social.v2.mvp.model.pojo.GameDetails;
import com.lormeren.v2.mvp.event.ButtonBackClickEvent;
import com.lormeren.v2.mvp.event.GoToLobbyEvent;
import com.lormeren.v2.mvp.view.animation.GameSelectionAnimation;
import com.lormeren.v2.mvp.view.animation.GameSelectionCoachMarkAnimatedViews;
import com.galrelio.buraco.R;

public class GameSelectionView extends BaseView implements IGameSelectionView {

    @BindView(R.id.imageViewGameModeAberto)
    ImageView imageViewGameModeAberto;
    @BindView(R.id.imageViewGameModeFechado)
    ImageView imageViewGameModeFechado;
    @BindView(R.id.imageViewGameModeSTBL)
    ImageView imageViewGameModeSTBL;
    @BindView(R.id.textViewRule1)
    TextView textViewRule1;
    @BindView(R.id.textViewRule2)
    TextView textViewRule2;
    @BindView(R.id.textViewRule3)
    TextView textViewRule3;
    @BindView(R.id.imageViewTwoPlayers)
    ImageView imageViewTwoPlayers;
    @BindView(R.id.imageViewFourPlayers)
    ImageView imageViewFourPlayers;
    @BindView(R.id.textViewNumberOfPlayersSelection)
    TextView textViewNumberOfPlayersSelection;
    @BindView(R.id.textViewGameTypeSelection)
    TextView textViewGameTypeSelection;
    @BindView(R.id.viewCoachMarkDarkBg)
    View viewCoachMarkDarkBg;

    /**
     * Read only by getSelectedGameDetails; it stays 0 until a player count is clicked or loaded.
     */
    private int numberOfPlayers;
    /**
     * Held as the enum name, not the enum, because GameDetails carries the type as a string; it
     * stays null until a type is chosen or loaded.
     */
    private String gameType;
    private GameSelectionAnimation gameSelectionAnimation;

    public GameSelectionView(ActivityLoader activityLoader) {
        super(activityLoader);
    }

    @Override
    protected void initViews() {
        // Must run first: it fills every @BindView field that the listeners and selection methods
        // below use.
        ButterKnife.bind(this, getRootView());

        // Created before any coach mark can be shown, since the three coach mark methods call it.
        gameSelectionAnimation = new GameSelectionAnimation();

        // The back action runs from the bounce animation's Runnable rather than a plain click
        // listener.
        new ViewAnimator().addBounceAnimation(getActivity().getApplicationContext(),
                findViewById(R.id.buttonBack),
                new Runnable() {
                    @Override
                    public void run() {
                        sendButtonBackClick();
                    }
                });

        findViewById(R.id.buttonTwoPlayers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectNumberOfPlayers(2);
                // The player count is stored before the coach mark moves on to the game type row.
                showGameTypeCoachMark();
            }
        });

        findViewById(R.id.buttonFourPlayers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectNumberOfPlayers(4);
                showGameTypeCoachMark();
            }
        });

        findViewById(R.id.buttonGameModeAberto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectGameType(BuracoType.BURACO);
                // Picking a game type is the last coach mark step, so the overlay is hidden here.
                hideCoachMark();
            }
        });

        findViewById(R.id.buttonGameModeFechado).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectGameType(BuracoType.BURACO_FECHADO);
                hideCoachMark();
            }
        });

        findViewById(R.id.buttonGameModeSTBL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectGameType(BuracoType.BURACO_FECHADO_STBL);
                hideCoachMark();
            }
        });

        new ViewAnimator().addBounceAnimation(getActivity().getApplicationContext(),
                findViewById(R.id.buttonGoToLobby),
                new Runnable() {
                    @Override
                    public void run() {
                        // The details are built at tap time, so they hold whatever was selected
                        // last.
                        sendGoToLobbyEvent(getSelectedGameDetails());
                    }
                });
    }

    private void sendButtonBackClick() {
        BusProvider.getInstance().post(new ButtonBackClickEvent());
    }

    @Override
    public void onGameDetailsLoaded(GameDetails gameDetails) {
        // Restores both choices without any coach mark, so the saved selection is simply shown.
        selectNumberOfPlayers(gameDetails.getNumberOfPlayers());
        selectGameType(BuracoType.getFromString(gameDetails.getGameType()));
    }

    @Override
    public void onGameDetailsNotPresent() {
        showNumberOfPlayersCoachMark();
    }

    @Override
    public void sendGoToLobbyEvent(GameDetails gameDetails) {
        GoToLobbyEvent goToLobbyEvent = new GoToLobbyEvent(gameDetails);
        BusProvider.getInstance().post(goToLobbyEvent);
    }

    private void selectNumberOfPlayers(int numberOfPlayers) {
        this.numberOfPlayers = numberOfPlayers;
        // Any count other than 2 selects the four-player image; for example, 3 gives index 1.
        int selectedViewIndex = numberOfPlayers == 2 ? 0 : 1;
        selectGroupedView(selectedViewIndex, R.drawable.game_selection_players_selector, imageViewTwoPlayers, imageViewFourPlayers);
    }

    private void selectGameType(BuracoType gameType) {
        this.gameType = gameType.name();

        // A type outside the three gives -1, so no image is marked and all three stay enabled.
        int selectedViewIndex = gameType == BuracoType.BURACO ? 0 : gameType == BuracoType.BURACO_FECHADO ? 1 : gameType == BuracoType.BURACO_FECHADO_STBL ? 2 : -1;
        selectGroupedView(selectedViewIndex, R.drawable.game_selection_game_type_selector, imageViewGameModeAberto, imageViewGameModeFechado, imageViewGameModeSTBL);

        updateRules(gameType);
    }

    /**
     * Marks one image in a group as chosen and resets the rest; the order of views must match the
     * indexes computed by the callers.
     */
    private void selectGroupedView(int selectedViewIndex, int selectorResource, ImageView... views) {
        for (int viewIndex = 0; viewIndex < views.length; viewIndex++) {
            ImageView currentView = views[viewIndex];
            // Each view's tag holds a drawable name, resolved here to its resource id;
            // getIdentifier returns 0 when no drawable has that name.
            int imageViewDefinitiveDrawableId = getActivity()
                    .getResources()
                    .getIdentifier(String.valueOf(currentView.getTag()), "drawable", getActivity().getPackageName());

            if (viewIndex == selectedViewIndex) {
                // The chosen view is disabled so it can't be picked again, and the selector image
                // is drawn over its own drawable, which moves to the background.
                currentView.setEnabled(false);
                currentView.setImageResource(selectorResource);
                currentView.setBackgroundResource(imageViewDefinitiveDrawableId);
            } else {
                currentView.setEnabled(true);
                currentView.setImageResource(imageViewDefinitiveDrawableId);
                // A background of 0 clears the one set while the view was chosen.
                currentView.setBackgroundResource(0);
            }
        }
    }

    private void updateRules(BuracoType gameType) {
        // There is no default branch, so any other type leaves the previous rule texts in place.
        switch (gameType) {
            case BURACO:
                setRulesText(R.string.rule_same_value_1, R.string.rule_discard_pile_1, R.string.rule_going_out_1);
                break;

            case BURACO_FECHADO:
                setRulesText(R.string.rule_same_value_2, R.string.rule_discard_pile_2, R.string.rule_going_out_2);
                break;

            case BURACO_FECHADO_STBL:
                setRulesText(R.string.rule_same_value_3, R.string.rule_discard_pile_3, R.string.rule_going_out_3);
                break;
        }
    }

    private void setRulesText(int rule1, int rule2, int rule3) {
        textViewRule1.setText(rule1);
        textViewRule2.setText(rule2);
        textViewRule3.setText(rule3);
    }

    private GameDetails getSelectedGameDetails() {
        // A new object on each call, filled from the current fields.
        GameDetails gameDetails = new GameDetails();
        gameDetails.setGameType(gameType);
        gameDetails.setNumberOfPlayers(numberOfPlayers);
        return gameDetails;
    }

    private void showNumberOfPlayersCoachMark() {
        // Each coach mark call builds a fresh holder that always carries the dark background view.
        GameSelectionCoachMarkAnimatedViews animatedViews = new GameSelectionCoachMarkAnimatedViews();
        animatedViews.setViewCoachMarkDarkBg(viewCoachMarkDarkBg);

        gameSelectionAnimation.showNumberOfPlayersCoachMark(animatedViews);
    }

    private void showGameTypeCoachMark() {
        GameSelectionCoachMarkAnimatedViews animatedViews = new GameSelectionCoachMarkAnimatedViews();
        animatedViews.setViewCoachMarkDarkBg(viewCoachMarkDarkBg);
        // The label and the game type row are lifted above the dark background so they stay
        // visible.
        animatedViews.setBringToFrontViews(textViewGameTypeSelection, findViewById(R.id.linearLayoutBuracoType));

        gameSelectionAnimation.showGameTypeCoachMark(animatedViews);
    }

    private void hideCoachMark() {
        GameSelectionCoachMarkAnimatedViews animatedViews = new GameSelectionCoachMarkAnimatedViews();
        animatedViews.setViewCoachMarkDarkBg(viewCoachMarkDarkBg);
        // The rules and the lobby button are the views lifted when the coach mark closes.
        animatedViews.setBringToFrontViews(findViewById(R.id.linearLayoutRules), findViewById(R.id.buttonGoToLobby));

        gameSelectionAnimation.hideCoachMark(animatedViews);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.game_selection_layout;
    }
}
