/*
 * Full-screen chat overlay for a match. The constructor inflates the layout, installs a
 * ChatAdapter over an empty list and wires four controls: the send button, the keyboard Done
 * action, the close button and the empty area around the panel. sendMessage puts the player's id
 * and the typed text in a PlayersMessageData, sends it as JSON to the server and appends it
 * locally as a right-aligned own bubble; the public addMessage adds other players' messages.
 * openChat makes the view visible and slides the panel in. hide slides it out and sets the view
 * GONE when the animation ends. isCalledHide blocks repeated hide calls until a show animation has
 * finished.
 */
package com.galrelio.multiplayer.chat;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lormeren.analytics.firebase.UserProperties;
import com.galrelio.buraco.BuracoActivity;
import com.galrelio.buraco.R;
import com.galrelio.multiplayer.commands.BuracoCommandConstants;
import com.galrelio.multiplayer.commands.model.PlayersMessageData;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.server.ServerManager;

import java.util.ArrayList;

public class ChatView extends FrameLayout {
    /**
     * Used for UserProperties. sendMessage and hide cast getContext() to Activity, so this view
     * must be created with an Activity context.
     */
    private Context context;

    /** Chat **/
    private ListView listViewChat;
    private ImageButton sendMessage;
    private EditText editTextChat;
    private ImageButton closeButton;
    /**
     * Holds the text last read from the input field by sendMessage.
     */
    private String message;
    private LinearLayout linearLayoutEmptySpace;

    private CallbackAds callbackAds;
    private Runnable showHideAnimationCallback;

    /**
     * Set by hide and cleared only when a show animation ends, so a second hide before the chat is
     * opened again does nothing.
     */
    private boolean isCalledHide = false;

    /**
     * onShow runs before the view becomes visible. onHide runs before the keyboard is hidden and
     * the slide-out starts.
     */
    public interface CallbackAds {
        void onShow();
        void onHide();
    }

    public ChatView(Context context) {
        super(context);
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.mp_chat, this, true);

        listViewChat = (ListView) findViewById(R.id.listViewChat);
        // Both addMessage variants fetch this adapter back through getAdapter, so the list view
        // must keep a ChatAdapter.
        ChatAdapter chatAdapter = new ChatAdapter(getContext(), new ArrayList<ChatMessageItem>());
        listViewChat.setAdapter(chatAdapter);

        sendMessage = (ImageButton) findViewById(R.id.imageButtonSendMessage);
        sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        editTextChat = (EditText) findViewById(R.id.editTextChat);
        editTextChat.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the Done action sends; for any other action it returns false, so the
                // default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    sendMessage();
                    return true;
                }
                return false;
            }

        });

        closeButton = (ImageButton) findViewById(R.id.closeButton_mpChat);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                hide();
            }
        });

        linearLayoutEmptySpace = (LinearLayout) findViewById(R.id.linearLayoutEmptySpace);
        // Tapping outside the panel closes the chat, the same as the close button.
        linearLayoutEmptySpace.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    public void sendMessage() {
        // This runs before the empty check, so tapping send with an empty field is still recorded
        // as chat use.
        UserProperties.getInstance(context).setWasUsedChat();

        Activity activity = (Activity) getContext();
        message = editTextChat.getText().toString();

        // Only an exactly empty string is rejected. A message of one space " " is sent and shown.
        if (message.equals("")) {
            return;
        }

        PlayersMessageData playerMessage = new PlayersMessageData();
        playerMessage.setPlayerId(PlayerProfile.instance().getId());
        playerMessage.setMessage(message);

        // The command name tells the server this payload is a chat message; the payload holds only
        // the player id and the text.
        ServerManager.INSTANCE.sendCommand(BuracoCommandConstants.PLAYERS_MESSAGE, BuracoActivity.jsonConverter.toJson(playerMessage));

        // The own bubble is added right after the send call. The field is then cleared, so the
        // next send reads only newly typed text.
        addMessage(message);
        editTextChat.setText("");
    }

    /**
     * The ads callback fires first, then the view is made visible, so the fade-in starts from a
     * visible view.
     */
    public void openChat() {
        if (callbackAds != null) {
            callbackAds.onShow();
        }

        this.setVisibility(VISIBLE);
        showAnimationChat();
    }

    public void hide() {
        // Keeps hide from running twice while the slide-out is under way, which would replay the
        // callbacks and the animation.
        if (isCalledHide) return;
        isCalledHide = true;

        if (callbackAds != null) {
            callbackAds.onHide();
        }

        // The keyboard is closed before the panel slides away.
        hideSoftKeyboard((Activity) getContext());
        hideAnimationChat();
    }

    /**
     * Bubble for another player's message: left-aligned, with the others' background and white
     * text. The nick is light blue when isPlayerSameTeam is true and light red otherwise.
     */
    public void addMessage(String nick, String message, boolean isPlayerSameTeam) {
        ChatMessageItem chatItem = new ChatMessageItem();

        chatItem.setBaloonGravity(Gravity.LEFT);
        chatItem.setBaloonBackground(R.drawable.chat_msg_bkg_others);
        chatItem.setMessageColor(getResources().getColor(android.R.color.white));

        if (isPlayerSameTeam) {
            chatItem.setNickColor(getResources().getColor(android.R.color.holo_blue_light));
        } else {
            chatItem.setNickColor(getResources().getColor(android.R.color.holo_red_light));
        }

        chatItem.setNick(nick);
        chatItem.setMessage(message);

        ChatAdapter chatAdapter = (ChatAdapter) listViewChat.getAdapter();
        chatAdapter.add(chatItem);
    }

    /**
     * Bubble for the local player's message: right-aligned, with black text. No nick is set, so it
     * stays "" and ChatAdapter hides the nick view.
     */
    private void addMessage(String message) {
        ChatMessageItem chatItem = new ChatMessageItem();

        chatItem.setBaloonGravity(Gravity.RIGHT);
        chatItem.setBaloonBackground(R.drawable.chat_msg_bkg_mine);
        chatItem.setMessageColor(getResources().getColor(android.R.color.black));
        chatItem.setMessage(message);

        ChatAdapter chatAdapter = (ChatAdapter) listViewChat.getAdapter();
        chatAdapter.add(chatItem);
    }

    /**
     * The catch covers cases such as no focused view, where getCurrentFocus() returns null and
     * reading its window token throws.
     */
    public static void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            // No focused view or no input method: nothing to hide
        }
    }

    public void setCallbackAds(CallbackAds callbackAds) {
        this.callbackAds = callbackAds;
    }

    /**
     * Runs when a show or hide animation ends.
     */
    public void setShowHideAnimationCallback(Runnable showHideAnimationCallback) {
        this.showHideAnimationCallback = showHideAnimationCallback;
    }

    /** Animations **/
    public void showAnimationChat() {
        // Only the inner panel slides. The panel and the whole overlay both fade.
        final LinearLayout linearLayoutChat = (LinearLayout) findViewById(R.id.linearLayoutMain);

        // translationX is in pixels: the panel starts 1000 px right of its layout position and
        // moves to 0.
        final int initialPosition = 1000;
        ObjectAnimator animationPositionChat = ObjectAnimator.ofFloat(linearLayoutChat, "translationX", initialPosition, 0);
        animationPositionChat.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The chat is now fully shown, so hide is allowed again.
                isCalledHide = false;

                if (showHideAnimationCallback != null) {
                    showHideAnimationCallback.run();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        ObjectAnimator animationAlphaChat = ObjectAnimator.ofFloat(linearLayoutChat, "alpha", 0f, 1f);
        // Fading the overlay itself also fades the area around the panel.
        ObjectAnimator animationAlphaChatDark = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);

        AnimatorSet animatorAlpha = new AnimatorSet();
        // All three animators run together over the 500 ms set on the AnimatorSet.
        animatorAlpha.playTogether(animationPositionChat, animationAlphaChat, animationAlphaChatDark);
        animatorAlpha.setDuration(500).start();
    }

    public void hideAnimationChat() {
        final ChatView chatView = this;
        final LinearLayout linearLayoutChat = (LinearLayout) findViewById(R.id.linearLayoutMain);

        final int finalPosition = 1000;
        // Mirror of the show animation: the panel slides from 0 to 1000 px right while both alphas
        // go from 1 to 0.
        ObjectAnimator animationPositionChat = ObjectAnimator.ofFloat(linearLayoutChat, "translationX", 0, finalPosition);
        animationPositionChat.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE happens only when the animation ends, so the chat stays visible while it
                // slides out; after that, a GONE view takes no touches and no layout space.
                chatView.setVisibility(View.GONE);

                if (showHideAnimationCallback != null) {
                    showHideAnimationCallback.run();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        ObjectAnimator animationAlphaChat = ObjectAnimator.ofFloat(linearLayoutChat, "alpha", 1f, 0f);
        ObjectAnimator animationAlphaChatDark = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);

        AnimatorSet animatorAlpha = new AnimatorSet();
        animatorAlpha.playTogether(animationPositionChat, animationAlphaChat, animationAlphaChatDark);
        animatorAlpha.setDuration(500).start();
    }
}
