package com.lormeren.onlineservice.model;

import java.io.Serializable;

/**
 * One key/value entry of a push payload, e.g. key "ticket" with the match ticket.
 */
public class PayloadItem implements Serializable {

  /**
   * Fixed serialization version; keep it while the two fields stay the same.
   */
  private static final long serialVersionUID = 1L;

  private String key;
  private String value;

  public PayloadItem(String key, String value) {
    this.key = key;
    this.value = value;
  }

  public String getKey() {
    return key;
  }

  public String getValue() {
    return value;
  }
}
