/*
 * Builds a full-screen end-of-match score panel that inflates its own layout, gathers the four
 * avatar views into an indexed list, and fades itself in and out over a host ViewGroup. Callers
 * fill it through setNumPlayers, setWinner, setListAdapter, the point setters and setAvatar.
 * setNumPlayers should come first, because setWinner and the URL form of setAvatar both read the
 * stored player count. show attaches the panel to the given parent and sizes it to match. hide,
 * reached from the close button or called directly, animates the panel away, detaches it and then
 * runs the optional hide callback.
 */
package com.galrelio.buraco.endgame.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lormeren.util.Utilities;
import com.galrelio.animation.ViewAnimator;
import com.galrelio.avatar.AvatarManager;
import com.galrelio.buraco.R;
import com.galrelio.buraco.endgame.model.EndRoundScoreAdapter;
import com.galrelio.buraco.endgame.model.EndRoundScoreItem;
import com.galrelio.buraco.endgame.model.MatchResult;
import com.galrelio.menu.BaseMenuActivity;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.List;

public class FullScoreView extends FrameLayout {

	private View winnerTrackLeft;
	private View winnerTrackRight;
	private SmartImageView playerAvatar1;
	private SmartImageView playerAvatar2;
	private SmartImageView playerAvatar3;
	private SmartImageView playerAvatar4;
	private TextView playerPointsTextView;
	private TextView rivalPointsTextView;
	private ListView listViewEndRound;
    private Runnable onHideCallback;
    /**
     * Holds the count given to setNumPlayers and stays 0 until that call, so setWinner and
     * setAvatar(String, int) treat the match as not four-player.
     */
    private int numPlayers;

	/**
	 * Avatar views in list order: player1, player2, rival1, rival2. Both setAvatar overloads index
	 * into this list, so an index must be 0 to 3.
	 */
	private ArrayList<SmartImageView> playersAvatars;

	public FullScoreView(Context context) {
		super(context);
		// Attaching to this frame lets the findViewById calls in setupViews resolve the inflated
		// children.
		LayoutInflater.from(context).inflate(R.layout.end_game_full_score, this, true);
		setupViews();
		setUpButtons();
		// A clickable view consumes touches, so taps on the panel do not reach views beneath it.
		setClickable(true);
	}

	private void setupViews() {
		winnerTrackLeft = findViewById(R.id.relativeLayoutRibbonLeft);
		winnerTrackRight = findViewById(R.id.relativeLayoutRibbonRight);

		playerAvatar1 = (SmartImageView) findViewById(R.id.player1);
		playerAvatar2 = (SmartImageView) findViewById(R.id.player2);
		playerAvatar3 = (SmartImageView) findViewById(R.id.rival1);
		playerAvatar4 = (SmartImageView) findViewById(R.id.rival2);
		listViewEndRound = (ListView) findViewById(R.id.listViewEndRound);

		playersAvatars = new ArrayList<>();
		playersAvatars.add(playerAvatar1);
		playersAvatars.add(playerAvatar2);
		playersAvatars.add(playerAvatar3);
		playersAvatars.add(playerAvatar4);

		playerPointsTextView = Utilities.findViewById(this, R.id.playerTotal);
		rivalPointsTextView = Utilities.findViewById(this, R.id.rivalTotal);
	}


	private void setUpButtons() {
		// Casts the context to Activity, so this view must be built with an Activity context or
		// the cast throws.
		ViewAnimator viewAnimator = new ViewAnimator((Activity) getContext());
		viewAnimator.addScaleAnimationOnClick(findViewById(R.id.imageButtonClose), new Runnable() {
			@Override
			public void run() {
				// Verify if it is already requesting new window
				if (!BaseMenuActivity.isRequestedNewWindow
						&& !ViewAnimator.isAnimationPlaying) {
					// The flag is raised before hiding so repeated taps during the fade do not
					// start a second hide; nothing in this class lowers it again.
					BaseMenuActivity.isRequestedNewWindow = true;
					hide();
				}
			}
		});
	}

	public void show(ViewGroup inView) {
		inView.addView(this);
		
		// Ajust the size according to ViewGroup
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		// Copies the parent's current size, so the parent must already be laid out; before layout
		// both values are 0 and the panel gets no size.
		layoutParams.width  = inView.getWidth();
		layoutParams.height = inView.getHeight();
		setLayoutParams(layoutParams);

        setX(0);
        setY(0);
		// Starts fully transparent so the fade-in started below begins from an invisible panel.
		setAlpha(0);
		
		requestLayout();
		setVisibility(View.VISIBLE);
		
		new ViewAnimator((Activity) getContext()).startAnimationScaleUpFadeIn(this, 200, 500, null);
	}
	
	public void hide() {
		new ViewAnimator((Activity) getContext()).startAnimationScaleDownFadeOff(this, 0, 500, new Runnable() {
			@Override
			public void run() {
				setVisibility(GONE);
				((ViewGroup)getParent()).removeView(FullScoreView.this);
                // Runs after removal, so the callback always sees the panel already detached.
                if (FullScoreView.this.onHideCallback != null) {
                    onHideCallback.run();
                }
			}
		});
	}

    public void setNumPlayers(int prefNumPlayers) {
        numPlayers = prefNumPlayers;
        // Only exactly 4 shows the second avatar on each side; any other count, including 0, hides
        // both.
        if (prefNumPlayers == 4) {
            playerAvatar2.setVisibility(View.VISIBLE);
            playerAvatar4.setVisibility(View.VISIBLE);
        }
        else {
            playerAvatar2.setVisibility(View.GONE);
            playerAvatar4.setVisibility(View.GONE);
        }
    }

	public void setListAdapter(List<EndRoundScoreItem> pEndRoundItem, MatchResult pMatchResult){
		listViewEndRound.setAdapter(new EndRoundScoreAdapter((Activity)this.getContext(), pEndRoundItem, pMatchResult));
	}
	
	public void setWinner(MatchResult pMatchResult) {
        TextView allyTitleView = (TextView) findViewById(R.id.textViewAllyTitle);
        TextView rivalTitleView = (TextView) findViewById(R.id.textViewRivalTitle);
        TextView playerTotalView = (TextView) findViewById(R.id.playerTotal);
        TextView rivalTotalView = (TextView) findViewById(R.id.rivalTotal);

        // VICTORY whitens the player-side texts and shows the left ribbon, and DEFEAT mirrors this
        // on the rival side. Any other result, including null, leaves all texts black and both
        // ribbons hidden.
        if (pMatchResult == MatchResult.VICTORY) {
            allyTitleView.setTextColor(Color.WHITE);
            rivalTitleView.setTextColor(Color.BLACK);
            playerTotalView.setTextColor(Color.WHITE);
            rivalTotalView.setTextColor(Color.BLACK);

            winnerTrackLeft.setVisibility(View.VISIBLE);
            winnerTrackRight.setVisibility(View.GONE);

        } else if (pMatchResult == MatchResult.DEFEAT) {
            allyTitleView.setTextColor(Color.BLACK);
            rivalTitleView.setTextColor(Color.WHITE);
            playerTotalView.setTextColor(Color.BLACK);
            rivalTotalView.setTextColor(Color.WHITE);

            winnerTrackLeft.setVisibility(View.GONE);
            winnerTrackRight.setVisibility(View.VISIBLE);

        } else {
            allyTitleView.setTextColor(Color.BLACK);
            rivalTitleView.setTextColor(Color.BLACK);
            playerTotalView.setTextColor(Color.BLACK);
            rivalTotalView.setTextColor(Color.BLACK);

            winnerTrackLeft.setVisibility(View.GONE);
            winnerTrackRight.setVisibility(View.GONE);
        }

        // The titles depend on numPlayers, so setNumPlayers must run before this for team titles
        // to appear.
        if (numPlayers == 4) {
            allyTitleView.setText(R.string.dialog_player_team);
            rivalTitleView.setText(R.string.dialog_rival_team);
        } else {
            allyTitleView.setText(R.string.dialog_player);
            rivalTitleView.setText(R.string.dialog_rival);
        }
	}

	public void setPlayerPoints(int points){
        if (playerPointsTextView != null) {
		    playerPointsTextView.setText(String.valueOf(points));
        }
	}

	public void setRivalPoints(int points){
        if (rivalPointsTextView != null) {
		    rivalPointsTextView.setText(String.valueOf(points));
        }
	}
	
	/**
	 * Uses the index as given with no remapping, unlike the URL overload.
	 */
	public void setAvatar(int drawable, int index){
		playersAvatars.get(index).setImageResource(drawable);		
	}

	public void setAvatar(String URL, int index) {
        // With four players, indices 1 and 2 are swapped, while 0 and 3 stay. For example, index 1
        // fills rival1 (list slot 2) and index 2 fills player2 (list slot 1). With any other count
        // the index is used as given.
        if (numPlayers == 4) {
            if (index == 2) {
                index = 1;
            }
            else if (index == 1) {
                index = 2;
            }
        }

        // A non-negative id is a bundled avatar and is shown from resources; a negative one falls
        // back to loading the URL into the image view.
        int localAvatarResourceId = AvatarManager.INSTANCE.getLocalAvatarResourceId(URL);
        if (localAvatarResourceId >= 0) {
            playersAvatars.get(index).setImageResource(localAvatarResourceId);
        }

        if (localAvatarResourceId < 0) {
            playersAvatars.get(index).setImageUrl(URL);
        }
    }

    public void setOnHideCallback(Runnable callback) {
        this.onHideCallback = callback;
    }
}
