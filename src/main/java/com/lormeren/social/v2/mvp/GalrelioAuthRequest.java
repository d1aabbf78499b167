package com.lormeren.social.v2.mvp;

/**
 * The tokens a ticket lobby REST call authenticates with: the game auth token for the games info
 * call, the web auth token for the share URL call.
 */
public class GalrelioAuthRequest {

    /**
     * Both tokens start null. Each call reads only the token it needs, so the other may stay
     * unset.
     */
    private String authToken;
    private String webAuthToken;

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getWebAuthToken() {
        return webAuthToken;
    }

    public void setWebAuthToken(String webAuthToken) {
        this.webAuthToken = webAuthToken;
    }
}
