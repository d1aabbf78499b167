/*
 * Adds a friend to a BaseListRow of the given type; with no setter, the friend can only be set in
 * the constructor.
 */
package com.lormeren.social.model.list_row;

import com.lormeren.social.model.Friend;

/**
 * A list row that shows one friend.
 */
public class FriendListRow extends BaseListRow {

    private Friend friend;

    public FriendListRow(ListRowType type, Friend friend) {
        super(type);
        this.friend = friend;
    }

    public Friend getFriend() {
        return friend;
    }
}
