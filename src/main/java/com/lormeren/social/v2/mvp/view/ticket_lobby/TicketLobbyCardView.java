/*
 * Drives one player card, whose child views are looked up once in the constructor. The connecting
 * and waiting states both show the spinner and hide the picture, differing only in their text. The
 * loaded state has Picasso fill the picture from a URL or a drawable resource and shows the name.
 * The side setting swaps the front and back drawables between a blue ally set and a red rival set.
 */
package com.lormeren.social.v2.mvp.view.ticket_lobby;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormeren.social.R;
import com.lormeren.social.view.CardPlayerLoading;
import com.squareup.picasso.Picasso;

public class TicketLobbyCardView implements ITicketLobbyCardView {

	private ViewGroup rootView;
	private ImageView imageViewCardFace;
	private ImageView imageViewCardBack;
	// Loading State
	private ImageView imageViewPlayerPicture;
	private View relativeLayoutCardFace;
	private TextView textViewPlayerName;
	private CardPlayerLoading cardPlayerLoading;
	private boolean isAlly;
	private int seatPosition;

	public TicketLobbyCardView(ViewGroup cardView) {
		this.rootView = cardView;
		this.relativeLayoutCardFace = cardView.findViewById(R.id.relativeLayoutCardFace);
		this.imageViewCardBack = (ImageView) cardView.findViewById(R.id.imageViewCardBack);
		this.imageViewCardFace = (ImageView) cardView.findViewById(R.id.imageViewCardFace);
		this.imageViewPlayerPicture = (ImageView) cardView.findViewById(R.id.imageViewPlayerPicture);
		this.cardPlayerLoading = (CardPlayerLoading) cardView.findViewById(R.id.cardPlayerLoading);
		this.textViewPlayerName = (TextView) cardView.findViewById(R.id.textViewPlayerName);
	}

	private void hideView(View viewToHide) {
		viewToHide.setVisibility(View.GONE);
	}

	private void showView(View viewToShow) {
		viewToShow.setVisibility(View.VISIBLE);
	}

	@Override
	public void setSeatPosition(int seatPosition) {
		this.seatPosition = seatPosition;
	}

	@Override
	public void setEnteringRoomState() {
		cardPlayerLoading.show();
		textViewPlayerName.setText(R.string.ticket_lobby_connecting);
		hideView(imageViewPlayerPicture);
		// Reset to transparent
		setCardBackgroundColor(0);
	}

	@Override
	public void setLoadingState() {
		cardPlayerLoading.show();
		textViewPlayerName.setText(R.string.ticket_lobby_waiting_players);
		hideView(imageViewPlayerPicture);
		// Reset to transparent
		setCardBackgroundColor(0);
	}

	@Override
	public void setLoadedState(Context context, String name, String pictureUrl) {
		// Picasso loads into the view asynchronously, so the picture can appear after the name and
		// visibility changes below take effect.
		Picasso.with(context).load(pictureUrl).into(imageViewPlayerPicture);
		defineLoadedState(name);
	}

	@Override
	public void setLoadedState(Context context, String name, int resId) {
		Picasso.with(context).load(resId).into(imageViewPlayerPicture);
		defineLoadedState(name);
	}

	/**
	 * Also makes the root visible, so a card hidden elsewhere reappears once its player is loaded;
	 * a background colour of 0 is fully transparent ARGB.
	 */
	private void defineLoadedState(String name) {
		showView(imageViewPlayerPicture);
		cardPlayerLoading.hide();
		textViewPlayerName.setText(name);
		// Reset to transparent
		setCardBackgroundColor(0);
		showView(rootView);
	}

	@Override
	public void setCardMatchSide(boolean isAlly) {
		this.isAlly = isAlly;
		int frontId;
		int backId;

		if (this.isAlly) {
			backId = R.drawable.ticket_room_blue_card_back;
			frontId = R.drawable.ticket_room_card_players_blue;
		} else {
			backId = R.drawable.ticket_room_red_card_back;
			frontId = R.drawable.ticket_room_card_players_red;
		}
		imageViewCardBack.setImageResource(backId);
		imageViewCardFace.setImageResource(frontId);
	}

	@Override
	public void setCardBackgroundColor(int colorId) {
		// The value goes straight to setBackgroundColor, so it must be an ARGB colour, not a
		// resource id; the parent layout is looked up again on every call.
		rootView.findViewById(R.id.layoutCardParent).setBackgroundColor(colorId);
	}

	@Override
	public ViewGroup getRootView() {
		return rootView;
	}

	@Override
	public ImageView getImageViewCardFace() {
		return imageViewCardFace;
	}

	@Override
	public ImageView getImageViewCardBack() {
		return imageViewCardBack;
	}

	@Override
	public void changeMatchSide() {
		// Depends on isAlly, which only setCardMatchSide sets; before any side is chosen it is
		// false, so the first call switches the card to the ally artwork.
		setCardMatchSide(!this.isAlly);
	}
}
