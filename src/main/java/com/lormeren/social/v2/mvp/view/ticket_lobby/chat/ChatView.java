/*
 * Builds a chat overlay from a layout and runs its open and close cycle: showChat makes the
 * container, a placeholder and a backdrop visible and fades and scales the container in, while
 * hideChat drops the keyboard, fades and scales it out, then hides all three. Typed text goes out
 * when the send icon is tapped or the keyboard's Done action fires; it is posted as
 * SendPlayerMessageEvent on the shared bus and echoed locally as a right-aligned row. Messages
 * from others come through the public addMessage and raise an unread count that showChat resets. A
 * ChatEventListener must be set before showChat or hideChat run, since both call it directly.
 */
package com.lormeren.social.v2.mvp.view.ticket_lobby.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lormeren.animations.AnimationAttributes;
import com.lormeren.animations.CoreViewAnimation;
import com.lormeren.animations.IAnimationListener;
import com.lormeren.mvp.bus.BusProvider;
import com.lormeren.social.R;
import com.lormeren.social.v2.mvp.event.ticket_lobby.SendPlayerMessageEvent;

import java.util.ArrayList;

public class ChatView extends FrameLayout {
	private Context context;
	
	private View chatContainer;
	private View innerChatPlaceHolder;
	private ListView listViewChat;
	private ImageView imageViewSendMessage;
	private EditText editTextChat;
	
	private View chatContainerRightTopCornerSpot;
	
	private ChatEventListener chatEventListener;
	
	/**
	 * Set on the first hideChat and cleared only when a show animation ends, so further hides
	 * before the next completed show do nothing.
	 */
	private boolean isHideCalled = false;
	
	private View viewEmptySpace;
	
	/**
	 * Counts messages added through the public addMessage since the last showChat, whether or not
	 * the chat is visible; the local echo does not add to it.
	 */
	private int unreadMessagesSize;
	
	public ChatView(Context context) {
		super(context);
		this.context = context;
		
		LayoutInflater.from(context).inflate(R.layout.ticket_room_chat, this, true);
		
		this.chatContainer 				= (View) this.findViewById(R.id.chatContainer);
		innerChatPlaceHolder = 			(View) this.findViewById(R.id.innerChatPlaceHolder);
		this.innerChatPlaceHolder.setOnClickListener(onClickChatContainer());
		this.listViewChat 				= (ListView)  this.findViewById(R.id.listViewChat);
		this.listViewChat.setAdapter(new ChatAdapter(this.context, new ArrayList<ChatMessageItem>()));
		this.imageViewSendMessage 		= (ImageView) this.findViewById(R.id.imageViewSendMessage);
		this.imageViewSendMessage.setOnClickListener(onClickSendMessage());
		this.editTextChat 				= (EditText)  this.findViewById(R.id.editTextChat);
		this.editTextChat.setOnEditorActionListener(onChatInputListener());
		
		this.chatContainerRightTopCornerSpot = (View) this.findViewById(R.id.chatContainerRightTopCornerSpot);
		
		this.viewEmptySpace = findViewById(R.id.viewEmptySpace);
		viewEmptySpace.setOnClickListener(onClickEmptySpace());

		// The overlay starts hidden and only appears through showChat.
		this.hideViews();
	}
	
	public void setListener(ChatEventListener listener) {
		this.chatEventListener = listener;
	}
	
	/**
	 * Only zero-length input is skipped; text of spaces alone is still posted and echoed.
	 */
	public void sendMessage() {
		String text = editTextChat.getText().toString();
		
		if(!TextUtils.isEmpty(text)) {
			SendPlayerMessageEvent event = new SendPlayerMessageEvent(text);
			BusProvider.getInstance().post(event);
			addMessage(text);
			clearInput();
		}
	}
	
	/**
	 * Views are made visible before the animation starts so it runs on a shown container; the
	 * unread count is reset afterwards.
	 */
	public void showChat() {
		showViews();
		this.chatEventListener.onOpenChat();
		this.showAnimationChat();
		this.unreadMessagesSize = 0;
	}
	
	public void hideChat() {
		hideChat(null);
	}
	
	/**
	 * listener runs only after the hide animation ends and the views are gone; a call made while a
	 * hide is pending is ignored and its listener never runs.
	 */
	public void hideChat(final Runnable listener) {
		if (! isHideCalled) {
			isHideCalled = true;
			hideSoftKeyboard(this.context);
			this.chatEventListener.onHideChat();
			this.hideAnimationChat(listener);
		}
	}
	
	/**
	 * The container stays VISIBLE throughout the hide animation, so this returns true until its
	 * end callback runs.
	 */
	public boolean isChatVisible() {
		return this.chatContainer.getVisibility() == View.VISIBLE;
	}
	
	public View getChatContainerRightTopCornerSpot() {
		return this.chatContainerRightTopCornerSpot;
	}
	
	/**
	 * Builds a left-aligned row with white text for another player's message; the nick is blue for
	 * the room owner and red for everyone else.
	 */
	public void addMessage(String nick, String message, boolean isOwnerOfRoom) {
		ChatMessageItem item = new ChatMessageItem();
		item.setBaloonGravity(Gravity.LEFT);
		item.setBaloonBackground(R.drawable.chat_msg_bkg_others);
		item.setMessageColor(getResources().getColor(android.R.color.white));
		if(isOwnerOfRoom) {
			item.setNickColor(getResources().getColor(android.R.color.holo_blue_light));
		}else {
			item.setNickColor(getResources().getColor(android.R.color.holo_red_light));
		}
		item.setNick(nick);
		item.setMessage(message);

		((ChatAdapter) listViewChat.getAdapter()).add(item);
		this.unreadMessagesSize++;
	}
	
	/**
	 * Local echo: right-aligned with black text and the default empty nick, which ChatAdapter
	 * hides; its nick colour stays 0.
	 */
	private void addMessage(String message) {
		ChatMessageItem item = new ChatMessageItem();
		item.setBaloonGravity(Gravity.RIGHT);
		item.setBaloonBackground(R.drawable.chat_msg_bkg_mine);
		item.setMessageColor(getResources().getColor(android.R.color.black));
		item.setMessage(message);
		
		((ChatAdapter) listViewChat.getAdapter()).add(item);
	}
	
	/**
	 * Any exception here is caught and ignored, so hideChat still goes on to its listener call and
	 * animation.
	 */
	private void hideSoftKeyboard(Context context) {
		try {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}catch(Exception e) {}
	}
	
	private void showAnimationChat() {
		new CoreViewAnimation().
			currentView(chatContainer).
			addAlphaAnimation(new AnimationAttributes(0f, 1f, 300L)).
			addScaleAnimation(new AnimationAttributes(0f, 1f, 300L)).
			onAnimationEnd(new IAnimationListener() {
				
				@Override
				public void onAnimationEnd() {
					// Until this runs, hideChat calls are ignored, including backdrop taps during
					// the 300 ms show animation.
					isHideCalled = false;
				}
			}).
			start();
	}
	
	private void hideAnimationChat(final Runnable listener) {
		new CoreViewAnimation().
			currentView(chatContainer).
			addAlphaAnimation(new AnimationAttributes(1f, 0f, 300L)).
			addScaleAnimation(new AnimationAttributes(1f, 0f, 300L)).
			onAnimationEnd(new IAnimationListener() {
				
				@Override
				public void onAnimationEnd() {
					// Views are hidden only after the 300 ms fade and scale finish, then the
					// caller's runnable runs.
					hideViews();
					if(listener != null) {
						listener.run();
					}
				}
			}).
			start();
	}
	
	private void clearInput() {
		editTextChat.setText("");
	}
	
	private void hideViews() {
		chatContainer.setVisibility(View.GONE);
		innerChatPlaceHolder.setVisibility(View.GONE);
		viewEmptySpace.setVisibility(View.GONE);
	}
	
	/**
	 * Views are raised in this order, so the placeholder ends on top, then the container, with the
	 * backdrop below them catching taps that close the chat.
	 */
	private void showViews() {
		viewEmptySpace.setVisibility(View.VISIBLE);
		viewEmptySpace.bringToFront();
		viewEmptySpace.requestLayout();
		
		chatContainer.setVisibility(View.VISIBLE);
		chatContainer.bringToFront();
		chatContainer.requestLayout();
		
		innerChatPlaceHolder.setVisibility(View.VISIBLE);
		innerChatPlaceHolder.bringToFront();
		innerChatPlaceHolder.requestLayout();
	}
	
	private OnClickListener onClickEmptySpace() {
		return new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideChat();
			}
		};
	}
	
	/**
	 * Tapping inside the chat area only dismisses the keyboard and leaves the chat open.
	 */
	private OnClickListener onClickChatContainer() {
		return new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideSoftKeyboard(context);
			}
		};
	}
	
	private TextView.OnEditorActionListener onChatInputListener() {
		return new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done action sends; any other action returns false so default handling
				// still applies.
				if(actionId == EditorInfo.IME_ACTION_DONE) {
					sendMessage();
					return true;
				}else {
					return false;
				}
			}
		};
	}
	
	private OnClickListener onClickSendMessage() {
		return new OnClickListener () {
			@Override
			public void onClick(View v) {
				sendMessage();
			}
		};
	}

	public interface ChatEventListener {
		public void onOpenChat();
		public void onHideChat();
	}
	
	/**
	 * Turns the unread count into display text: 7 gives "7", while 10 or more gives "9+".
	 */
	public String getUnreadMessagesLabel() {
		String unreadMessagesSize = String.valueOf(this.unreadMessagesSize);
		if(this.unreadMessagesSize > 9) {
			unreadMessagesSize = "9+";
		}
		return unreadMessagesSize;
	}

}
