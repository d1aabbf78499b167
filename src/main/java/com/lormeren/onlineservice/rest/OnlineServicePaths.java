/*
 * Relative endpoint paths, each ending in an empty token query parameter, so the base URL goes
 * before and the access token is appended after.
 */
package com.lormeren.onlineservice.rest;

public class OnlineServicePaths {

  public static final String PATH_INSTALL_BROADCAST =
      "/galrelio-client-service/mobile/push/installbroadcast?token=";

  public static final String PATH_FRIENDS_WITHOUT_PUSH_TOKEN =
      "/galrelio-client-service/mobile/push/friends?token=";

  public static final String PATH_CHALLENGE_OFFLINE_FRIEND =
      "/galrelio-client-service/mobile/push/challenge/match/ticket?token=";
}
