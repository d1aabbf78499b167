/*
 * Wraps a Friend as a row whose type is fixed to INVITABLE_FRIEND.
 */
package com.lormeren.social.model.list_row;

import com.lormeren.social.model.Friend;

public class InvitableFriendListRow extends FriendListRow {

	public InvitableFriendListRow(Friend friend) {
		super(ListRowType.INVITABLE_FRIEND, friend);

	}
}
