/*
 * Contract for loading game info by ticket and auth request, with results delivered through the
 * two send methods rather than return values.
 */
package com.lormeren.social.v2.mvp.dataaccess.ticket_lobby;

import com.lormeren.mvp.event.pojo.ErrorData;
import com.lormeren.social.temp.GamesInfoResponseData;
import com.lormeren.social.v2.mvp.GalrelioAuthRequest;

public interface IGameInfoDataAccess {

    void loadGameInfo(String ticket, GalrelioAuthRequest galrelioAuthRequest);
    void sendOnLoadGameInfoSuccessEvent(GamesInfoResponseData gamesInfoResponseData);
    void sendOnLoadGameInfoErrorEvent(ErrorData errorData);

}
