/*
 * Collects the ticket lobby screen's views in one place. The constructor finds each one by id
 * under the root and inserts a chat overlay that fills the root. Setter methods then attach click
 * listeners to the share buttons, the room timer, the bots and start controls, the chat toggle and
 * the side cards. The card view array is not filled here and must be assigned before the card
 * listeners or getCardPlaceholders are used.
 */
package com.lormeren.social.v2.mvp.view.ticket_lobby;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeren.social.R;
import com.lormeren.social.v2.mvp.view.ticket_lobby.chat.ChatView;

public class TicketLobbyViewElements {

	public View rootView;
	public View buttonShareFacebook;
	public View buttonShareWhatsapp;
	public View buttonShareFacebookMessenger;
	public View buttonShareOthers;
	public View shareContainer;
	public TextView textViewFacebook;
	public TextView textViewWhatsapp;
	public TextView textViewFacebookMessenger;
	public TextView textViewOthers;
	protected TextView textViewTicketRoomTimer;
	public View viewMeMark;
	public View partnerMarkLeft;
	public View partnerMarkRight;
	public View changePartnerArrowLeft;
	public View changePartnerArrowRight;
	protected TextView textViewStartMatchTimerOwner;
	public TextView textViewStartMatchTimerGuest;
	public TextView textViewLobbyMessage;
	public TextView textViewLobbyTitle;
	public TextView textViewLobbySubtitle;
	public TextView textViewUnreadChatMessages;
	public View ticketRoomTimer;
	public View viewStartMatchIcon;
	public View viewStartMatchTimerGuest;
	public View viewLoading;
	public View completeRoomWithBotsIconLabel;
	public View buttonCompleteRoomWithBots;
	public View buttonStartMatch;
	protected int[] cardPortraitPlayerIds;
	public View coachMarkDarkBg;
	public View pointingHand;

	public View chatIconLabel;
	public View buttonShowHideChat;
	public ImageView imageViewButtonHideChat;
	public ChatView chatView;

	/**
	 * Card slot indexes matching PlayerSeatViewHandler's four-player layout: the local player in
	 * slot 0, the teammate opposite in slot 2, which is totalExpectedPlayers / 2, and the rivals
	 * in slots 1 and 3.
	 */
	protected final int PLAYER_POSITION = 0;
	protected final int ALLY_SEAT_POSITION = 2;
	protected final int RIVAL_3RD_SEAT_POSITION = 1;
	protected final int RIVAL_4TH_SEAT_POSITION = 3;

	public View playersCardsContainer;
	/**
	 * Indexed by view slot and assigned from outside; setOnClickCardLeft and setOnClickCardRight
	 * read indexes 1 and 3, so they need a four-card array.
	 */
	public ITicketLobbyCardView[] cardViews;

	/**
	 * Every lookup runs here, so rootView must already hold the inflated layout and must be a
	 * RelativeLayout, because initViews casts it to add the chat overlay.
	 */
	public TicketLobbyViewElements(Context context, View rootView) {
		initViews(context, rootView);
	}

	private void initViews(Context context, View rootView) {
		this.rootView = rootView;

		ticketRoomTimer = this.rootView.findViewById(R.id.relativeLayoutTicketRoomTimer);
		textViewTicketRoomTimer = (TextView) this.rootView.findViewById(R.id.textViewTicketRoomTimer);
		playersCardsContainer = this.rootView.findViewById(R.id.relativeLayoutPlayers);
		textViewLobbyTitle = (TextView) this.rootView.findViewById(R.id.textViewLobbyTitle);
		textViewLobbySubtitle = (TextView) this.rootView.findViewById(R.id.textViewLobbySubtitle);
		textViewLobbyMessage = (TextView) this.rootView.findViewById(R.id.textViewLobbyMessage);
		viewStartMatchIcon = this.rootView.findViewById(R.id.imageViewStartMatchIconCenter);
		viewStartMatchTimerGuest = this.rootView.findViewById(R.id.imageViewStartMatchTimerGuest);
		textViewStartMatchTimerOwner = (TextView) this.rootView.findViewById(R.id.textViewStartMatchTimerOwner);
		textViewStartMatchTimerGuest = (TextView) this.rootView.findViewById(R.id.textViewStartMatchTimerGuest);
		viewLoading = this.rootView.findViewById(R.id.imageViewLoading);

		// Share
		shareContainer = this.rootView.findViewById(R.id.linearLayoutShare);
		buttonShareFacebook = this.rootView.findViewById(R.id.buttonShareFacebook);
		buttonShareWhatsapp = this.rootView.findViewById(R.id.buttonShareWhatsapp);
		buttonShareFacebookMessenger = this.rootView.findViewById(R.id.buttonShareFacebookMessenger);
		buttonShareOthers = this.rootView.findViewById(R.id.buttonShareOthers);
		textViewFacebook = (TextView) this.rootView.findViewById(R.id.textViewFacebook);
		textViewWhatsapp = (TextView) this.rootView.findViewById(R.id.textViewWhatsapp);
		textViewFacebookMessenger = (TextView) this.rootView.findViewById(R.id.textViewFacebookMessenger);
		textViewOthers = (TextView) this.rootView.findViewById(R.id.textViewOthers);

		// Partner change
		viewMeMark = this.rootView.findViewById(R.id.imageViewMeMark);
		changePartnerArrowLeft = this.rootView.findViewById(R.id.imageViewPartnerArrowLeft);
		changePartnerArrowRight = this.rootView.findViewById(R.id.imageViewPartnerArrowRight);
		partnerMarkLeft = this.rootView.findViewById(R.id.imageViewPartnerMarkLeft);
		partnerMarkRight = this.rootView.findViewById(R.id.imageViewPartnerMarkRight);
		coachMarkDarkBg = this.rootView.findViewById(R.id.viewCoachMarkDarkBg);
		pointingHand = this.rootView.findViewById(R.id.imageViewPointingHand);

		buttonCompleteRoomWithBots = this.rootView.findViewById(R.id.imageButtonCompleteRoomWithBots);
		completeRoomWithBotsIconLabel = this.rootView.findViewById(R.id.viewCompleteRoomWithBotIconLabel);
		buttonStartMatch = this.rootView.findViewById(R.id.buttonStartMatch);

		//////////////////
		// Chat
		//////////////////
		chatView = new ChatView(context);
		// The chat view is created in code instead of found by id, and it is the only view this
		// class adds to the layout.
		chatView.refreshDrawableState();

		((RelativeLayout)this.rootView).addView(chatView,
				new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Show Chat Button
		imageViewButtonHideChat = (ImageView)this.rootView.findViewById(R.id.imageViewButtonHideChat);

		chatIconLabel = this.rootView.findViewById(R.id.viewChatIconLabel);

		buttonShowHideChat = this.rootView.findViewById(R.id.buttonShowHideChat);
		// The chat overlay was just added last at full size, which draws it above earlier
		// children; bringToFront moves the toggle button to the top of its parent's order, and
		// requestLayout asks for a new pass so the reorder takes effect.
		buttonShowHideChat.bringToFront();
		buttonShowHideChat.requestLayout();

		textViewUnreadChatMessages = (TextView) this.rootView.findViewById(R.id.textViewUnreadChatMessages);
		// The same reordering is applied to the unread-count text after the button, so if they
		// share a parent the count ends up above the button.
		textViewUnreadChatMessages.bringToFront();
		textViewUnreadChatMessages.requestLayout();

	}

	public void setOnClickShareFacebookListener(View.OnClickListener listener) {
		buttonShareFacebook.setOnClickListener(listener);
	}

	public void setOnClickShareWhatsappListener(View.OnClickListener listener) {
		buttonShareWhatsapp.setOnClickListener(listener);
	}

	public void setOnClickShareFacebookMessengerListener(View.OnClickListener listener) {
		buttonShareFacebookMessenger.setOnClickListener(listener);
	}

	public void setOnClickShareOthersListener(View.OnClickListener listener) {
		buttonShareOthers.setOnClickListener(listener);
	}

	public void setOnClickTicketRoomTimerListener(View.OnClickListener listener) {
		ticketRoomTimer.setOnClickListener(listener);
	}

	/**
	 * One listener goes on both the button and its label, so tapping either one triggers it.
	 */
	public void setOnClickCompleteRoomWithBotsListener(View.OnClickListener listener) {
		buttonCompleteRoomWithBots.setOnClickListener(listener);
		completeRoomWithBotsIconLabel.setOnClickListener(listener);
	}

	public void setOnClickButtonStartMatchListener(View.OnClickListener listener) {
		buttonStartMatch.setOnClickListener(listener);
	}

	/**
	 * Like the bots control, the chat toggle responds to both its label and its button.
	 */
	public void setChatButtonShowHideClick(View.OnClickListener listener) {
		chatIconLabel.setOnClickListener(listener);
		buttonShowHideChat.setOnClickListener(listener);
	}

	/**
	 * The left card is view slot 1, a rival slot in the four-player layout.
	 */
	public void setOnClickCardLeft(View.OnClickListener listener) {
		cardViews[RIVAL_3RD_SEAT_POSITION].getRootView().setOnClickListener(listener);
	}

	/**
	 * The right card is view slot 3, the other rival slot.
	 */
	public void setOnClickCardRight(View.OnClickListener listener) {
		cardViews[RIVAL_4TH_SEAT_POSITION].getRootView().setOnClickListener(listener);
	}

	public void setOnClickChangePartnerArrowLeft(View.OnClickListener listener) {
		changePartnerArrowLeft.setOnClickListener(listener);
	}

	public void setOnClickChangePartnerArrowRight(View.OnClickListener listener) {
		changePartnerArrowRight.setOnClickListener(listener);
	}

	public void setChatListener(ChatView.ChatEventListener listener) {
		chatView.setListener(listener);
	}

	/**
	 * Picks the base card placeholders to match the card count: with two card views only player 0
	 * and player 2, the local player and the opposite slot; otherwise all four in slot order.
	 * cardViews must be set first.
	 */
	public View[] getCardPlaceholders() {
		View[] views;
		if (cardViews.length == 2) {
			views = new View[] {
				rootView.findViewById(R.id.baseCardViewPlayer0),
				rootView.findViewById(R.id.baseCardViewPlayer2)
			};
		} else {
			views = new View[] {
				rootView.findViewById(R.id.baseCardViewPlayer0),
				rootView.findViewById(R.id.baseCardViewPlayer1),
				rootView.findViewById(R.id.baseCardViewPlayer2),
				rootView.findViewById(R.id.baseCardViewPlayer3)
			};
		}
		return views;
	}
}
