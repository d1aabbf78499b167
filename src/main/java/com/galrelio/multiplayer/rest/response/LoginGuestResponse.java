package com.galrelio.multiplayer.rest.response;

/**
 * Guest login response: a login response that also carries the guest id to send on the next
 * guest login.
 */
public class LoginGuestResponse extends LoginResponse {

	private long guestId;

	public long getGuestId() {
		return guestId;
	}

	@Override
	public String toString() {
		return "LoginGuestResponse [guestId=" + guestId + ", success=" + isSuccess() + ", idUser=" + getIdUser() + "]";
	}
}
