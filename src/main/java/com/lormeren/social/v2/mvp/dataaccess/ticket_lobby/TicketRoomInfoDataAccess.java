/*
 * Loads the friend-room configuration for a ticket over REST and reports every result on the
 * shared event bus instead of returning it. The constructor builds one RetrofitFacade from a host
 * string resource plus the app's name and version, and every load reuses it. loadTicketRoomInfo
 * starts an asynchronous call whose callback posts a success event with the body, or an error
 * event. Error events are built from the HTTP status and message, from a fixed text when a success
 * has no body, or from the throwable's message when the call fails outright. Error bodies naming
 * an invalid auth access token are reported as status 401.
 */
package com.lormeren.social.v2.mvp.dataaccess.ticket_lobby;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lormeren.mvp.bus.BusProvider;
import com.lormeren.mvp.event.pojo.ErrorData;
import com.lormeren.smartfoxsocial.rest.RetrofitFacade;
import com.lormeren.smartfoxsocial.rest.model.FriendRoomConfig;
import com.lormeren.social.R;
import com.lormeren.social.android.AndroidUtil;
import com.lormeren.social.v2.mvp.event.ticket_lobby.OnLoadTicketRoomInfoErrorEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.OnLoadTicketRoomInfoSuccessEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TicketRoomInfoDataAccess implements ITicketRoomInfoDataAccess {

	private static final String TAG = "TicketRoomInfoDA";

	private RetrofitFacade smartFoxRetrofitFacade;
	private Context context;
	
	public TicketRoomInfoDataAccess(Context context) {
		// Must be set before getBaseUrl runs at the end of the constructor, since that method
		// reads this field.
		this.context = context;
		String appCode = AndroidUtil.getAppName(context);
		String appVersion = String.valueOf(AndroidUtil.getAppVersion(context));

		smartFoxRetrofitFacade = new RetrofitFacade(getBaseUrl(), appCode, appVersion);
	}

	/**
	 * An empty resource throws IllegalArgumentException, so construction fails instead of building
	 * a facade with no host.
	 */
	private String getBaseUrl(){
		String baseUrl = context.getString(R.string.ticketlobby_url_shortener_host);
		if(TextUtils.isEmpty(baseUrl)) {
			throw new IllegalArgumentException("The resource 'ticketlobby_url_shortener_host' cannot be null..");
		}
		return baseUrl;
	}

	@Override
	public void loadTicketRoomInfo(final String ticket, String accessToken) {
		// The facade takes the token first and the ticket second, the reverse of this method's
		// parameters.
		smartFoxRetrofitFacade.loadFriendRoomConfig(accessToken, ticket, new Callback<FriendRoomConfig>() {
			@Override
			public void onResponse(Call<FriendRoomConfig> call, Response<FriendRoomConfig> response) {
				// Retrofit treats only 2xx codes as successful; everything else goes to the error
				// branch.
				boolean isSuccessful = response.isSuccessful();
				if(isSuccessful) {
					FriendRoomConfig friendRoomConfig = response.body();
					// A successful response with a null body posts an error event carrying the
					// exception's message.
					if(friendRoomConfig != null) {
						sendOnLoadTicketRoomInfoSuccessEvent(friendRoomConfig);
					} else {
						RuntimeException runtimeException = new RuntimeException("Error when trying to load TicketRoomInfoDataAccess.loadTicketRoomInfoResponse(). FriendRoomConfig == null after success.");
						sendOnLoadTicketRoomInfoErrorEvent(new OnLoadTicketRoomInfoErrorEvent(new ErrorData(runtimeException.getMessage())));
					}
				} else {
					ErrorData errorData;
					OnLoadTicketRoomInfoErrorEvent onLoadTicketRoomInfoErrorEvent;
					int httpStatus = 0;
					httpStatus = getCorrectResponseCode(response);
					// Pairs the possibly rewritten status with the server's reason phrase, not
					// with the body text.
					errorData = new ErrorData(httpStatus, response.message());
					onLoadTicketRoomInfoErrorEvent = new OnLoadTicketRoomInfoErrorEvent(errorData);

					sendOnLoadTicketRoomInfoErrorEvent(onLoadTicketRoomInfoErrorEvent);
				}
			}


			// Reports an invalid auth token error body as HTTP 401, whatever status the server sent.
			private int getCorrectResponseCode(Response<FriendRoomConfig> response) {
				String bodyString = getBodyString(response);
				return getCorrectHttpStatus(response, bodyString);
			}

			private int getCorrectHttpStatus(Response<FriendRoomConfig> response, String bodyString) {
				// Both substrings must appear. For example, a 403 whose body holds "AuthException"
				// and "Invalid Auth access token." becomes 401, but a body with only
				// "AuthException" keeps 403.
				boolean invalidAuthAccessToken = bodyString.contains("AuthException") && bodyString.contains("Invalid Auth access token.");
				if(invalidAuthAccessToken) {
					return 401;
				} else {
					return response.code();
				}
			}

			// Reads the error body of a retrofit response into a String.
			private String getBodyString(Response<FriendRoomConfig> response) {
				StringBuilder sb = new StringBuilder();
				// Lines are joined with no separator, and if reading fails partway the text read
				// so far is still returned.
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.errorBody().byteStream()));
				String line;
				try {
					while((line = reader.readLine()) != null){
						sb.append(line);
					}
				} catch (IOException e) {
					Log.e(TAG, "Error trying to convert response error body into String.", e);
				}

				return sb.toString();
			}
	

			@Override
			public void onFailure(Call<FriendRoomConfig> call, Throwable t) {
				// Transport failures have no HTTP status, so only the message is passed; a
				// throwable without a message gives null here.
				ErrorData errorData = new ErrorData(t.getMessage());
				OnLoadTicketRoomInfoErrorEvent onLoadTicketRoomInfoErrorEvent = new OnLoadTicketRoomInfoErrorEvent(errorData);

				sendOnLoadTicketRoomInfoErrorEvent(onLoadTicketRoomInfoErrorEvent);
			}
		});
	}

	@Override
	public void sendOnLoadTicketRoomInfoSuccessEvent(FriendRoomConfig friendRoomConfig) {
		BusProvider.getInstance().post(new OnLoadTicketRoomInfoSuccessEvent(friendRoomConfig));
	}

	@Override
	public void sendOnLoadTicketRoomInfoErrorEvent(OnLoadTicketRoomInfoErrorEvent onLoadTicketRoomInfoErrorEvent) {
		BusProvider.getInstance().post(onLoadTicketRoomInfoErrorEvent);
	}
}
