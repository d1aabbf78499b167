/*
 * Keeps the lobby's in-memory state (owner or guest user, game details, share URLs by channel) and
 * fetches invite-to-play URLs from the host named by the ticketlobby_url_shortener_host resource.
 * loadInviteToPlayUrl enqueues the request through RetrofitFacade; on success the callback reads
 * the share channel back out of the sent request body, caches the URL under that channel and posts
 * OnLoadInviteToPlayUrlSuccessEvent. HTTP, transport and empty-URL failures post
 * OnLoadInviteToPlayUrlErrorEvent through sendOnLoadGameInfoErrorEvent. getShareUrl returns only
 * URLs cached by earlier successful loads.
 */
package com.lormeren.social.v2.mvp.dataaccess.ticket_lobby;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lormeren.mvp.bus.BusProvider;
import com.lormeren.mvp.event.pojo.ErrorData;
import com.lormeren.social.R;
import com.lormeren.social.android.AndroidUtil;
import com.lormeren.social.v2.mvp.GalrelioAuthRequest;
import com.lormeren.social.v2.mvp.ShareChannel;
import com.lormeren.social.v2.mvp.dataaccess.http.RetrofitFacade;
import com.lormeren.social.v2.mvp.event.ticket_lobby.OnLoadInviteToPlayUrlErrorEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.OnLoadInviteToPlayUrlSuccessEvent;
import com.lormeren.social.v2.mvp.model.pojo.GameDetails;
import com.lormeren.social.v2.mvp.model.pojo.GuestUser;
import com.lormeren.social.v2.mvp.model.pojo.InviteToPlayBody;
import com.lormeren.social.v2.mvp.model.pojo.InviteToPlayResponse;
import com.lormeren.social.v2.mvp.model.pojo.OwnerUser;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TicketLobbyDataAccess implements ITicketLobbyDataAccess {

    public static final String TAG = "TicketLobbyDataAccess";

    private Context context;
    private OwnerUser ownerUser;
    private GuestUser guestUser;
    private GameDetails gameDetails;
    private RetrofitFacade retrofitFacade;
    /**
     * Keys are the shareChannel strings taken from request bodies, while getShareUrl looks up by
     * ShareChannel.toString(), so the two forms must match; a later load for the same channel
     * overwrites the earlier URL.
     */
    private Map<String, String> mapShareUrls = new HashMap<>();

    /**
     * Builds its own RetrofitFacade with this class's host, separate from the one used for game
     * info.
     */
    public TicketLobbyDataAccess(Context context) {
        this.context = context;
        String appName = AndroidUtil.getAppName(context);
        String appVersion = String.valueOf(AndroidUtil.getAppVersion(context));
        retrofitFacade = new RetrofitFacade(getBaseUrl(), appName, appVersion);
    }

    /**
     * getBaseUrl reads a resource through context, so it runs only after context is set; an empty
     * value throws IllegalArgumentException and construction fails.
     */
    private String getBaseUrl() {
        String resourceId = context.getString(R.string.ticketlobby_url_shortener_host);
        if(TextUtils.isEmpty(resourceId)) {
            throw new IllegalArgumentException("The resource 'ticketlobby_url_shortener_host' cannot be null..");
        }
        return resourceId;
    }

    @Override
    public void saveOwnerUser(OwnerUser ownerUser) {
        this.ownerUser = ownerUser;
    }

    @Override
    public OwnerUser loadOwnerUser() {
        return ownerUser;
    }

    @Override
    public void saveGuestUser(GuestUser guestUser) {
        this.guestUser = guestUser;
    }

    @Override
    public GuestUser loadGuestUser() {
        return this.guestUser;
    }

    @Override
    public boolean isOwnerUser() {
        // Owner status depends only on whether saveOwnerUser stored a non-null user; a saved guest
        // does not change it.
        return this.ownerUser != null;
    }

    @Override
    public void loadInviteToPlayUrl(final GalrelioAuthRequest galrelioAuthRequest,
                                    InviteToPlayBody inviteToPlayBody) {

        // The callback keeps no reference to inviteToPlayBody; it recovers the channel from the
        // raw request instead, so the channel comes from the request that produced this response.
        retrofitFacade.loadInviteToPlayUrl(galrelioAuthRequest, inviteToPlayBody, new Callback<InviteToPlayResponse>() {
            @Override
            public void onResponse(Call<InviteToPlayResponse> call,
                                   Response<InviteToPlayResponse> response) {
                handleResponse(response);
            }
            @Override
            public void onFailure(Call<InviteToPlayResponse> call, Throwable t) {
                // Transport failures use code -1, which no HTTP status uses, together with the
                // exception's message.
                ErrorData errorData = new ErrorData(-1, t.getMessage());
                sendOnLoadGameInfoErrorEvent(errorData);
            }
            private void handleResponse(Response<InviteToPlayResponse> response) {
                if(isSuccessResponse(response)) {
                    handleInviteToPlayResponseData(response);
                } else {
                    // A non-2xx response carries its HTTP status and reason phrase into the error
                    // event.
                    ErrorData errorData = new ErrorData(response.code(), response.message());
                    sendOnLoadGameInfoErrorEvent(errorData);
                }
            }
            private void handleInviteToPlayResponseData(Response<InviteToPlayResponse> response) {
                InviteToPlayResponse responseData = response.body();
                if(responseData != null) {
                    // A body counts as success only when its url is non-empty; otherwise a fixed
                    // 500 error is posted.
                    if(isSuccessInviteToPlayResponse(responseData)) {
                        try {
                            // If reading the request body throws IOException, the failure is only
                            // logged and no event is posted, so listeners hear nothing for that
                            // request.
                            InviteToPlayBody inviteToPlayBodyRequest = getInviteToPlayBodyRequest(response);
                            sendOnLoadInviteToPlayUrlEvent(responseData, inviteToPlayBodyRequest.getShareChannel());
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.e(TAG, "Error trying to parse request's InviteToPlayBody.", e);
                        }
                    } else {
                        ErrorData errorData = new ErrorData(500, "Generic Error!");
                        sendOnLoadGameInfoErrorEvent(errorData);
                    }
                } else {
                    // A null body is reported as an error event carrying this exception's message.
                    RuntimeException exception = new RuntimeException("Error when trying to load TicketLobbyDataAccess.InviteToPlayUrl()." +
                            " InviteToPlayResponse == null after success.");
                    sendOnLoadGameInfoErrorEvent(new ErrorData(exception.getMessage()));
                }
            }
            // Re-reads the sent request body to find out which share channel the URL belongs to
            private InviteToPlayBody getInviteToPlayBodyRequest(Response<InviteToPlayResponse> response) throws IOException {
                // Takes the body from the raw OkHttp response's request, which is the JSON the
                // Gson converter produced for inviteToPlayBody, and parses it into a new object.
                String requestBody = RetrofitFacade.bodyToString(response.raw().request().body());
                Gson gson = new Gson();
                return gson.fromJson(requestBody, InviteToPlayBody.class);
            }
            private boolean isSuccessResponse(Response<InviteToPlayResponse> response) {
                return response != null && response.isSuccessful();
            }
            private boolean isSuccessInviteToPlayResponse(InviteToPlayResponse responseData) {
                // TextUtils.isEmpty treats both null and "" as empty, so a body without a url
                // fails this check.
                return !TextUtils.isEmpty(responseData.getUrl());
            }
        });
    }

    @Override
    public void sendOnLoadInviteToPlayUrlEvent(InviteToPlayResponse inviteToPlayResponse, String shareChannel) {
        // Caches before posting, so a listener that calls getShareUrl after receiving the event
        // finds the new URL.
        mapShareUrls.put(shareChannel, inviteToPlayResponse.getUrl());
        // ShareChannel.valueOf throws IllegalArgumentException for a string that names no
        // constant, and NullPointerException for null; either happens after the URL has been
        // cached.
        OnLoadInviteToPlayUrlSuccessEvent event =
                new OnLoadInviteToPlayUrlSuccessEvent(inviteToPlayResponse.getUrl(),
                        ShareChannel.valueOf(shareChannel));
        BusProvider.getInstance().post(event);
    }

    @Override
    public void sendOnLoadGameInfoErrorEvent(ErrorData errorData) {
        OnLoadInviteToPlayUrlErrorEvent errorEvent = new OnLoadInviteToPlayUrlErrorEvent(errorData);
        BusProvider.getInstance().post(errorEvent);
    }

    @Override
    public String getShareUrl(ShareChannel shareChannel) {
        // Returns null for a channel that has never loaded a URL, and a null shareChannel throws
        // because toString is called on it.
        return mapShareUrls.get(shareChannel.toString());
    }

    @Override
    public void saveGameDetails(GameDetails gameDetails) {
        // The first call stores the given object itself; later calls copy only game type and
        // number of players into it, so the first object stays the one returned and any other
        // fields on later objects are dropped.
        if (this.gameDetails == null) {
            this.gameDetails = gameDetails;
        } else {
            this.gameDetails.setGameType(gameDetails.getGameType());
            this.gameDetails.setNumberOfPlayers(gameDetails.getNumberOfPlayers());
        }
    }

    @Override
    public GameDetails getGameDetails() {
        return this.gameDetails;
    }

}
