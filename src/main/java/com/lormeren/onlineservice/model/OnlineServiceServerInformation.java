package com.lormeren.onlineservice.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All the relevant info of the game server.
 */
public class OnlineServiceServerInformation {

  /**
   * hall/store; hall or store informations.
   */
  private String hostname;

  /**
   * The server port.
   */
  private int port;

  /**
   * The server generation.
   */
  private int generation;

  /**
   * Leaves hostname null and port and generation 0.
   */
  public OnlineServiceServerInformation() {
  }

  /**
   * Instantiates a new server information.
   *
   * @param hostname the hostname
   * @param port the port
   * @param generation the generation
   */
  public OnlineServiceServerInformation(String hostname, int port, int generation) {
    this.hostname = hostname;
    this.port = port;
    this.generation = generation;
  }

  /**
   * Instantiates a new server information.
   *
   * @param serverInformation the server information
   */
  protected OnlineServiceServerInformation(Protocol.ServerInformation serverInformation) {
    this.hostname = serverInformation.getHostName();
    this.generation = serverInformation.getGeneration();
    // Same three fields as the other constructor, read from the protobuf message.
    this.port = serverInformation.getPort();
  }

  /**
   * Gets the server/hall name, that contains the match.
   *
   * @return the hostname
   */
  public String getHostname() {
    return hostname;
  }

  /**
   * Sets the server/hall name, that contains the match.
   *
   * @param hostname the hostname to set.
   */
  public void setHostname(String hostname) {
    this.hostname = hostname;
  }

  /**
   * Gets the server port.
   *
   * @return the port
   */
  public int getPort() {
    return this.port;
  }

  /**
   * Sets the server port.
   *
   * @param port the port to set
   */
  public void setPort(int port) {
    this.port = port;
  }


  /**
   * Gets the server generation.
   *
   * @return the generation
   */
  public int getGeneration() {
    return generation;
  }

  /**
   * Sets the server generation.
   *
   * @param generation the generation
   */
  public void setGeneration(int generation) {
    this.generation = generation;
  }

  /**
   * Port is not written; only hostname and generation go into the JSON. A null hostname makes the
   * key absent.
   */
  public JSONObject toJson() throws JSONException {
    return new JSONObject()
        .put("hostname", hostname)
        .put("generation", generation);
  }

}
