package com.lormeren.onlineservice.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a friend from the Online Service perspective.
 */
public class OnlineServiceFriend {

  /**
   * The user's facebook id.
   */
  private String facebookId;

  /**
   * The online service user id.
   */
  private long userId;

  /**
   * The channel id used for communication with such user.
   */
  private int channelId;

  /**
   * The status of the friend. Possible values are: ONLINE, BUSY or OFFLINE.
   */
  private OnlineServiceFriendStatus status;

  /**
   * The customized game specific information.
   */
  private OnlineServiceGameInfo gameInfo;

  /**
   * Instantiates a new Online service friend.
   */
  public OnlineServiceFriend() {
    // Starts with empty game info so getGameInfo() is non-null for a friend built without protobuf
    // data.
    gameInfo = new OnlineServiceGameInfo();
  }

  /**
   * Instantiates a new Online service friend.
   *
   * @param userInfo the protobuf UserInfo, which will be used to build the instance.
   */
  protected OnlineServiceFriend(Protocol.UserInfo userInfo) {
    this.channelId = userInfo.getChannelId();
    this.userId = userInfo.getUserId();
    this.facebookId = userInfo.getFacebookId();
    // Maps protocol statuses onto ONLINE, BUSY or OFFLINE; an invisible user reads as OFFLINE.
    this.status = OnlineServiceFriendStatus.valueOf(userInfo.getStatus());
    // Optional seat and server fields of the protobuf game info are handled by that constructor.
    gameInfo = new OnlineServiceGameInfo(userInfo.getGameInfo());
  }

  /**
   * Sets the channel id used for communication with such friend.
   *
   * @param channelId the new channel id.
   */
  public void setChannelId(int channelId) {
    this.channelId = channelId;
  }

  /**
   * Gets the channel id used for communication with such user.
   *
   * @return the channel id.
   */
  public int getChannelId() {
    return channelId;
  }

  /**
   * Gets the online service user id.
   *
   * @return the user id.
   */
  public long getUserId() {
    return userId;
  }

  /**
   * Gets the user's facebook id.
   *
   * @return the facebook id.
   */
  public String getFacebookId() {
    return facebookId;
  }

  /**
   * Gets the status of the friend. Possible values are: ONLINE, BUSY or OFFLINE.
   *
   * @return the status.
   */
  public OnlineServiceFriendStatus getStatus() {
    return status;
  }

  /**
   * Sets the status of the friend. Possible values are: ONLINE, BUSY or OFFLINE.
   *
   * @param status the status.
   */
  protected void setStatus(OnlineServiceFriendStatus status) {
    this.status = status;
  }

  /**
   * Gets the customized game specific information.
   *
   * @return the game info.
   */
  public OnlineServiceGameInfo getGameInfo() {
    return gameInfo;
  }

  /**
   * Sets the customized game specific information.
   *
   * @param gameInfo the game info.
   */
  public void setGameInfo(OnlineServiceGameInfo gameInfo) {
    this.gameInfo = gameInfo;
  }

  @Override
  public String toString() {
    // Game info is left out of this JSON; only ids and status are written.
    JSONObject object = new JSONObject();
    try {
      object.put("channelId", channelId);
      object.put("userId", userId);
      object.put("facebookId", facebookId);
      // The enum is stored as an object, so the output shows its name.
      object.put("status", status);
    } catch (JSONException e) {
      // A JSON error is only printed; whatever fields were put before it are still returned.
      e.printStackTrace();
    }
    return object.toString();
  }

}
