/*
 * Carries the url from an invite-to-play response. No method of this class assigns url.
 */
package com.lormeren.social.v2.mvp.model.pojo;

public class InviteToPlayResponse {

	private String url;

	public InviteToPlayResponse() {
	}

	public String getUrl() {
		return url;
	}
}
