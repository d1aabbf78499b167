package com.lormeren.onlineservice.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Game specific location of a friend: game, room, seat and the server hosting the match.
 */
public class OnlineServiceGameInfo {

  /**
   * Game specific information.
   */
  private String game;

  /**
   * Game specific information.
   */
  private String roomName;

  /**
   * Game specific information.
   */
  private int seatPosition = -1;

  /**
   * Game specific information.
   */
  private OnlineServiceServerInformation onlineServiceServerInformation;


  public OnlineServiceGameInfo() {
    // Default instances carry an empty server information object rather than null.
    this.onlineServiceServerInformation = new OnlineServiceServerInformation();
  }

  /**
   * Instantiates a new game info from the protobuf GameInfo.
   *
   * @param gameInfo the game info
   */
  public OnlineServiceGameInfo(Protocol.GameInfo gameInfo) {
    game = gameInfo.getGame();
    roomName = gameInfo.getRoomName();

    // The default of -1 stays when the protobuf has no seat, keeping "no seat" distinct from seat
    // 0.
    if (gameInfo.hasSeatPosition()) { // Optional
      this.seatPosition = gameInfo.getSeatPosition();
    }

    // Without server information this field stays null, unlike the no-argument constructor, so
    // callers must check for null.
    if (gameInfo.hasServerInformation()) { // Optional
      this.onlineServiceServerInformation =
          new OnlineServiceServerInformation(gameInfo.getServerInformation());
    }
  }

  /**
   * Retrieves the server(hall) that contains the match.
   *
   * @return the onlineServiceServerInformation
   */
  public OnlineServiceServerInformation getOnlineServiceServerInformation() {
    return onlineServiceServerInformation;
  }

  /**
   * Gets the game(name) that contains the room.
   *
   * @return the game
   */
  public String getGame() {
    return game;
  }

  /**
   * Sets the game(name) what contains the room the user is in.
   *
   * @param game the game (String), specific to the game.
   */
  public void setGame(String game) {
    this.game = game;
  }


  /**
   * Gets the room where the match is happening.
   *
   * @return the roomName
   */
  public String getRoomName() {
    return roomName;
  }

  /**
   * Sets the room name(specific to such game) where the match is happening.
   *
   * @param roomName the roomName to set
   */
  public void setRoomName(String roomName) {
    this.roomName = roomName;
  }

  /**
   * Gets the seat position on the table.
   *
   * @return the seatPosition
   */
  public int getSeatPosition() {
    return seatPosition;
  }

  /**
   * Sets the seat position on the table.
   *
   * @param seatPosition the seatPosition to set
   */
  public void setSeatPosition(int seatPosition) {
    this.seatPosition = seatPosition;
  }

  @Override
  public String toString() {
    JSONObject object = new JSONObject();
    try {
      object.put("game", game);
      object.put("roomName", roomName);
      // Keys for unset seat or missing server are left out entirely instead of written as
      // sentinels.
      if (seatPosition != -1) {
        object.put("seatPosition", seatPosition);
      }
      if (onlineServiceServerInformation != null) {
        object.put("serverInformation", onlineServiceServerInformation.toJson());
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return object.toString();
  }

}
