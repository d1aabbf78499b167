/*
 * Callback that receives a request's success flag and its response text.
 */
package com.lormeren.social.temp;

public interface IRestResponse {
	void onReceive(boolean success, String response);
}
