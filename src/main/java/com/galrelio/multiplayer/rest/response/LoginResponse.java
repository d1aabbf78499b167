/*
 * Serializable data holder for a login result: auth and web tokens, user id, name, avatar path,
 * VIP flag and expiry, success flag with error code and message, and a flag for showing the store
 * on login. It has no logic; each member is a plain getter or setter. Most are final, so
 * subclasses such as the link response cannot override them.
 */
package com.galrelio.multiplayer.rest.response;

import java.io.Serializable;

public class LoginResponse implements Serializable {
	
	/**
	 * The lowercase suffix still makes this the long value 1.
	 */
	private static final long serialVersionUID = 1l;
	
	private String authToken;
	private String avatarPath;
	/**
	 * Stays 0 when the source never sets it.
	 */
	private int errorCode;
	private String idUser;
	/**
	 * Defaults to false, so a response that was never filled in reads as a failure.
	 */
	private boolean success;
	private String username;
	/**
	 * Kept as an unparsed string; this class does no date handling.
	 */
	private String vipUntilDate;
    private boolean vip;
	private String errorMessage;
	private String webAuthToken;
	private boolean showStoreOnLogin;
    
    public final String getAuthToken() {
        return authToken;
    }
    public final void setAuthToken(String authToken) {
    	this.authToken = authToken;
	}
    
    public String getWebAuthToken() {
		return webAuthToken;
	}
	public void setWebAuthToken(String webAuthToken) {
		this.webAuthToken = webAuthToken;
	}
	
	public final String getAvatarPath() {
		return avatarPath;
	}
	public final void setAvatarPath(final String avatarPath) {
		this.avatarPath = avatarPath;
	}
	
	public final int getErrorCode() {
		return errorCode;
	}
	public final void setErrorCode(final int errorCode) {
		this.errorCode = errorCode;
	}
	
	public final String getIdUser() {
		return idUser;
	}
	public final void setIdUser(final String idUser) {
		this.idUser = idUser;
	}
	
	public final boolean isSuccess() {
		return success;
	}

	public final void setSuccess(boolean success) {
		this.success = success;
	}

	public final String getUsername() {
		return username;
	}
	public final void setUsername(final String username) {
		this.username = username;
	}

	public final boolean isVip() {
		return vip;
	}
	public final void setVip(final boolean vip) {
		this.vip = vip;
	}
	
	public final String getErrorMessage() {
		return errorMessage;
	}
	public final void setErrorMessage(final String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	
	public String getVipUntilDate() {
		return vipUntilDate;
	}
	
	public void setVipUntilDate(String vipUntilDate) {
		this.vipUntilDate = vipUntilDate;
	}
	
	
	public boolean isShowStoreOnLogin() {
		return showStoreOnLogin;
	}
	
	public void setShowStoreOnLogin(boolean showStoreOnLogin) {
		this.showStoreOnLogin = showStoreOnLogin;
	}
}
