package com.lormeren.smartfoxsocial.model;

import android.text.TextUtils;

/**
 * Settings of a SmartFox connection: where to connect, how to log in (zone, user, token) and what
 * the login reports about the client.
 */
public class SmartFoxConfig {

    private String serverHost;
    private int serverPort;
    private String zone;
    private String login;
    private String password;
    private String gameName;
    private String authToken;
    private String platform;
    private String versionName;
    private String deviceType;
    private String ticket;

    /**
     * Every field starts null or 0, so isValidConfig is false until the required ones are set.
     */
    public SmartFoxConfig() {
    }

    public String getServerHost() {
        return serverHost;
    }

    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    }

    public int getServerPort() {
        return serverPort;
    }

    /**
     * Must be 1 to 65535 to pass isValidConfig.
     */
    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getLogin() {
        return login;
    }

    /**
     * Part of getUserName, so changing it changes the id the server uses for this player.
     */
    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    /**
     * An empty password passes isValidConfig, but a null one does not.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getAuthToken() {
        return authToken;
    }

    /**
     * isValidConfig requires it to be non-empty. Like the password, it is kept out of toString.
     */
    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getPlatform() {
        return platform;
    }

    /**
     * Part of getUserName too, after the dot.
     */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * isValidConfig does not check versionName or deviceType, so either may be null.
     */
    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * isValidConfig does not require the ticket. toString prints it.
     */
    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    /**
     * The SmartFox user name is the login followed by the platform, e.g. "42" on "GALRELIO" logs in
     * as "42.GALRELIO", the id the server uses for this player in its commands.
     */
    public String getUserName() {
        // A null login or platform yields "null" inside the name. isValidConfig rejects both.
        return login + "." + platform;
    }

    /**
     * A login needs a host and port to reach, the zone, the user name parts, a password (may be
     * empty), the auth token and the game name.
     */
    protected boolean isValidConfig() {
        // Port 0 is excluded because it is the unset default. 65535 is the highest TCP port.
        return !TextUtils.isEmpty(serverHost)
                && serverPort > 0 && serverPort <= 65535
                && !TextUtils.isEmpty(zone)
                && !TextUtils.isEmpty(login)
                && !TextUtils.isEmpty(platform)
                && password != null
                && !TextUtils.isEmpty(authToken)
                && !TextUtils.isEmpty(gameName);
    }

    /**
     * The token and password are left out.
     */
    @Override
    public String toString() {
        return "SmartFoxConfig{" +
                "serverHost='" + serverHost + '\'' +
                ", serverPort=" + serverPort +
                ", zone='" + zone + '\'' +
                ", login='" + login + '\'' +
                ", gameName='" + gameName + '\'' +
                ", platform='" + platform + '\'' +
                ", versionName='" + versionName + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", ticket='" + ticket + '\'' +
                '}';
    }
}
