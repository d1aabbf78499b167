/*
 * Drives a RecyclerView of friends from the flat row list in FriendsCollections, where each row is
 * a section title, an empty-list header, an online or offline friend, or an invitable friend. For
 * each position, getItemViewType turns the row's ListRowType into an int, onCreateViewHolder
 * inflates a layout and holder class for that int, and onBindViewHolder passes the same row to the
 * holder's onBind. Holders are inner classes that share the adapter's context, viewAnimator and
 * onClickListener. Taps reach the caller only once setOnClickListener has been called.
 * updateGameFriendItem rebuilds the whole row list before asking the view to redraw.
 */
package com.lormeren.social.view.friends_list;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lormeren.smartlayout.SmartLayout;
import com.lormeren.social.R;
import com.lormeren.social.android.ViewAnimator;
import com.lormeren.social.challenge.FriendChallenge;
import com.lormeren.social.model.Friend;
import com.lormeren.social.model.FriendsCollections;
import com.lormeren.social.model.list_row.BaseListRow;
import com.lormeren.social.model.list_row.FriendListRow;
import com.lormeren.social.model.list_row.InvitableFriendListRow;
import com.lormeren.social.model.list_row.ListRowType;
import com.lormeren.social.model.list_row.TitleListRow;
import com.loopj.android.image.SmartImageView;
import com.squareup.picasso.Picasso;

public class FriendsListAdapterV2 extends RecyclerView.Adapter<FriendsListAdapterV2.GenericViewHolder> {

	public static final String TAG = "FriendsListAdapterV2";

	/**
	 * The view-type ints link getItemViewType to onCreateViewHolder, so each value must stay
	 * distinct and be handled in both places.
	 */
	private static final int TYPE_HAS_NO_FRIENDS = 4;

	private static final int TYPE_INVITABLE_FRIENDS = 3;
	private static final int TYPE_OFFLINE_FRIENDS = 2;
	private static final int TYPE_ONLINE_FRIENDS = 1;

	private static final int TYPE_TITLE = 0;

	private Context context;
	private FriendsCollections friendsCollections;
	private OnClickListener onClickListener;
	private ViewAnimator viewAnimator;

	/**
	 * init() runs here, before RecyclerView calls getItemCount, because every adapter method reads
	 * getBaseList().
	 */
	public FriendsListAdapterV2(Context context, FriendsCollections friendsCollections) {
		this.context = context;
		this.friendsCollections = friendsCollections;
		this.friendsCollections.init();

		this.viewAnimator = new ViewAnimator();
	}

	public FriendsCollections getFriendsCollections() {
		return friendsCollections;
	}

	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	/**
	 * Online, offline and invitable rows inflate the same cell layout and differ only in holder
	 * class. The default branch returns null, but getItemViewType only ever yields 0 to 4.
	 */
	@Override
	public GenericViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		GenericViewHolder viewHolder;
		LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

		switch (viewType) {
			case TYPE_ONLINE_FRIENDS:
				View viewOnlineFriends = layoutInflater.inflate(
								R.layout.gs_facebook_cell_invite_friend,
								parent,
								false
				);
				viewHolder = new OnlineFriendsListViewHolder(viewOnlineFriends);
				break;
			case TYPE_OFFLINE_FRIENDS:
				View viewOfflineFriends = layoutInflater.inflate(
								R.layout.gs_facebook_cell_invite_friend,
								parent,
								false
				);
				viewHolder = new OfflineFriendsListViewHolder(viewOfflineFriends);
				break;
			case TYPE_INVITABLE_FRIENDS:
				View viewInvitable = layoutInflater.inflate(
								R.layout.gs_facebook_cell_invite_friend,
                parent,
                false
        );
				viewHolder = new InvitableFriendsListViewHolder(viewInvitable);
				break;
			case TYPE_TITLE:
        View headerView = layoutInflater.inflate(
								R.layout.gs_facebook_cell_section_header,
                parent,
                false
        );
				viewHolder = new SectionHeaderViewHolder(headerView);
				break;
			case TYPE_HAS_NO_FRIENDS:
        View emptyListView = layoutInflater.inflate(
								R.layout.gs_facebook_cell_section_header_empty_list,
                parent,
                false
        );
				viewHolder = new SectionHeaderEmptyListViewHolder(emptyListView);
				break;
			default:
				viewHolder = null;
				break;
		}

		return viewHolder;
	}

	/**
	 * Checks run in the order shown, and any type not matched falls through to the invitable type.
	 * That holder casts the row to InvitableFriendListRow, so a new ListRowType must get its own
	 * branch here. Example: an OFFLINE_FRIEND row maps to 2 and gets an
	 * OfflineFriendsListViewHolder.
	 */
	@Override
	public int getItemViewType(int position) {
		BaseListRow listRow = friendsCollections.getBaseList().get(position);
    ListRowType listRowType = listRow.getType();
		int viewType;

		if (listRowType.equals(ListRowType.HAS_NO_FRIENDS))
			viewType = TYPE_HAS_NO_FRIENDS;
		else if (listRowType.equals(ListRowType.TITLE))
			viewType = TYPE_TITLE;
		else if (listRowType.equals(ListRowType.ONLINE_FRIEND))
			viewType = TYPE_ONLINE_FRIENDS;
		else if (listRowType.equals(ListRowType.OFFLINE_FRIEND))
			viewType = TYPE_OFFLINE_FRIENDS;
		else // Invitee
			viewType = TYPE_INVITABLE_FRIENDS;

		return viewType;
	}

	@Override
	public void onBindViewHolder(GenericViewHolder holder, int position) {
		// The same position indexes the same list as getItemViewType did, so the row's class
		// matches the cast that the chosen holder's onBind performs.
		BaseListRow listRow = friendsCollections.getBaseList().get(position);

		holder.onBind(listRow);
	}

	@Override
	public int getItemCount() {
		return friendsCollections.getBaseList().size();
	}

	/**
	 * Clearing comes before init so init works on an empty list. The whole collection is rebuilt
	 * rather than only the row for the given friend.
	 */
	private void updateFriendsCollection(Friend friend) {
		friendsCollections.getBaseList().clear();
		friendsCollections.init();
	}

	public void updateGameFriendItem(Friend friend) {
		updateFriendsCollection(friend);
		// Every row may have changed after the rebuild, so the whole data set is reported as
		// changed.
		notifyDataSetChanged();
	}

	/**
	 * Each callback runs from the Runnable given to viewAnimator.addBounceAnimation: invite for
	 * invitable rows, and challenge or offline challenge for friend rows. The field is read when
	 * the Runnable runs, so a listener set after binding is still used.
	 */
	public interface OnClickListener {
		void onClickInviteFriend(Friend friend);

		void onClickChallengeFriend(Friend friend);

		void onClickChallengeOfflineFriend(Friend friend);
	}

	/**
	 * Each subclass's onBind casts the row to the BaseListRow subclass that its view type implies.
	 */
	abstract static class GenericViewHolder extends RecyclerView.ViewHolder {

		GenericViewHolder(View itemView) {
			super(itemView);
		}

		public abstract void onBind(BaseListRow listRow);
	}

	/**
	 * SectionHeaderEmptyListViewHolder also uses this binding, so HAS_NO_FRIENDS rows must be
	 * TitleListRow instances too.
	 */
	private class SectionHeaderViewHolder extends GenericViewHolder {

		View header;
		TextView textSectionHeader;

		SectionHeaderViewHolder(View v) {
			super(v);
			header = v.findViewById(R.id.listFriendsTitle);
			textSectionHeader = (TextView) v.findViewById(R.id.textCellSectionHeader);
		}

		@Override
		public void onBind(BaseListRow listRow) {
			TitleListRow titleListRow = (TitleListRow) listRow;

			textSectionHeader.setText(titleListRow.getTitle());
			// The invitees color is the default, so any title type other than online or offline
			// keeps it.
			int backgroundHeader = R.color.gs_color_friends_list_invitees_header;
      ListRowType listRowTitleType = titleListRow.getTitleType();

			if (listRowTitleType == ListRowType.ONLINE_FRIEND) {
				backgroundHeader = R.color.gs_color_friends_list_online_header;
			} else if (listRowTitleType == ListRowType.OFFLINE_FRIEND) {
				backgroundHeader = R.color.gs_color_friends_list_offline_header;
			}

			header.setBackgroundColor(context.getResources().getColor(backgroundHeader));

			// The cast requires header to be the item's root view, because only a view attached
			// directly to the RecyclerView has RecyclerView.LayoutParams.
			if (titleListRow.hasMarginTop()) {
				RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) header.getLayoutParams();
				// SmartLayout.convertSizeValue scales 20f using the screen's display metrics, and
				// the result is truncated to int pixels.
				params.topMargin = (int) SmartLayout.convertSizeValue(header.getResources().getDisplayMetrics(), 20f);
				header.setLayoutParams(params);
			}
		}
	}

	/**
	 * These views come from gs_facebook_cell_invite_friend, the layout inflated for all three
	 * friend view types.
	 */
	abstract class FriendsListViewHolder extends GenericViewHolder {

		SmartImageView imageAvatar;
		ImageView imageStatus;
		TextView textFriendName;
		TextView textFriendInfo;
		Button buttonAction;

		FriendsListViewHolder(View view) {
			super(view);
			imageAvatar = (SmartImageView) view.findViewById(R.id.imageViewFriendAvatar);
			imageStatus = (ImageView) view.findViewById(R.id.imageFriendStatus);
			textFriendName = (TextView) view.findViewById(R.id.textViewFriendName);
			textFriendInfo = (TextView) view.findViewById(R.id.textViewFriendStatus);
			buttonAction = (Button) view.findViewById(R.id.buttonAction);
		}
	}

	private class InvitableFriendsListViewHolder extends FriendsListViewHolder {
    InvitableFriendsListViewHolder(View v) {
			super(v);
		}

		@Override
		public void onBind(BaseListRow listRow) {
			Log.d(TAG, "InvitableFriendsListViewHolder.onBind()");

      InvitableFriendListRow invitableFriendListRow = (InvitableFriendListRow) listRow;
			final Friend friend = invitableFriendListRow.getFriend();

      textFriendName.setText(friend.getName());
			textFriendInfo.setText(context.getString(R.string.gs_facebook_friends_list_label_invite_me));

      // Picasso shows the placeholder avatar until the picture URL has loaded into imageAvatar.
      Picasso.with(context)
              .load(invitableFriendListRow.getFriend().getPictureUrl())
              .placeholder(R.drawable.gs_list_friends_pre_avatar)
              .into(imageAvatar);

			// Both branches set clickability, enabled state, text, color and background, so a
			// recycled holder never keeps the previous friend's button state.
			if (friend.isRecentlyInvited()) {
				buttonAction.setClickable(false);
				buttonAction.setEnabled(false);
				buttonAction.setText(R.string.gs_facebook_button_invited);
				buttonAction.setTextColor(context.getResources()
						.getColor(R.color.gs_color_friends_list_button_text_invited)
        );
				buttonAction.setBackgroundResource(R.drawable.gs_button_list_friend_facebook_disable);
				// Clearing the listener stops taps on an already-invited friend from reaching an
				// earlier callback.
				buttonAction.setOnClickListener(null);
			} else {
				buttonAction.setClickable(true);
				buttonAction.setEnabled(true);
				buttonAction.setText(R.string.gs_facebook_button_invite);
				buttonAction.setTextColor(context.getResources()
						.getColor(R.color.gs_color_friends_list_button_text_invite)
        );
				buttonAction.setBackgroundResource(R.drawable.button_invite);
				viewAnimator.addBounceAnimation(context, buttonAction, new Runnable() {
					@Override
					public void run() {
						if (onClickListener != null) {
							onClickListener.onClickInviteFriend(friend);
						}
					}
				});
			}
		}
	}

	/**
	 * Offline rows reuse this class, because configStatus decides everything from the Friend's own
	 * state rather than from the view type.
	 */
	private class OnlineFriendsListViewHolder extends FriendsListViewHolder {

    OnlineFriendsListViewHolder(View v) {
			super(v);
		}

		@Override
		public void onBind(BaseListRow listRow) {
			updateView(listRow);
		}

		void updateView(BaseListRow listRow) {
      FriendListRow friendListRow = (FriendListRow) listRow;
			final Friend friend = friendListRow.getFriend();

      textFriendName.setText(friend.getName());

      Picasso.with(context)
              .load(friend.getPictureUrl())
              .placeholder(R.drawable.gs_list_friends_pre_avatar)
              .into(imageAvatar);

      configStatus(friend);
			// Requests a redraw of the row after its views have been updated.
			itemView.invalidate();
		}

		/**
		 * A new FriendChallenge is asked, on every bind, whether this friend's id can be
		 * challenged. Outcomes: offline and able gives an offline challenge button; offline and
		 * not able gives offline challenged; online, able and busy gives in-game; online, able and
		 * not busy gives a challenge button; online and not able gives challenged. Example: an
		 * online, busy, challengeable friend gets the busy icon and a disabled in-game button.
		 */
		private void configStatus(final Friend friend) {
      FriendChallenge friendChallenge = new FriendChallenge();
			boolean isAbleToBeChallenged = friendChallenge.isAbleToBeChallenged(friend.getId());
			if (friend.isOffline()) {
				imageStatus.setImageResource(R.drawable.gs_list_friends_status_offline);
				if (isAbleToBeChallenged) {
					setButtonStatusOffline(friend);
				} else {
					setButtonStatusOfflineAndChallenged();
				}
			} else {
				if (friend.isBusy()) {
					imageStatus.setImageResource(R.drawable.gs_list_friends_status_busy);
				} else {
					imageStatus.setImageResource(R.drawable.gs_list_friends_status_available);
				}

				if (isAbleToBeChallenged) {
					if (friend.isBusy()) {
						setButtonStatusOnlineAndBusy(friend);
					} else {
						setButtonStatusOnline(friend);
					}
				} else {
					setButtonStatusOnlineAndChallenged();
				}
			}
		}

		/**
		 * The busy icon is set again here even though configStatus has already set it for busy
		 * friends.
		 */
		private void setButtonStatusOnlineAndBusy(final Friend friend) {
			imageStatus.setImageResource(R.drawable.gs_list_friends_status_busy);
			textFriendInfo.setText(context.getString(R.string.gs_facebook_friends_list_label_busy));
			buttonAction.setClickable(false);
			buttonAction.setEnabled(false);
			buttonAction.setText(R.string.gs_facebook_button_status_ingame);
			buttonAction.setTextColor(context.getResources()
					.getColor(R.color.gs_color_friends_list_button_text_busy));
			buttonAction.setBackgroundResource(R.drawable.gs_button_list_friend_disable);
			// The disabled states clear the click listener so a recycled button doesn't keep a
			// callback for another friend.
			buttonAction.setOnClickListener(null);
		}

		/**
		 * The busy icon is forced here even for an available friend, replacing the available icon
		 * that configStatus set.
		 */
		private void setButtonStatusOnlineAndChallenged() {
			imageStatus.setImageResource(R.drawable.gs_list_friends_status_busy);
			textFriendInfo.setText(context.getString(R.string.gs_facebook_friends_list_label_challenged));
			buttonAction.setClickable(false);
			buttonAction.setEnabled(false);
			buttonAction.setText(R.string.gs_facebook_button_challenged);
			buttonAction.setTextColor(context.getResources()
					.getColor(R.color.gs_color_friends_list_button_text_challenged));
			buttonAction.setBackgroundResource(R.drawable.gs_button_list_friend_disable);
			buttonAction.setOnClickListener(null);
		}

		/**
		 * Only this state and the two other enabled states hand a Runnable to viewAnimator, and
		 * that Runnable carries the bound friend to the listener.
		 */
		private void setButtonStatusOnline(final Friend friend) {
			textFriendInfo.setText(context.getString(R.string.gs_facebook_friends_list_label_challenge_me));
			buttonAction.setClickable(true);
			buttonAction.setEnabled(true);
			buttonAction.setText(R.string.gs_facebook_button_challenge);
			buttonAction.setTextColor(context.getResources()
					.getColor(R.color.gs_color_almost_white));
			buttonAction.setBackgroundResource(R.drawable.gs_facebook_button_invite_green);

			viewAnimator.addBounceAnimation(context, buttonAction, new Runnable() {
				@Override
				public void run() {
					if (onClickListener != null) {
						onClickListener.onClickChallengeFriend(friend);
					}
				}
			});
		}

		/**
		 * The offline icon set by configStatus stays, so this method and setButtonStatusOffline
		 * change only the text and button.
		 */
		private void setButtonStatusOfflineAndChallenged() {
			textFriendInfo.setText(context.getString(R.string.gs_facebook_friends_list_label_challenged));
			buttonAction.setClickable(false);
			buttonAction.setEnabled(false);
			buttonAction.setText(R.string.gs_facebook_button_challenged);
			buttonAction.setTextColor(context.getResources()
					.getColor(R.color.gs_color_friends_list_button_text_challenged_offline));
			buttonAction.setBackgroundResource(R.drawable.gs_button_list_friend_offline_disable);
			buttonAction.setOnClickListener(null);
		}

		/**
		 * Unlike the online case, taps here report through onClickChallengeOfflineFriend.
		 */
		private void setButtonStatusOffline(final Friend friend) {
			textFriendInfo.setText(context.getString(R.string.gs_facebook_friends_list_label_challenge_me));
			buttonAction.setClickable(true);
			buttonAction.setEnabled(true);
			buttonAction.setText(R.string.gs_facebook_button_challenge);
			buttonAction.setTextColor(context.getResources()
					.getColor(R.color.gs_color_friends_list_button_text_offline));
			buttonAction.setBackgroundResource(R.drawable.gs_button_list_friend_offline);
			viewAnimator.addBounceAnimation(context, buttonAction, new Runnable() {
				@Override
				public void run() {
					if (onClickListener != null) {
						onClickListener.onClickChallengeOfflineFriend(friend);
					}
				}
			});
		}
	}

	/**
	 * This class adds no behavior. As a separate class with its own view type, it keeps offline
	 * rows in their own RecyclerView recycling pool.
	 */
	private class OfflineFriendsListViewHolder extends OnlineFriendsListViewHolder {
    OfflineFriendsListViewHolder(View v) {
			super(v);
		}
	}

	/**
	 * This holder binds like a section header on a different layout, so that layout must contain
	 * listFriendsTitle and textCellSectionHeader, or onBind fails on a null view.
	 */
	private class SectionHeaderEmptyListViewHolder extends SectionHeaderViewHolder {

		SectionHeaderEmptyListViewHolder(View v) {
			super(v);
		}
	}
}
