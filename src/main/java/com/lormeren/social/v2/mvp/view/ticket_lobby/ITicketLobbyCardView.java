/*
 * Contract for one player card in the ticket lobby: switching between connecting, waiting and
 * loaded display states, choosing ally or rival artwork, and exposing the card's root and its face
 * and back image views.
 */
package com.lormeren.social.v2.mvp.view.ticket_lobby;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

public interface ITicketLobbyCardView {

	void setLoadedState(Context context, String name, String pictureUrl);

	void setLoadedState(Context context, String name, int resId);

	void setLoadingState();

	void setEnteringRoomState();

	void setCardMatchSide(boolean isAlly);

	void changeMatchSide();

	void setCardBackgroundColor(int color);

	ViewGroup getRootView();

	void setSeatPosition(int seatPosition);

	ImageView getImageViewCardFace();

	ImageView getImageViewCardBack();
}
