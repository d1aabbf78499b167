package com.lormeren.onlineservice.model;

/**
 * The status of a friend.
 */
public enum OnlineServiceFriendStatus {
  ONLINE,
  BUSY,
  OFFLINE;

  /**
   * AVAILABLE becomes ONLINE and INVISIBLE becomes OFFLINE, so invisible friends look the same as
   * absent ones.
   */
  protected static OnlineServiceFriendStatus valueOf(Protocol.Status status) {
    switch (status) {
      case AVAILABLE:
        return ONLINE;
      case INVISIBLE:
        return OFFLINE;
      case BUSY:
        return BUSY;
      default:
        // Unknown statuses are treated as offline.
        return OFFLINE;
    }
  }
}
