package com.galrelio.buraco.match;

import java.io.Serializable;

/**
 * How to connect again to a match in progress: the game server and the login sent there. Saved to
 * a file when a match starts, so the match can be resumed after the app restarts.
 */
public class MatchConnectionData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String login;
    private String password;
    private String gameName;
    private String authToken;
    private String platform;
    private String host;
    private int port;

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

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

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
