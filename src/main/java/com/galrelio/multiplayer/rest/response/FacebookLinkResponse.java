/*
 * Login response that adds the active user's avatar URL and screen name. It inherits every login
 * field and adds only these two plain getter/setter pairs.
 */
package com.galrelio.multiplayer.rest.response;

public class FacebookLinkResponse extends LoginResponse {
	
    
    private String avatarUrlOfActiveUser;
    private String screenNameOfActiveUser;
    
    public final String getAvatarUrlOfActiveUser() {
		return avatarUrlOfActiveUser;
	}

	public final void setAvatarUrlOfActiveUser(String avatarUrlOfActiveUser) {
		this.avatarUrlOfActiveUser = avatarUrlOfActiveUser;
	}

	public final String getScreenNameOfActiveUser() {
		return screenNameOfActiveUser;
	}

	public final void setScreenNameOfActiveUser(String screenNameOfActiveUser) {
		this.screenNameOfActiveUser = screenNameOfActiveUser;
	}

    
}
