/*
 * Wraps a Friend as a row whose type is fixed to ONLINE_FRIEND.
 */
package com.lormeren.social.model.list_row;

import com.lormeren.social.model.Friend;

public class OnlineFriendListRow extends FriendListRow {

	public OnlineFriendListRow(Friend friend) {
		super(ListRowType.ONLINE_FRIEND, friend);

	}

}
