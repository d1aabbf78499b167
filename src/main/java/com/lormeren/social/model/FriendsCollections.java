package com.lormeren.social.model;

import com.lormeren.social.R;
import com.lormeren.social.model.list_row.BaseListRow;
import com.lormeren.social.model.list_row.InvitableFriendListRow;
import com.lormeren.social.model.list_row.LittleKingListRow;
import com.lormeren.social.model.list_row.ListRowType;
import com.lormeren.social.model.list_row.OfflineFriendListRow;
import com.lormeren.social.model.list_row.OnlineFriendListRow;
import com.lormeren.social.model.list_row.TitleListRow;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the friends list, built from the game friends: a section of online friends (free
 * ones first, then those in a match), one of offline friends and one of invited friends who do
 * not play yet, each under its title; a single "no friends" row when there are none.
 */
public class FriendsCollections {

    /**
     * Never null, since the setter swaps null for an empty list.
     */
    private List<Friend> onlineGameFriendsList = new ArrayList<>();
    private List<BaseListRow> baseList = new ArrayList<>();

    public void setOnlineGameFriendsList(List<Friend> onlineGameFriendsList) {
        this.onlineGameFriendsList = onlineGameFriendsList != null ? onlineGameFriendsList : new ArrayList<Friend>();
    }

    /**
     * Rebuilds the rows from the friends as they are now.
     */
    public void init() {
        // init runs again on every refresh. The same list object is cleared and refilled, so
        // whoever holds getBaseList sees the new rows.
        baseList.clear();

        List<Friend> online = new ArrayList<>();
        List<Friend> busy = new ArrayList<>();
        List<Friend> offline = new ArrayList<>();
        List<Friend> invitable = new ArrayList<>();
        for (Friend friend : onlineGameFriendsList) {
            // Null entries are skipped instead of failing the whole rebuild.
            if (friend == null) {
                continue;
            }
            // The checks run in this order: AVAILABLE, BUSY, INVITABLE. Anything else, OFFLINE or
            // a null status, lands in the offline section.
            if (friend.isOnline()) {
                online.add(friend);
            } else if (friend.isBusy()) {
                busy.add(friend);
            } else if (UserStatus.INVITABLE.equals(friend.getStatus())) {
                invitable.add(friend);
            } else {
                offline.add(friend);
            }
        }
        // Friends in a match share the online section and come after the free ones.
        online.addAll(busy);

        // With no friend at all, only the "no friends" row is shown, with no titles.
        if (online.isEmpty() && offline.isEmpty() && invitable.isEmpty()) {
            LittleKingListRow noFriendsRow = new LittleKingListRow();
            noFriendsRow.setTitle(R.string.gs_facebook_friends_list_title_empty);
            baseList.add(noFriendsRow);
            return;
        }

        if (!online.isEmpty()) {
            addTitle(ListRowType.ONLINE_FRIEND, R.string.gs_facebook_friends_list_title_online);
            for (Friend friend : online) {
                baseList.add(new OnlineFriendListRow(friend));
            }
        }
        if (!offline.isEmpty()) {
            addTitle(ListRowType.OFFLINE_FRIEND, R.string.gs_facebook_friends_list_title_offline);
            for (Friend friend : offline) {
                baseList.add(new OfflineFriendListRow(friend));
            }
        }
        if (!invitable.isEmpty()) {
            addTitle(ListRowType.INVITABLE_FRIEND, R.string.gs_facebook_friends_list_title_invitees);
            for (Friend friend : invitable) {
                baseList.add(new InvitableFriendListRow(friend));
            }
        }
    }

    public List<BaseListRow> getBaseList() {
        return baseList;
    }

    /**
     * Every section but the first is set apart by a top margin.
     */
    private void addTitle(ListRowType titleType, int title) {
        TitleListRow titleRow = new TitleListRow();
        titleRow.setTitle(title);
        titleRow.setTitleType(titleType);
        // Only the first title has no rows above it.
        titleRow.setMarginTop(!baseList.isEmpty());
        baseList.add(titleRow);
    }
}
