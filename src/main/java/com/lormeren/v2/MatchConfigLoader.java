/*
 * Builds a fresh MatchConfig for joining a match from outside the menu flow. It fills the config
 * from cached user credentials, the device advertising id and a GameDetails object whose labels
 * map links each of three BuracoType constant names to its display name.
 */
package com.lormeren.v2;

import android.content.Context;

import com.lormeren.buraco.model.BuracoType;
import com.lormeren.social.v2.mvp.model.pojo.GameDetails;
import com.lormeren.social.v2.mvp.model.pojo.MatchConfig;
import com.galrelio.player.CachedUserCredentials;
import com.galrelio.util.DeviceInfoHelper;

import java.util.HashMap;

public class MatchConfigLoader {

    public static MatchConfig getPreLoadedMatchConfig(Context context) {
        CachedUserCredentials credentials = new CachedUserCredentials(context);
        String webAuthToken = credentials.getWebAuthToken();
        String userAuthToken = credentials.getAuthToken();
        String galrelioPlayerId = credentials.getGalrelioUserId();
        MatchConfig matchConfig = new MatchConfig();
        matchConfig.setUserAuthToken(userAuthToken);
        matchConfig.setWebAuthToken(webAuthToken);
        matchConfig.setGalrelioPlayerId(galrelioPlayerId);
        matchConfig.setDeviceId(DeviceInfoHelper.getAdvertisementId());
        // Keys are enum constant names such as "BURACO_FECHADO", and values come from
        // BuracoType.getName. TicketLobbyActivity.onCreate overwrites this map with one built the
        // same way, so both places need updating if a type is added.
        HashMap<String, String> labelsMap = new HashMap<>();
        labelsMap.put(BuracoType.BURACO.name(), BuracoType.getName(BuracoType.BURACO));
        labelsMap.put(BuracoType.BURACO_FECHADO.name(), BuracoType.getName(BuracoType.BURACO_FECHADO));
        labelsMap.put(BuracoType.BURACO_FECHADO_STBL.name(), BuracoType.getName(BuracoType.BURACO_FECHADO_STBL));

        // GameDetails has to be present, because TicketLobbyActivity calls
        // getGameDetails().setGameTypeLabelsMap on the received config without a null check.
        GameDetails gameDetails = new GameDetails();
        gameDetails.setGameTypeLabelsMap(labelsMap);
        matchConfig.setGameDetails(gameDetails);
        return matchConfig;
    }

}
