/*
 * Contract for the ticket lobby's in-memory state and invite links: game details, the owner or
 * guest user, and share URLs per channel. loadInviteToPlayUrl has no return value and reports
 * through the two send methods, and getShareUrl reads URLs stored by earlier successful loads.
 */
package com.lormeren.social.v2.mvp.dataaccess.ticket_lobby;

import com.lormeren.mvp.event.pojo.ErrorData;
import com.lormeren.social.v2.mvp.GalrelioAuthRequest;
import com.lormeren.social.v2.mvp.ShareChannel;
import com.lormeren.social.v2.mvp.model.pojo.GameDetails;
import com.lormeren.social.v2.mvp.model.pojo.GuestUser;
import com.lormeren.social.v2.mvp.model.pojo.InviteToPlayBody;
import com.lormeren.social.v2.mvp.model.pojo.InviteToPlayResponse;
import com.lormeren.social.v2.mvp.model.pojo.OwnerUser;

public interface ITicketLobbyDataAccess {

    void saveGameDetails(GameDetails gameDetails);
    GameDetails getGameDetails();

    void loadInviteToPlayUrl(final GalrelioAuthRequest galrelioAuthRequest,
                             InviteToPlayBody inviteToPlayBody);
    void sendOnLoadInviteToPlayUrlEvent(InviteToPlayResponse inviteToPlayResponse, String shareChannel);
    void sendOnLoadGameInfoErrorEvent(ErrorData errorData);
    String getShareUrl(ShareChannel shareChannel);

    void saveOwnerUser(OwnerUser ownerUser);
    void saveGuestUser(GuestUser guestUser);
    OwnerUser loadOwnerUser();
    GuestUser loadGuestUser();
    /**
     * The implementation answers from whether an owner user has been saved, not from the guest
     * user.
     */
    boolean isOwnerUser();

}
