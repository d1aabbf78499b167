package com.lormeren.onlineservice.model;

/**
 * What the online service authenticates with: the user's auth token, the Facebook access token
 * (empty when there is none, never null) and the application's name and version.
 */
public class OnlineServiceAuthData {

  private String userAuthToken;
  private String facebookAccessToken;
  private String appName;
  private String appVersion;

  public OnlineServiceAuthData(String userAuthToken, String facebookAccessToken, String appName, String appVersion) {
    // The other values are kept as given, null included.
    this.userAuthToken = userAuthToken;
    // Null becomes an empty string, so callers can send or compare the token without a null check.
    this.facebookAccessToken = facebookAccessToken != null ? facebookAccessToken : "";
    this.appName = appName;
    this.appVersion = appVersion;
  }

  public String getUserAuthToken() {
    return userAuthToken;
  }

  public String getFacebookAccessToken() {
    return facebookAccessToken;
  }

  public String getAppName() {
    return appName;
  }

  public String getAppVersion() {
    return appVersion;
  }
}
