package com.lormeren.spiad.http;

/**
 * GET request. No body is written because only POST and PUT write one.
 */
public class Fetcher extends Request {
	public Fetcher(String appName, String appVersion) {
		this.appName = appName;
		this.appVersion = appVersion;
	}
	
	public Fetcher() {
		super();
	}
	
	/**
	 * Request a normal URL
	 * @param url The URL to request
	 * @param listener A listener with the callbacks to receive the response from the request
	 */
	public void fetch(String url, RequestListener listener) {
		// This logs the full URL, including any query parameters.
		System.out.println("Fetcher fetching URL: " + url);
		this.startRequest(url, null, listener);
	}

	@Override
	protected String getHttpMethod() {
		return "GET";
	}
}
