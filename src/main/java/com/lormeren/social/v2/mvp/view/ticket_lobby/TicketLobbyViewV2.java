/*
 * Drives the friends-match ticket lobby screen: it lays out two or four player cards, seats and
 * moves players, runs countdowns, shows dialogs and chat, and turns each user action into an event
 * posted on the shared bus. Callers move the screen from state to state through the
 * ITicketLobbyViewV2 methods. Most of those methods first disable the root view, then update
 * texts, then start a TicketLobbyAnimation, and re-enable the root view in the animation's end
 * callback. The cardViews array and the single countdown task with currentTicketRoomTimer are
 * shared across every state. initViews must run before any other method, and onCreatingRoom or
 * onDetailsReturned must run before the seat methods, because they build the card array.
 */
package com.lormeren.social.v2.mvp.view.ticket_lobby;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lormeren.animations.CoreViewAnimation;
import com.lormeren.animations.IAnimationListener;
import com.lormeren.mvp.ActivityLoader;
import com.lormeren.mvp.BaseView;
import com.lormeren.mvp.FragmentLoader;
import com.lormeren.mvp.bus.BusProvider;
import com.lormeren.social.R;
import com.lormeren.social.v2.mvp.event.ticket_lobby.AbandonMatchEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.AutoStartFriendMatchEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.CancelFriendsMatchDialogEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.CompleteRoomWithBotsEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.LoginNeededEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.OnOpenChatEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.ReconnectEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.ReconnectionRetryDialogConfirmationEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.ReconnectionRetryDialogDenyEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.ShareTicketEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.StartFriendMatch;
import com.lormeren.social.v2.mvp.event.ticket_lobby.SwapPositionsEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.TicketNotExistDialogEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.TimeToCreateMatchExpiredEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.ViewFullTableDialogClosedEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.ViewNeedsReconnectionDialogClosedEvent;
import com.lormeren.social.v2.mvp.model.pojo.GameDetails;
import com.lormeren.social.v2.mvp.model.pojo.PlayerSeatPos;
import com.lormeren.social.v2.mvp.model.pojo.PlayerSeatPositionDiff;
import com.lormeren.social.v2.mvp.model.pojo.TicketShareType;
import com.lormeren.social.v2.mvp.view.ticket_lobby.animation.TicketLobbyAnimation;
import com.lormeren.social.v2.mvp.view.ticket_lobby.chat.ChatView;
import com.lormeren.social.v2.mvp.view.ticket_lobby.dialog.DialogData;
import com.lormeren.social.v2.mvp.view.ticket_lobby.dialog.ProgressDialogData;
import com.lormeren.social.v2.mvp.view.ticket_lobby.dialog.TicketLobbyDialogs;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Passive MVP view. It never talks to the model; every outgoing action is a bus event built by one
 * of the send methods.
 */
public class TicketLobbyViewV2 extends BaseView implements ITicketLobbyViewV2 {

    /***
     * Constants
     */

    public static final String TAG = "TicketLobbyViewV2";

    /***
     * Fields
     */

    private TicketLobbyViewElements viewElements;
    /**
     * Runs every screen transition and reports its end through an IAnimationListener, which is
     * where user interaction is turned back on.
     */
    private TicketLobbyAnimation ticketLobbyAnimation;
    /**
     * Converts server seat lists into view slot positions and position diffs. It is created with
     * the localized label used for the local player's own name.
     */
    private PlayerSeatViewHandler playerSeatViewHandler;
    /**
     * Creates and tracks the tagged dialogs and the reconnecting progress dialog. It is also the
     * only helper cleaned up in onDestroy.
     */
    private TicketLobbyDialogs dialogs;

    /***
     * Timer fields
     */

    private TimerTask scheduledTimerTask;
    /**
     * Chronometer (countdown) for automatically starting the match.
     */
    protected long currentTicketRoomTimer;

    /**
     * Teste para o coach mark do share, pra mostrar (true) ou nao (false)
     */
    private boolean showShareCoachMark;

    /***
     * Constructor
     *
     */

    public TicketLobbyViewV2(FragmentLoader fragmentLoader) {

        // BaseView keeps the loader; getRootView and getActivity used below come from that base
        // class.
        super(fragmentLoader);

    }

    /***********************************************************************************************
     * Protected View methods
     **********************************************************************************************/

    @Override
    protected int getLayoutResId() {
        // The card portrait ids picked in definePlayersCards must exist in this layout, or
        // findViewById returns null there.
        return R.layout.ticket_room_layout;
    }

    /**
     * Builds the helpers in dependency order. viewElements is created first because the animation
     * and every listener reference its views, so later code can assume all four helpers are
     * non-null.
     */
    @Override
    protected void initViews() {

        // Define the elements of this view.
        viewElements = new TicketLobbyViewElements(getActivity().getApplicationContext(), getRootView());

        // Define lobby animator.
        ticketLobbyAnimation = new TicketLobbyAnimation(viewElements);

        // Define a seat view handler, this class will help handle user seat positions.
        playerSeatViewHandler = new PlayerSeatViewHandler(this.getString(R.string.ticket_lobby_my_name));

        // Dialogs
        this.dialogs = new TicketLobbyDialogs(new ActivityLoader() {
            // The activity is fetched at call time rather than captured, so dialogs always use
            // whatever activity is attached when they open, which can be null once detached.
            @Override
            public Activity loadActivity() {
                // isActivityAvailable guards against a null from this same getter in the callers
                // that check it.
                return TicketLobbyViewV2.this.getActivity();
            }
        });

        // Click listeners
        viewElements.setOnClickTicketRoomTimerListener(onClickTicketRoomTimer());
        // Each listener factory returns a fresh anonymous listener bound to this view. Share
        // buttons also check isViewEnabled before posting, so hidden or fading buttons do nothing.
        viewElements.setChatButtonShowHideClick(onClickButtonChat());
        viewElements.setOnClickCompleteRoomWithBotsListener(onClickCompleteRoomWithBots());
        viewElements.setOnClickShareFacebookListener(onClickButtonShareFacebook());
        viewElements.setOnClickShareWhatsappListener(onClickButtonShareWhatsapp());
        viewElements.setOnClickShareFacebookMessengerListener(onClickButtonShareFacebookMessenger());
        viewElements.setOnClickShareOthersListener(onClickButtonShareOthers());
        viewElements.setOnClickButtonStartMatchListener(onClickStartMatchButton());

        // Chat listener
        viewElements.setChatListener(new ChatView.ChatEventListener() {
            @Override
            public void onOpenChat() {
                // Opening the chat clears the unread badge. onChatMessageReceived only shows the
                // badge again while the chat is hidden, so the two stay consistent.
                viewElements.textViewUnreadChatMessages.setVisibility(View.GONE);
                ticketLobbyAnimation.onShowChat();
            }

            @Override
            public void onHideChat() {
                ticketLobbyAnimation.onHideChat();
            }
        });

    }

    /***********************************************************************************************
     * ITicketLobbyView methods
     **********************************************************************************************/

    @Override
    public void onCreatingRoom(GameDetails gameDetails) {

        // Lock user interaction.
        disableUserInteraction();

        // Prepare view as creating room.
        int numberOfPlayers = gameDetails.getNumberOfPlayers();
        // Title comes from the game details; the subtitle and message are fixed strings for the
        // creating phase.
        viewElements.textViewLobbyTitle.setText( gameDetails.getGameTypeLabel() );
        viewElements.textViewLobbySubtitle.setText(R.string.ticket_lobby_creating_room);
        viewElements.textViewLobbyMessage.setText(R.string.ticket_lobby_invite_your_friends);

        // Define the layout of the view related to number of players.
        definePlayersCards(getRootView(), numberOfPlayers);

        // The owner's card reads "Connecting…" until onRoomCreated seats the owner, which may come
        // before the animation below has ended.
        viewElements.cardViews[0].setEnteringRoomState();

        // Execute animation with delay.
        CoreViewAnimation.runOnUIThread(new Runnable() {
            // The animation start is posted with a delay of 100 through CoreViewAnimation, which
            // gives the freshly shown cards a pass before animating. Interaction stays off until
            // its end callback.
            @Override
            public void run() {

                // enableUserInteraction runs only here, so if the animation never ends the root
                // view stays disabled.
                ticketLobbyAnimation.onCreatingRoom(new IAnimationListener() {
                    @Override
                    public void onAnimationEnd() {

                        // Enable user interaction.
                        enableUserInteraction();
                    }
                });

            }
        }, 100);
    }

    /**
     * Owner path after the server creates the room. The owner is always placed in view slot 0,
     * then the room countdown starts, then the share-coach-mark flag is passed to the entry
     * animation.
     */
    @Override
    public void onRoomCreated(PlayerSeatPos seat, long countdown, boolean usedInTheLast30Days) {

        // Lock user interaction.
        disableUserInteraction();

        // Load featured list and set the visibility of the featured view.
        playerSeatViewHandler.loadFeaturedListAsOwner(seat, viewElements.cardViews.length);

        // Atualiza valor do teste do coack mark do share
        this.showShareCoachMark = usedInTheLast30Days;

        // Set user waiting mode.
        viewElements.textViewLobbySubtitle.setText(R.string.ticket_lobby_invite_your_friends);
        // Same subtitle and message pair as onRoomNotReadyAsOwner, so a room that drops back to
        // not-ready looks like a freshly created one.
        viewElements.textViewLobbyMessage.setText(R.string.ticket_lobby_challenge_your_friends);

        // Set the title of the player seat.
        seat.setScreenName(getActivity().getString(R.string.ticket_lobby_my_name));

        // User taking a seat at position 0 (left).
        ViewPlayerSeatPos viewPlayerSeatPos = new ViewPlayerSeatPos(seat, 0);
        // sitPlayer stores the seat number on card 0 at once and fills name and avatar on the UI
        // thread. It must come after definePlayersCards has built cardViews in onCreatingRoom.
        sitPlayer(viewPlayerSeatPos);

        // Define the timer.
        defineTicketRoomTimer(countdown, new ICountdown() {
            @Override
            public void onUpdateTimer(long millis) {
                // currentTicketRoomTimer equals the millis argument here, since
                // defineTicketRoomTimer passes that field. With 125000 left the label reads
                // "02:05".
                viewElements.textViewTicketRoomTimer.setText(formatTimer(currentTicketRoomTimer));
            }

            @Override
            public void onCountdownFinish() {
                // Expiry posts TimeToCreateMatchExpiredEvent; what follows is up to the event's
                // subscriber.
                sendOnTimeToCreateTableExpired();
            }
        });


        // Execute animation.
        boolean isFourPlayersMatch = viewElements.cardViews.length == 4;
        // The length of cardViews equals the numberOfPlayers given to definePlayersCards, so 4
        // means the team layout with partner swapping.
        ticketLobbyAnimation.onRoomCreated(isFourPlayersMatch, showShareCoachMark, new IAnimationListener() {
            @Override
            public void onAnimationEnd() {

                // Enable user interaction.
                enableUserInteraction();

            }
        });

    }

    /**
     * Replays the room-created layout after returning from a share screen, reusing the coach-mark
     * flag stored by onRoomCreated.
     */
    @Override
    public void onBackFromShare() {

        // Lock user interaction.
        disableUserInteraction();

        // Execute animation
        boolean isFourPlayersMatch = viewElements.cardViews.length == 4;
        // The coach-mark flag is whatever onRoomCreated stored; it stays false if that method
        // never ran.
        ticketLobbyAnimation.onBackFromShare(isFourPlayersMatch, showShareCoachMark, new IAnimationListener() {
            @Override
            public void onAnimationEnd() {

                // Enable user interaction.
                enableUserInteraction();

            }
        });

    }

    /**
     * Owner path when every seat is filled. The chat is closed first if open, then texts and the
     * animation run, and only after the animation does the start countdown begin. When it ends,
     * that countdown posts AutoStartFriendMatchEvent.
     */
    @Override
    public void onRoomReadyAsOwner(final long countdown) {

        // Lock user interaction.
        disableUserInteraction();

        // Prepare view as room ready.
        Runnable callback = new Runnable() {
            // Runs either at once or after the chat finishes hiding, so texts and animation never
            // start while the chat panel is still on screen.
            @Override
            public void run() {
                // Are we playing 4 players?
                boolean is4Players = viewElements.cardViews.length == 4;
                // Define waiting/ready message according to number of players.
                int messageId = is4Players ? R.string.ticket_lobby_change_partner : R.string.ticket_lobby_room_ready;

                // The message line is blanked because the subtitle alone carries the ready or
                // change-partner prompt.
                viewElements.textViewLobbyMessage.setText("");

                // In four-player rooms the subtitle invites swapping partners; in two-player rooms
                // it just says the room is ready.
                viewElements.textViewLobbySubtitle.setText(messageId);

                // Execute animation.
                final boolean isFourPlayersMatch = is4Players;
                // The countdown is started inside the end callback, so the timer label does not
                // tick while the card layout is still moving.
                ticketLobbyAnimation.onRoomReadyAsOwner(is4Players, new IAnimationListener() {
                    @Override
                    public void onAnimationEnd() {

                        // Define the timer.
                        defineTicketRoomTimer(countdown, new ICountdown() {
                            @Override
                            public void onUpdateTimer(long millis) {

                                // Whole seconds only, truncated. For example 9500 ms gives
                                // toSeconds 9 and shows "09"; values of 100 seconds or more show
                                // three digits.
                                viewElements.textViewStartMatchTimerOwner.setText(
                                        String.format("%02d", TimeUnit.MILLISECONDS.toSeconds(millis))
                                );

                            }

                            @Override
                            public void onCountdownFinish() {

                                // Automatically start the match.
                                sendAutoStartMatchEvent();

                            }
                        });
                        // Enable user interaction.
                        enableUserInteraction();

                        // Enable change partner interactions.
                        if (isFourPlayersMatch) {
                            // Change-partner clicks index slots 0 to 3, so they are installed only
                            // when four cards exist.
                            setChangePartnerViewsClick();
                        }
                    }
                });
            }
        };

        // hideChat receives the callback so the ready flow continues after the chat closes instead
        // of racing it.
        if (viewElements.chatView.isChatVisible()) {
            viewElements.chatView.hideChat(callback);
        } else {
            callback.run();
        }
    }

    /**
     * Owner path after a partner swap. The handler computes which two view slots traded places,
     * both cards flip their side marker, and once the animation ends the array entries are swapped
     * to match the screen.
     */
    @Override
    public void onPositionChangedAsOwner(List<PlayerSeatPos> oldTicketMatchSeats, List<PlayerSeatPos> seatPositions, final int idx) {

        // Lock user interaction.
        disableUserInteraction();

        // Update data
        PlayerSeatPositionDiff playerSeatPositionDiff = playerSeatViewHandler.onPositionChangedAsOwner(oldTicketMatchSeats, seatPositions, idx);
        // Both positions are view slot indexes into cardViews, not server seat numbers.
        final int oldPos = playerSeatPositionDiff.getPlayerOldPosition();
        final int newPos = playerSeatPositionDiff.getPlayerNewPosition();

        // Flipping the side marker on both cards before animating lets each card show its new team
        // while it moves.
        viewElements.cardViews[oldPos].changeMatchSide();
        viewElements.cardViews[newPos].changeMatchSide();

        // The array swap waits for the animation end so the animation works on the cards still at
        // their old indexes. Swapping also reinstalls the change-partner clicks for the new slot
        // contents.
        ticketLobbyAnimation.onPositionChangedAsOwner(oldPos, newPos, new IAnimationListener() {
            @Override
            public void onAnimationEnd() {

                // Enable user interaction.
                enableUserInteraction();

                // Enabled change partner
                setChangePartnerEnabled(true);

                // Swap card references.
                swapPlayerCardsReference(oldPos, newPos);

            }
        });
    }

    /**
     * Owner path when a player leaves a full room. The vacated slot shows loading, the invite
     * texts return, and the room countdown restarts from the given value.
     */
    @Override
    public void onRoomNotReadyAsOwner(List<PlayerSeatPos> oldTicketMatchSeats, List<PlayerSeatPos> seatPositions, long countdown) {

        // Computed before disabling interaction; the returned value is the view slot to clear and
        // is used as a cardViews index.
        final int playerLeftPosition = playerSeatViewHandler.onPlayerLeft(oldTicketMatchSeats, seatPositions);

        // Lock user interaction.
        disableUserInteraction();

        // Prepare view as room not ready.
        viewElements.textViewLobbySubtitle.setText(R.string.ticket_lobby_invite_your_friends);
        // Same texts as onRoomCreated, returning the owner to the inviting state.
        viewElements.textViewLobbyMessage.setText(R.string.ticket_lobby_challenge_your_friends);

        // Show the seat left by the player as loading.
        viewElements.cardViews[playerLeftPosition].setLoadingState();

        // Define the timer.
        defineTicketRoomTimer(countdown, new ICountdown() {
            // Replaces any running countdown, including the start-match countdown from
            // onRoomReadyAsOwner, because defineTicketRoomTimer cancels the previous task.
            @Override
            public void onUpdateTimer(long millis) {
                // Shows the room countdown as mm:ss through formatTimer.
                viewElements.textViewTicketRoomTimer.setText(formatTimer(currentTicketRoomTimer));
            }

            @Override
            public void onCountdownFinish() {
                sendOnTimeToCreateTableExpired();
            }
        });

        // Execute animation.
        boolean is4Players = viewElements.cardViews.length == 4; // Are we playing 4 players?
        // The animation takes the player count so the two-player and four-player layouts revert
        // differently.
        ticketLobbyAnimation.onRoomNotReadyAsOwner(is4Players, new IAnimationListener() {
            @Override
            public void onAnimationEnd() {

                // Enable user interaction.
                enableUserInteraction();

            }
        });
    }

    /**
     * Shared expiry action for the owner and guest room countdowns.
     */
    @Override
    public void sendOnTimeToCreateTableExpired() {
        BusProvider.getInstance().post(new TimeToCreateMatchExpiredEvent());
    }

    /**
     * Owner start for a two-player room. Partner marks are hidden because there is no partner to
     * change.
     */
    @Override
    public void onStartMatchAsOwner2Players() {

        // Lock user interaction.
        disableUserInteraction();

        // Prepare view as starting match.
        viewElements.textViewLobbySubtitle.setText(R.string.ticket_lobby_room_ready);
        // Subtitle and message match onStartMatchAsOwner; only the animation differs.
        viewElements.textViewLobbyMessage.setText(R.string.ticket_lobby_loading_match);

        // Remove change partner marks.
        viewElements.partnerMarkLeft.setVisibility(View.GONE);
        // Both partner marks are hidden in every start-match path, owner or guest.
        viewElements.partnerMarkRight.setVisibility(View.GONE);

        // Execute animation.
        ticketLobbyAnimation.onStartMatchAsOwner2Players(new IAnimationListener() {
            @Override
            public void onAnimationEnd() {

                // Enable user interface.
                enableUserInteraction();

            }
        });

    }

    /**
     * Owner start for a four-player room, with the same text and partner-mark changes as the
     * two-player variant.
     */
    @Override
    public void onStartMatchAsOwner() {

        // Lock user interaction.
        disableUserInteraction();

        // Prepare view as starting match.
        viewElements.textViewLobbySubtitle.setText(R.string.ticket_lobby_room_ready);
        viewElements.textViewLobbyMessage.setText(R.string.ticket_lobby_loading_match);

        // Remove change partner marks.
        viewElements.partnerMarkLeft.setVisibility(View.GONE);
        viewElements.partnerMarkRight.setVisibility(View.GONE);

        // Execute animation.
        ticketLobbyAnimation.onStartMatchAsOwner( new IAnimationListener() {
            @Override
            public void onAnimationEnd() {

                // Enable user interface.
                enableUserInteraction();

            }
        });

    }

    /**
     * First guest step before details arrive. The share container is hidden and disabled, so
     * isViewEnabled rejects any share click that reaches it.
     */
    @Override
    public void onGettingRoomDetails() {

        viewElements.textViewLobbySubtitle.setText(R.string.ticket_lobby_getting_room_details);
        viewElements.shareContainer.setVisibility(View.INVISIBLE);
        viewElements.shareContainer.setEnabled(false);

    }

    /**
     * Guest counterpart of onCreatingRoom: it sets the title and builds the card array from the
     * player count, but shows no "Connecting" state on card 0.
     */
    @Override
    public void onDetailsReturned(GameDetails gameDetails) {

        // Lock user interaction.
        disableUserInteraction();

        // Prepare view as entering room.
        viewElements.textViewLobbyTitle.setText( gameDetails.getGameTypeLabel() );

        // Define the layout of the view related to number of players.
        int numberOfPlayers = gameDetails.getNumberOfPlayers();
        // Must run before onEnterRoom, whose isFourPlayersMatch check and updateSeats both read
        // cardViews.
        definePlayersCards(getRootView(), numberOfPlayers);

        // Execute animation.
        ticketLobbyAnimation.onDetailsReturned( new IAnimationListener() {
            @Override
            public void onAnimationEnd() {

                // Enable user interaction.
                enableUserInteraction();

            }
        });

    }

    /**
     * Guest path after joining. The seat list is converted to view slots with the guest's own
     * name, and the cards are filled and the room countdown started only after the entry animation
     * ends.
     */
    @Override
    public void onEnterRoom(List<PlayerSeatPos> seatPositions, int idx, final String myScreenName, final long startMatchTimeout) {

        // Lock user interaction.
        disableUserInteraction();

        // Prepare view as entering room.
        viewElements.textViewLobbySubtitle.setText(R.string.ticket_lobby_inviting_players);

        // Execute animation.
        boolean isFourPlayersMatch = viewElements.cardViews.length == 4;
        // Computed before the animation and captured as final, so the seats shown are those of
        // this call even if the handler's state changes while animating.
        final ViewPlayerSeatPos[] featuredList = playerSeatViewHandler.loadFeaturedListAsGuest(seatPositions, myScreenName, idx);
        // updateSeats inside the callback clears null slots and seats the others by their view
        // index.
        ticketLobbyAnimation.onEnterRoom(isFourPlayersMatch, new IAnimationListener() {
            // The room countdown replaces any timer task that is still running.
            @Override
            public void onAnimationEnd() {

                // Add seats on view.
                updateSeats(featuredList);

                // Define the timer.
                defineTicketRoomTimer(startMatchTimeout, new ICountdown() {
                    // Uses startMatchTimeout as the room countdown; the guest sees it as mm:ss.
                    @Override
                    public void onUpdateTimer(long millis) {
                        // Same formatting as the owner's room countdown.
                        viewElements.textViewTicketRoomTimer.setText(formatTimer(currentTicketRoomTimer));
                    }

                    @Override
                    public void onCountdownFinish() {
                        // Guests post the same expiry event as owners.
                        sendOnTimeToCreateTableExpired();
                    }
                });

                // Enable user interaction.
                enableUserInteraction();

            }
        });

    }

    /**
     * Guest path when seats move. Nothing happens for an empty diff list; otherwise each diff
     * becomes a pair of card root views to animate, and the cardViews array is reordered right
     * away to the new positions.
     */
    @Override
    public void onPositionChangedAsGuest(List<PlayerSeatPos> oldTicketMatchSeats, List<PlayerSeatPos> seatPositions, int seatIndex, String myScreenName) {

        // Update data  //
        List<PlayerSeatPositionDiff> playerSeatPositionDiffList = playerSeatViewHandler.onPositionChangedAsGuest(oldTicketMatchSeats, seatPositions, seatIndex, myScreenName);

        // Only update when there are changes.
        if (!playerSeatPositionDiffList.isEmpty()) {

            // Lock user interaction.
            disableUserInteraction();

            // Create diff data for each position change.
            int size = playerSeatPositionDiffList.size();
            // One entry per moved player; the index matches the diff list order.
            ViewPlayerSeatPositionDiff[] playerSeatPositionDiffs = new ViewPlayerSeatPositionDiff[size];
            for (int i = 0; i < size; i++) {
                PlayerSeatPositionDiff posDiff = playerSeatPositionDiffList.get(i);

                // Get player new and old positions.
                int oldPos = posDiff.getPlayerOldPosition();
                int newPos = posDiff.getPlayerNewPosition();

                // Debug trace of each move using the view slot indexes.
                Log.d(TAG, String.format("onPositionChangedAsGuest - idx:%d, oldPos:%d, newPos:%d", i, oldPos, newPos));

                // Get player card to change position on view.
                ITicketLobbyCardView playerA = viewElements.cardViews[oldPos];
                // Both cards are read from the array before reorderPlayerCardsReference runs
                // below, so they are the cards at the old layout's positions.
                ITicketLobbyCardView playerB = viewElements.cardViews[newPos];

                // Get card views.
                ViewGroup playerViewA = playerA.getRootView();
                ViewGroup playerViewB = playerB.getRootView();

                // Add the player card view.
                ViewPlayerSeatPositionDiff viewPlayerSeatPositionDiff = new ViewPlayerSeatPositionDiff(playerViewA, playerViewB);
                // Each diff holds the card that was at oldPos and the card at newPos; the
                // animation moves views, not array entries.
                playerSeatPositionDiffs[i] = viewPlayerSeatPositionDiff;
            }

            // Execute animation.
            ticketLobbyAnimation.onPositionChangedAsGuest(playerSeatPositionDiffs, new IAnimationListener() {
                // This callback runs after the reorder below has already updated the array, so
                // updateSeatsMatchSide marks sides by each card's new slot parity.
                @Override
                public void onAnimationEnd() {
                    // Updated user card side after change position animation.
                    updateSeatsMatchSide();
                    // Enable user interaction.
                    enableUserInteraction();
                }
            });

            // Update players card references.
            reorderPlayerCardsReference(playerSeatPositionDiffList);

        }

    }

    /**
     * Guest path when a player leaves a full room. The vacated slot shows loading, the subtitle
     * returns to inviting, and the room countdown restarts.
     */
    @Override
    public void onRoomNotReadyAsGuest(List<PlayerSeatPos> oldTicketMatchSeats, List<PlayerSeatPos> seatPositions, final long countdown) {

        // Same leave handling as the owner path; the result is a view slot index.
        final int playerLeftPosition = playerSeatViewHandler.onPlayerLeft(oldTicketMatchSeats, seatPositions);

        // Lock user interaction.
        disableUserInteraction();

        // Keep countdown.
        this.currentTicketRoomTimer = countdown;

        // Define view as waiting for others
        viewElements.textViewLobbySubtitle.setText(R.string.ticket_lobby_inviting_players);

        // Show the seat left by the player as loading.
        viewElements.cardViews[playerLeftPosition].setLoadingState();

        // Define the timer.
        defineTicketRoomTimer(countdown, new ICountdown() {
            // defineTicketRoomTimer sets currentTicketRoomTimer again, so the assignment above is
            // overwritten before the first tick.
            @Override
            public void onUpdateTimer(long millis) {
                // Room countdown shown as mm:ss.
                viewElements.textViewTicketRoomTimer.setText(formatTimer(currentTicketRoomTimer));
            }

            @Override
            public void onCountdownFinish() {
                // Guests also post the expiry event when the room countdown runs out.
                sendOnTimeToCreateTableExpired();
            }
        });

        // Execute animation.
        boolean is4Players = viewElements.cardViews.length == 4; // Are we playing 4 players?
        // Uses the layout size to choose the two-player or four-player revert animation.
        ticketLobbyAnimation.onRoomNotReadyAsGuest(is4Players, new IAnimationListener() {
            @Override
            public void onAnimationEnd() {

                // Enable user interaction.
                enableUserInteraction();

            }
        });

    }

    /**
     * Guest path when the room is full. It mirrors the owner flow but shows no partner controls,
     * and its countdown posts nothing when it ends.
     */
    @Override
    public void onRoomReadyAsGuest(final long countdown) {

        // Lock user interaction.
        disableUserInteraction();

        // Wrapped so it can run after the chat closes, as in the owner version.
        Runnable callback = new Runnable() {
            @Override
            public void run() {
                // Set user waiting mode.
                viewElements.textViewLobbySubtitle.setText(R.string.ticket_lobby_ready_to_start);
                // Guests are told the match is starting, since only the owner starts it.
                viewElements.textViewLobbyMessage.setText(R.string.ticket_lobby_starting_match);

                // Execute animation.
                ticketLobbyAnimation.onRoomReadyAsGuest(new IAnimationListener() {
                    @Override
                    public void onAnimationEnd() {

                        // Define the timer.
                        defineTicketRoomTimer(countdown, new ICountdown() {
                            @Override
                            public void onUpdateTimer(long millis) {
                                // Seconds only, zero padded to two digits, shown on the guest's
                                // start timer label.
                                viewElements.textViewStartMatchTimerGuest.setText(
                                        String.format("%02d", TimeUnit.MILLISECONDS.toSeconds(millis))
                                );
                            }

                            // Nothing is posted; only the owner's countdown in onRoomReadyAsOwner
                            // posts AutoStartFriendMatchEvent.
                            @Override
                            public void onCountdownFinish() {
                                // The match will be started by the Owner of the room.
                            }
                        });


                        // Enable user interaction.
                        enableUserInteraction();

                    }
                });
            }
        };

        if (viewElements.chatView.isChatVisible()) {
            viewElements.chatView.hideChat(callback);
        } else {
            callback.run();
        }
    }

    /**
     * Guest start for a two-player room. Each given seat is placed after the animation, each at
     * its own view slot.
     */
    @Override
    public void onStartMatchAsGuest2Players(final ViewPlayerSeatPos[] listSeatPositions) {

        // Lock user interaction.
        disableUserInteraction();

        // Prepare view as starting match.
        viewElements.textViewLobbyMessage.setText(R.string.ticket_lobby_loading_match);

        // Remove change partner marks.
        viewElements.partnerMarkLeft.setVisibility(View.GONE);
        viewElements.partnerMarkRight.setVisibility(View.GONE);

        // Execute animation.
        ticketLobbyAnimation.onStartMatchAsGuest2Players(new IAnimationListener() {
            @Override
            public void onAnimationEnd() {

                // Add the players cards.
                for (ViewPlayerSeatPos seatPos : listSeatPositions) {
                    // sitPlayer posts the avatar update to the UI thread, so cards fill shortly
                    // after interaction is re-enabled.
                    sitPlayer(seatPos);
                }

                // Enable user interface.
                enableUserInteraction();

            }
        });


    }

    /**
     * Guest start for a four-player room; unlike the two-player variant it places no seats.
     */
    @Override
    public void onStartMatchAsGuest() {

        // Lock user interaction.
        disableUserInteraction();

        // Prepare view as starting match.
        viewElements.textViewLobbyMessage.setText(R.string.ticket_lobby_loading_match);

        // Remove change partner marks.
        viewElements.partnerMarkLeft.setVisibility(View.GONE);
        viewElements.partnerMarkRight.setVisibility(View.GONE);

        // Execute animation.
        ticketLobbyAnimation.onStartMatchAsGuest( new IAnimationListener() {
            @Override
            public void onAnimationEnd() {

                // Enable user interface.
                enableUserInteraction();

            }
        });

    }

    /**
     * A player joined. The handler returns one entry per view slot, null for empty ones, and
     * updateSeats clears or fills each slot. No animation runs and interaction is not toggled.
     */
    @Override
    public void onPlayerEnter(List<PlayerSeatPos> oldTicketMatchSeats, List<PlayerSeatPos> seatPositions) {

        // Get formatted seat positions.
        ViewPlayerSeatPos[] positions = playerSeatViewHandler.onPlayerEnter(oldTicketMatchSeats, seatPositions);

        // Update view.
        updateSeats(positions);

    }

    /**
     * A player left. Only the vacated slot shows loading; the texts and timer are left as they
     * are.
     */
    @Override
    public void onPlayerLeft(List<PlayerSeatPos> oldTicketMatchSeats, List<PlayerSeatPos> seatPositions) {

        int seatPos = playerSeatViewHandler.onPlayerLeft(oldTicketMatchSeats, seatPositions);

        clearSeat(seatPos);

    }

    /**
     * Incoming chat messages are always added. The badge shows the chat view's unread label only
     * while the chat is hidden.
     */
    @Override
    public void onChatMessageReceived(String playerName, String message) {

        viewElements.chatView.addMessage(playerName, message, true);

        if (!viewElements.chatView.isChatVisible()) {
            viewElements.textViewUnreadChatMessages.setVisibility(View.VISIBLE);
            viewElements.textViewUnreadChatMessages.setText(viewElements.chatView.getUnreadMessagesLabel());
        }
    }

    /**
     * Back first closes an open chat; only a second press, with the chat closed, asks whether to
     * leave.
     */
    @Override
    public void onBackPressed() {
        if (viewElements.chatView.isChatVisible()) {
            viewElements.chatView.hideChat();
        } else {
            showExitDialog();
        }
    }

    /**
     * Public entry that delegates to the private dialog builder.
     */
    @Override
    public void showCancelFriendsMatch() {
        showCancelFriendsMatchDialog();
    }

    /**
     * Dismissing the dialog in any way posts LoginNeededEvent, but only while the activity is
     * alive and not finishing.
     */
    @Override
    public void showLoginError() {
        DialogData dialogData = new DialogData();
        dialogData.setTitle(R.string.ticket_lobby_generic_error_title);
        dialogData.setMessage(R.string.ticket_lobby_login_error_message);
        dialogData.setConfirmMessage(R.string.ticket_lobby_button_ok);
        dialogData.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (TicketLobbyViewV2.this.isActivityAvailable()) {
                    TicketLobbyViewV2.this.sendClientLoginNeeded();
                }
            }
        });
        // Each dialog is shown under its own tag string, passed to TicketLobbyDialogs.
        dialogs.showDialog(dialogData, "LoginError");
    }

    /**
     * Dismissing the dialog posts TicketNotExistDialogEvent, with no activity check.
     */
    @Override
    public void showTicketNotExistError() {
        DialogData dialogData = new DialogData();
        dialogData.setTitle(R.string.ticket_lobby_ticket_not_exist_error_title);
        dialogData.setMessage(R.string.ticket_lobby_ticket_not_exist_error_message);
        dialogData.setConfirmMessage(R.string.ticket_lobby_button_ok);
        dialogData.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                TicketLobbyViewV2.this.sendTicketNotExistDialogEvent();
            }
        });
        dialogs.showDialog(dialogData, "TicketNotExistError");
    }

    /**
     * Dismissal finishes the hosting activity directly instead of posting an event.
     */
    @Override
    public void showGenericError() {
        DialogData dialogData = new DialogData();
        dialogData.setTitle(R.string.ticket_lobby_generic_error_title);
        dialogData.setMessage(R.string.ticket_lobby_generic_error_message);
        dialogData.setConfirmMessage(R.string.ticket_lobby_button_ok);
        dialogData.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (TicketLobbyViewV2.this.isActivityAvailable()) {
                    TicketLobbyViewV2.this.getActivity().finish();
                }
            }
        });
        dialogs.showDialog(dialogData, "GenericError");
    }

    /**
     * Skipped when the activity is gone, since Toast needs a live context here.
     */
    @Override
    public void showGenericErrorToast(String message) {
        if (isActivityAvailable()) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Any dismissal of the expiry dialog abandons the match through AbandonMatchEvent.
     */
    @Override
    public void showOnTimeToCreateMatchExpiredDialog() {
        DialogData dialogData = new DialogData();
        dialogData.setTitle(R.string.ticket_lobby_dialog_time_expired_title);
        dialogData.setMessage(R.string.ticket_lobby_dialog_time_expired_message);
        dialogData.setConfirmMessage(R.string.ticket_lobby_button_ok);
        dialogData.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                TicketLobbyViewV2.this.sendAbandonMatch();
            }
        });
        dialogs.showDialog(dialogData, "TimeToCreateMatchExpired");
    }

    /**
     * Dismissal posts ViewFullTableDialogClosedEvent.
     */
    @Override
    public void showFullTableDialog() {
        DialogData dialogData = new DialogData();
        dialogData.setTitle(R.string.ticket_lobby_dialog_full_table_title);
        dialogData.setMessage(R.string.ticket_lobby_dialog_full_table_message);
        dialogData.setConfirmMessage(R.string.ticket_lobby_button_ok);
        dialogData.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                TicketLobbyViewV2.this.sendFullTableDialogClosed();
            }
        });
        dialogs.showDialog(dialogData, "FullTable");
    }

    /**
     * Uses the same title and message resources as showTicketNotExistError but posts
     * ViewNeedsReconnectionDialogClosedEvent on dismissal.
     */
    @Override
    public void showNeedsReconnectionDialog() {
        DialogData dialogData = new DialogData();
        dialogData.setTitle(R.string.ticket_lobby_ticket_not_exist_error_title);
        dialogData.setMessage(R.string.ticket_lobby_ticket_not_exist_error_message);
        dialogData.setConfirmMessage(R.string.ticket_lobby_button_ok);
        dialogData.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                TicketLobbyViewV2.this.sendNeedsReconnectionDialogClosed();
            }
        });
        dialogs.showDialog(dialogData, "NeedsReconnection");
    }

    /**
     * Shows the reconnecting progress only while the activity is usable; onReconnected or
     * onReconnectionFailed later removes it.
     */
    @Override
    public void onConnectionLost() {

        if (isActivityAvailable()) {
            showReconnectingProgress();
        }

    }

    /**
     * Passes the texts straight through to the dialogs helper.
     */
    @Override
    public void showFacebookFriendsList(String title, String text, String invitationButtonTitle) {
        this.dialogs.showFacebookFriendsListDialog(title, text, invitationButtonTitle);
    }

    /**
     * Built directly instead of through TicketLobbyDialogs, and it cannot be cancelled by back or
     * by an outside touch.
     */
    private void showRoomCompletedWithBotsLoading() {
        if (isActivityAvailable()) {
            ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getActivity().getString(R.string.ticket_lobby_progress_dialog_starting_match_with_bots));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    /**
     * Confirm means stay and has no listener, so it only closes the dialog; deny means exit and
     * abandons the match.
     */
    private void showExitDialog() {
        DialogData dialogData = new DialogData();
        dialogData.setTitle(R.string.ticket_lobby_dialog_wait_title);
        dialogData.setMessage(R.string.ticket_lobby_dialog_wait_message);
        dialogData.setConfirmMessage(R.string.ticket_lobby_dialog_wait_button_stay);
        dialogData.setDenyMessage(R.string.ticket_lobby_dialog_wait_button_exit);
        dialogData.setDenyClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                TicketLobbyViewV2.this.sendAbandonMatch();
            }
        });
        dialogs.showDialog(dialogData, "Exit");
    }

    /**
     * The reconnecting progress is removed first so the failure dialog is not stacked under it.
     * Confirm shows the progress again and asks to retry; deny and cancel both post the deny
     * event.
     */
    private void showReconnectionFailedDialog() {

        // Remove reconnecting progress.
        hideReconnectionProgress();

        DialogData dialogData = new DialogData();
        dialogData.setTitle(R.string.ticket_lobby_dialog_reconnection_failed_title);
        dialogData.setMessage(R.string.ticket_lobby_dialog_reconnection_failed_message);
        dialogData.setConfirmMessage(R.string.ticket_lobby_dialog_confirmation);
        dialogData.setConfirmClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // Add reconnecting progress to re-try reconnection.
                showReconnectingProgress();

                // The progress is shown before posting, so it is visible even if the retry result
                // comes back quickly.
                TicketLobbyViewV2.this.sendReconnectionRetryConfirmationEvent();
            }
        });
        dialogData.setDenyMessage(R.string.ticket_lobby_dialog_deny);
        dialogData.setDenyClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                TicketLobbyViewV2.this.sendReconnectionRetryDenyEvent();
            }
        });
        dialogData.setCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Cancel is treated like deny; with setCancelable(false) below, this listener is a
                // fallback.
                TicketLobbyViewV2.this.sendReconnectionRetryDenyEvent();
            }
        });
        dialogData.setCancelable(false);
        dialogs.showDialog(dialogData, "ReconnectionFailed");
    }

    /**
     * Only confirm posts CompleteRoomWithBotsEvent; deny has no listener and just closes the
     * dialog.
     */
    private void showCompleteRoomWithBotsDialog() {
        DialogData dialogData = new DialogData();
        dialogData.setTitle(R.string.ticket_lobby_dialog_complete_room_with_robots_title);
        dialogData.setMessage(R.string.ticket_lobby_dialog_complete_room_with_robots_message);
        dialogData.setConfirmMessage(R.string.ticket_lobby_dialog_confirmation);
        dialogData.setConfirmClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                TicketLobbyViewV2.this.sendCompleteRoomWithBotsEvent();
            }
        });
        dialogData.setDenyMessage(R.string.ticket_lobby_dialog_deny);
        dialogs.showDialog(dialogData, "CompleteRoomWithBots");
    }

    /**
     * Any dismissal posts CancelFriendsMatchDialogEvent.
     */
    private void showCancelFriendsMatchDialog() {
        DialogData dialogData = new DialogData();
        dialogData.setTitle(R.string.ticket_lobby_cancel_friends_match_dialog_title);
        dialogData.setMessage(R.string.ticket_lobby_cancel_friends_match_dialog_message);
        dialogData.setConfirmMessage(R.string.ticket_lobby_button_ok);
        dialogData.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                TicketLobbyViewV2.this.sendCancelFriendsMatchEvent();
            }
        });
        dialogs.showDialog(dialogData, "CancelFriendsMatch");
    }

    /**
     * Both arguments are view slots; onClickChangePartner always passes 2 as the second one.
     */
    @Override
    public void sendSwapPositionsEvent(int oldPos, int newPos){
        SwapPositionsEvent swapPositionsEvent = new SwapPositionsEvent(oldPos, newPos);
        BusProvider.getInstance().post(swapPositionsEvent);
    }

    /**
     * Posted by the four share buttons, each with its own share type.
     */
    @Override
    public void sendShareTicketEvent(TicketShareType ticketShareType){
        ShareTicketEvent shareTicketEvent = new ShareTicketEvent(ticketShareType);
        BusProvider.getInstance().post(shareTicketEvent);
    }

    /**
     * Manual start from the start-match button, distinct from the countdown auto-start event
     * below.
     */
    @Override
    public void sendStartMatchEvent(){
        StartFriendMatch startFriendMatch = new StartFriendMatch();
        BusProvider.getInstance().post(startFriendMatch);
    }

    /**
     * Posted by the owner's start countdown in onRoomReadyAsOwner when it reaches zero.
     */
    @Override
    public void sendAutoStartMatchEvent() {
        AutoStartFriendMatchEvent autoStartFriendMatchEvent = new AutoStartFriendMatchEvent();
        BusProvider.getInstance().post(autoStartFriendMatchEvent);
    }

    @Override
    public void sendCancelFriendsMatchEvent() {
        BusProvider.getInstance().post(new CancelFriendsMatchDialogEvent());
    }

    /**
     * Posted from the confirm button of the reconnection-failed dialog, after the progress is
     * shown again.
     */
    @Override
    public void sendReconnectionRetryConfirmationEvent() {
        BusProvider.getInstance().post(new ReconnectionRetryDialogConfirmationEvent());
    }

    @Override
    public void sendReconnectionRetryDenyEvent() {
        BusProvider.getInstance().post(new ReconnectionRetryDialogDenyEvent());
    }

    /**
     * Posted from the exit dialog's deny button and from dismissal of the time-expired dialog.
     */
    @Override
    public void sendAbandonMatch() {
        AbandonMatchEvent abandonMatchEvent = new AbandonMatchEvent();
        BusProvider.getInstance().post(abandonMatchEvent);
    }

    @Override
    public void sendTicketNotExistDialogEvent() {
        TicketNotExistDialogEvent ticketNotExistDialogEvent = new TicketNotExistDialogEvent();
        BusProvider.getInstance().post(ticketNotExistDialogEvent);
    }

    /**
     * Asks to complete the empty seats of the room with bot players.
     */
    @Override
    public void sendCompleteRoomWithBotsEvent() {
        // Posted only from confirm in the complete-with-bots dialog.
        BusProvider.getInstance().post(new CompleteRoomWithBotsEvent());
    }

    /**
     * Only shows the starting-with-bots progress; the seats are not touched here.
     */
    @Override
    public void onRoomCompletedWithBots() {
        showRoomCompletedWithBotsLoading();
    }

    /**
     * We're reconnected, so we can hide the reconnection loading.
     */
    @Override
    public void onReconnected() {
        // If the activity is gone, the progress stays and no toast is shown.
        if (isActivityAvailable()) {

            // Dismiss reconnection progress.
            hideReconnectionProgress();

            // The application context is used for the toast.
            Toast.makeText(getActivity().getApplicationContext(),
                    R.string.ticket_lobby_reconnected,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * We couldn't re-connect.
     */
    @Override
    public void onReconnectionFailed() {

        // The failure dialog also removes the reconnecting progress.
        if (isActivityAvailable()) {

            showReconnectionFailedDialog();
        }

    }

    @Override
    public void sendClientLoginNeeded() {
        // Posted when the login-error dialog is dismissed while the activity is alive.
        BusProvider.getInstance().post(new LoginNeededEvent());
    }

    @Override
    public void sendOnOpenChat() {
        // Posted only when the chat button opens the chat, not when it closes it.
        BusProvider.getInstance().post(new OnOpenChatEvent());
    }

    @Override
    public void sendFullTableDialogClosed() {
        // Posted when the full-table dialog is dismissed.
        BusProvider.getInstance().post(new ViewFullTableDialogClosedEvent());
    }

    @Override
    public void sendNeedsReconnectionDialogClosed() {
        // Posted when the needs-reconnection dialog is dismissed.
        BusProvider.getInstance().post(new ViewNeedsReconnectionDialogClosedEvent());
    }

    @Override
    public void sendReconnect() {
        // Posts ReconnectEvent; nothing in this view triggers it itself.
        BusProvider.getInstance().post(new ReconnectEvent());
    }

    /**
     * Null check covers a destroy that comes before initViews created the dialogs helper.
     */
    @Override
    public void onDestroy() {
        if (dialogs != null) {
            dialogs.onDestroy();
        }
    }

    /***********************************************************************************************
     * Private methods
     **********************************************************************************************/

    private void swapPlayerCardsReference(int oldPos, int newPos) {
        // Plain swap of two array entries after the owner's swap animation, so later index lookups
        // find the moved cards.
        ITicketLobbyCardView cardViewOld = viewElements.cardViews[oldPos];
        ITicketLobbyCardView cardViewNew = viewElements.cardViews[newPos];

        viewElements.cardViews[oldPos] = cardViewNew;
        viewElements.cardViews[newPos] = cardViewOld;

        // Reapplied because slots 0 and 2 may now hold different cards; the cards moved into those
        // slots lose their click listener.
        setChangePartnerViewsClick();
    }

    /**
     * Moves each card to its new slot using a snapshot of the old array. For example, with diffs
     * 1→3 and 3→1, slot 3 gets old card 1 and slot 1 gets old card 3, while a copy-free version
     * would write the moved card 1 back into slot 1. Slots not named as a new position keep their
     * card.
     */
    private void reorderPlayerCardsReference(List<PlayerSeatPositionDiff> positionDiffs) {
        // Number of position changes.
        int diffSize = positionDiffs.size();

        // Defines cardViews array as 'old' to reference on reorder.
        int size = viewElements.cardViews.length;
        ITicketLobbyCardView[] oldCardViews = new ITicketLobbyCardView[size];
        for (int i = 0; i < size; i++) {
            // The snapshot must be complete before any write, since one diff's target can be
            // another diff's source.
            oldCardViews[i] = viewElements.cardViews[i];
        }

        // Reorder cardViews reference.
        for (int i = 0; i < diffSize; i++) {
            PlayerSeatPositionDiff posDiff = positionDiffs.get(i);

            // Get player new and old positions.
            int oldPos = posDiff.getPlayerOldPosition();
            int newPos = posDiff.getPlayerNewPosition();

            // Set player cards reference.
            viewElements.cardViews [ newPos ] = oldCardViews [ oldPos ];

        }

    }

    /**
     * Sets up four-player partner swapping: cards in slots 0 and 2 get no click, while slot 1 and
     * slot 3 and their matching arrows each ask to swap with slot 2. Requires at least three
     * cards; the callers only run it for four.
     */
    private void setChangePartnerViewsClick() {
        // Disable click for the first ticket_room_layout card.
        viewElements.cardViews[0].getRootView()
                .setOnClickListener(null);
        // Disable click for the third ticket_room_layout card.
        viewElements.cardViews[2].getRootView()
                .setOnClickListener(null);



        // Set click for second ticket_room_layout card.
        View.OnClickListener changePartnerCardViewLeft =
                onClickChangePartner(1);

        // Set click for forth ticket_room_layout card.
        View.OnClickListener changePartnerCardViewRight =
                onClickChangePartner(3);

        // The left card and left arrow share one listener, as do the right pair, so either tap
        // sends the same swap.
        viewElements.setOnClickCardLeft(changePartnerCardViewLeft);
        viewElements.setOnClickCardRight(changePartnerCardViewRight);
        viewElements.setOnClickChangePartnerArrowLeft(changePartnerCardViewLeft);
        viewElements.setOnClickChangePartnerArrowRight(changePartnerCardViewRight);
    }

    /**
     * Puts one view slot back into the loading look on the UI thread, and does nothing if the
     * activity is unavailable.
     */
    private void clearSeat(final int seatPosition) {
        if (isActivityAvailable()) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // seatPosition must be a valid index into the current cardViews array.
                    viewElements.cardViews[seatPosition].setLoadingState();
                }
            });
        }
    }

    /**
     * The seat number is stored on the card right away. Name and avatar are applied on the UI
     * thread, and only while the activity is usable.
     */
    private void sitPlayer(final ViewPlayerSeatPos viewPlayerSeatPos) {

        // View slot where the card is shown, as opposed to the server seat number below.
        final int viewSeatPosition = viewPlayerSeatPos.getViewSeatPos();
        Integer seatPos = viewPlayerSeatPos.getSeatPos();

        viewElements.cardViews[viewSeatPosition].setSeatPosition(seatPos);

        if (isActivityAvailable()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Read at run time, so it relies on the activity still being attached when the
                    // posted runnable executes.
                    Context context = getActivity().getApplicationContext();
                    String screenName = viewPlayerSeatPos.getScreenName();
                    String url = viewPlayerSeatPos.getAvatarUrl();
                    Integer resourceId = viewPlayerSeatPos.getAvatarDrawable();
                    // An empty or null avatar URL falls back to the drawable resource id from the
                    // seat.
                    if (TextUtils.isEmpty(url)) {
                        viewElements.cardViews[viewSeatPosition].setLoadedState(context, screenName, resourceId);
                    } else {
                        // A non-empty URL wins over any drawable id.
                        viewElements.cardViews[viewSeatPosition].setLoadedState(context, screenName, url);
                    }
                }
            });
        }

    }


    /**
     * Keeps one countdown at a time: any previous task is cancelled, the field is reset, and a new
     * task ticks every 1000 ms starting at once. Each tick switches to the UI thread, subtracts
     * 1000, and reports the remainder; at zero or below it calls finish once and cancels itself.
     * For example, 3000 gives updates at 2000 and 1000, then finish on the third tick.
     */
    private void defineTicketRoomTimer(long initialValue, final ICountdown countdown) {
        if (scheduledTimerTask != null) {
            // Stops the old task so two countdowns never change currentTicketRoomTimer together.
            scheduledTimerTask.cancel();
        }
        this.currentTicketRoomTimer = initialValue;
        this.scheduledTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Ticks while the activity is unavailable are skipped and do not decrement, so the
                // countdown pauses.
                if (isActivityAvailable()) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // The field is changed only inside this UI-thread runnable.
                            currentTicketRoomTimer = currentTicketRoomTimer - 1000L;
                            // A start value of 0 or less finishes on the very first tick without
                            // any update.
                            if (currentTicketRoomTimer > 0) {
                                countdown.onUpdateTimer(currentTicketRoomTimer);
                            } else {
                                countdown.onCountdownFinish();
                                // Resolves to TimerTask.cancel of the enclosing task, since the
                                // Runnable has no cancel method.
                                cancel();
                            }
                        }
                    });
                }
            }
        };
        // A delay of 0 means the first decrement happens immediately, so 60000 shows as 59000
        // right away.
        new Timer().scheduleAtFixedRate(scheduledTimerTask, 0, 1000);
    }


    /**
     * Formats milliseconds as mm:ss. For example 125000 gives 2 minutes and 125 seconds, and
     * subtracting 120 leaves 5, so the result is "02:05"; 45000 gives "00:45". Both units are
     * truncated.
     */
    private String formatTimer(long millis) {
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
        // toSeconds counts total seconds, so the full minutes are removed to leave the remainder.
        if (minutes > 0) {
            seconds = seconds - 60 * minutes;
        }
        if (seconds == 60) {
            seconds = 0;
        }

        // Minutes are at least two digits; a countdown of 100 minutes or more shows three.
        return String.format("%02d:%02d", minutes, seconds);
    }

    /***********************************************************************************************
     * Listeners methods
     **********************************************************************************************/

    private View.OnClickListener onClickButtonShareFacebook (){
        // Each share button posts its share type only if isViewEnabled accepts the clicked view.
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks during fades or while the share container is hidden are ignored.
                if (isViewEnabled(view)) {
                    sendShareTicketEvent(TicketShareType.FACEBOOK);
                }
            }
        };
    }

    /**
     * WhatsApp share, guarded the same way.
     */
    private View.OnClickListener onClickButtonShareWhatsapp (){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isViewEnabled(view)) {
                    sendShareTicketEvent(TicketShareType.WHATSAPP);
                }
            }
        };
    }

    /**
     * Messenger share, guarded the same way.
     */
    private View.OnClickListener onClickButtonShareFacebookMessenger (){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isViewEnabled(view)) {
                    sendShareTicketEvent(TicketShareType.FACEBOOK_MESSENGER);
                }
            }
        };
    }

    /**
     * Generic share, guarded the same way.
     */
    private View.OnClickListener onClickButtonShareOthers (){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isViewEnabled(view)) {
                    sendShareTicketEvent(TicketShareType.OTHERS);
                }
            }
        };
    }

    /**
     * All three checks must hold. A view at alpha 0.5 partway through a fade, one marked
     * INVISIBLE, or one disabled in onGettingRoomDetails is treated as not clickable.
     */
    private boolean isViewEnabled(View view) {
        return view.getVisibility() == View.VISIBLE && view.isEnabled() && view.getAlpha() == 1f;
    }

    /**
     * Turns off the partner controls before posting, so repeated taps send one swap.
     * onPositionChangedAsOwner turns them back on after its animation.
     */
    private View.OnClickListener onClickChangePartner (final int seatPosition){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disable change partner interaction.
                setChangePartnerEnabled(false);

                // Send event, swapping with the partner seat (third card).
                sendSwapPositionsEvent(seatPosition, 2);
            }
        };
    }

    /**
     * Tapping the timer only shows an explanatory toast; it changes no state.
     */
    private View.OnClickListener onClickTicketRoomTimer (){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(
                        TicketLobbyViewV2.this.getActivity().getApplicationContext(),
                        R.string.ticket_lobby_timer_about,
                        Toast.LENGTH_LONG
                ).show();
            }
        };
    }

    /**
     * Toggles the chat. Only opening posts OnOpenChatEvent; the chat listener set in initViews
     * handles the badge and animation.
     */
    private View.OnClickListener onClickButtonChat() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( viewElements.chatView.isChatVisible() ) {

                    viewElements.chatView.hideChat();

                } else {

                    // The event is posted right after showChat is requested.
                    viewElements.chatView.showChat();
                    sendOnOpenChat();
                }
            }
        };
    }

    /**
     * Opens the bots confirmation only while the activity is usable, since the dialog needs it.
     */
    private View.OnClickListener onClickCompleteRoomWithBots() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (isActivityAvailable()) {
                    showCompleteRoomWithBotsDialog();
                }
            }
        };
    }

    /**
     * No enabled check here, unlike the share buttons; the click always posts StartFriendMatch.
     */
    private View.OnClickListener onClickStartMatchButton() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendStartMatchEvent();
            }
        };
    }

    /***********************************************************************************************
     * Layout modifying methods methods
     **********************************************************************************************/

    private void definePlayersCards(View rootView, int numberOfPlayers) {

        // Two-player rooms use portraits 0 and 2, so the two players face each other; any other
        // count uses all four ids. numberOfPlayers must be 2, or at most 4, to stay within the id
        // array.
        if (numberOfPlayers == 2) {
            viewElements.cardPortraitPlayerIds = new int[] {
                    R.id.cardPortraitPlayer0,
                    R.id.cardPortraitPlayer2,
            };
        } else {
            viewElements.cardPortraitPlayerIds = new int[] {
                    R.id.cardPortraitPlayer0,
                    R.id.cardPortraitPlayer1,
                    R.id.cardPortraitPlayer2,
                    R.id.cardPortraitPlayer3,
            };
        }

        // Replaces the whole array, so earlier card wrappers and any reorder are discarded when
        // this runs again.
        viewElements.cardViews = new TicketLobbyCardView[numberOfPlayers];

        for (int i = 0; i < numberOfPlayers; i++) {
            // Each chosen portrait is made visible; portraits not chosen keep the visibility the
            // layout gives them.
            View playerView = rootView.findViewById(viewElements.cardPortraitPlayerIds[i]);
            playerView.setVisibility(View.VISIBLE);

            viewElements.cardViews[i] = new TicketLobbyCardView((ViewGroup) playerView);
        }

        // Sets the initial team sides from slot parity once the cards exist.
        updateSeatsMatchSide();

    }

    /**
     * The array index is the view slot: null entries return that slot to loading, others are
     * seated at their own view slot.
     */
    private void updateSeats(ViewPlayerSeatPos[] listSeatPositions) {

        // Set players plates.
        for (int i = 0; i < listSeatPositions.length; i++) {
            ViewPlayerSeatPos playerSeat = listSeatPositions[i];
            if (playerSeat == null) {
                clearSeat(i);
            } else {
                sitPlayer(playerSeat);
            }
        }

    }

    /**
     * Even slots (0 and 2) are marked as one side and odd slots (1 and 3) as the other. In a
     * two-player room, both slot 0 and slot 1 are even or odd in turn, so they get opposite marks.
     */
    private void updateSeatsMatchSide() {

        // Mark player team side.
        for (int i = 0; i < viewElements.cardViews.length; i++) {
            boolean isPlayerMatchSide = i % 2 == 0;
            viewElements.cardViews[i].setCardMatchSide(isPlayerMatchSide);
        }

    }

    /**
     * Only the root view's enabled flag changes.
     */
    private void enableUserInteraction() {
        // Enable all user interaction.
        getRootView().setEnabled(true);
    }

    /**
     * Counterpart of enableUserInteraction; state methods call it before animating.
     */
    private void disableUserInteraction() {
        // Disable all user interaction.
        getRootView().setEnabled(false);
    }

    /**
     * Touches slots 0 to 3 and both arrows, so it requires four cards; it is only reached from
     * four-player swap flows.
     */
    private void setChangePartnerEnabled(boolean enable) {

        viewElements.cardViews[0].getRootView().setEnabled(enable);
        viewElements.cardViews[2].getRootView().setEnabled(enable);
        viewElements.cardViews[1].getRootView().setEnabled(enable);
        viewElements.cardViews[3].getRootView().setEnabled(enable);

        // The arrows share listeners with cards 1 and 3, so they are disabled with them.
        viewElements.changePartnerArrowLeft.setEnabled(enable);
        viewElements.changePartnerArrowRight.setEnabled(enable);

    }

    /***********************************************************************************************
     * Private helper methods
     **********************************************************************************************/

    private void showReconnectingProgress() {

        // Indeterminate and not cancelled by outside touches; shown under the "Reconnecting" tag.
        ProgressDialogData progressDialogData = new ProgressDialogData();
        progressDialogData.setMessage(R.string.ticket_lobby_reconnecting);
        progressDialogData.setIndeterminate(true);
        progressDialogData.setCanceledOnTouchOutside(false);
        dialogs.showProgressDialog(progressDialogData, "Reconnecting");
    }

    private void hideReconnectionProgress() {
        // Dismisses whichever progress dialog the helper is tracking; the bots progress is not
        // created through it.
        dialogs.dismissProgressDialog();
    }

    /***********************************************************************************************
     * Helper methods
     **********************************************************************************************/

    private boolean isActivityAvailable() {
        // True only with an attached activity that is not finishing; used before UI-thread posts,
        // toasts and dialogs.
        return getActivity() != null && !getActivity().isFinishing();
    }

    /***********************************************************************************************
     * Inner classes
     **********************************************************************************************/

    interface ICountdown {
        /**
         * Receives the remaining milliseconds, always above zero; onCountdownFinish is called at
         * most once per defined timer.
         */
        void onUpdateTimer(long millisUntilFinished);

        void onCountdownFinish();
    }

}
