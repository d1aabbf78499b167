/*
 * Wraps a Friend as a row whose type is fixed to OFFLINE_FRIEND.
 */
package com.lormeren.social.model.list_row;

import com.lormeren.social.model.Friend;

public class OfflineFriendListRow extends FriendListRow {

	public OfflineFriendListRow(Friend friend) {
		super(ListRowType.OFFLINE_FRIEND, friend);

	}

}
