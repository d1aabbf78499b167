/*
 * Fetches game info for a ticket and turns each outcome into exactly one event on the shared bus:
 * OnLoadGameInfoSuccessEvent for a usable body, OnLoadGameInfoErrorEvent otherwise. loadGameInfo
 * hands an anonymous Callback to RetrofitFacade; onResponse checks the HTTP status, then whether a
 * body exists, then the body's own error code and success flag, building an ErrorData for each
 * kind of failure. Nothing is returned to the caller, so listeners must already be on the bus when
 * the request completes.
 */
package com.lormeren.social.v2.mvp.dataaccess.ticket_lobby;

import android.content.Context;
import android.text.TextUtils;

import com.lormeren.bug_tracker.CrashlyticsSender;
import com.lormeren.mvp.bus.BusProvider;
import com.lormeren.mvp.event.pojo.ErrorData;
import com.lormeren.social.R;
import com.lormeren.social.android.AndroidUtil;
import com.lormeren.social.temp.GamesInfoResponseData;
import com.lormeren.social.v2.mvp.GalrelioAuthRequest;
import com.lormeren.social.v2.mvp.dataaccess.http.RetrofitFacade;
import com.lormeren.social.v2.mvp.event.ticket_lobby.OnLoadGameInfoErrorEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.OnLoadGameInfoSuccessEvent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GameInfoDataAccess implements IGameInfoDataAccess {

    private Context context;
    private RetrofitFacade retrofitFacade;

    /**
     * Reads the app name and version for the User-Agent; getBaseUrl needs context, so the field
     * must be assigned before it runs.
     */
    public GameInfoDataAccess(Context context) {
        this.context = context;
        String appName = AndroidUtil.getAppName(context);
        String appVersion = String.valueOf(AndroidUtil.getAppVersion(context));
        retrofitFacade = new RetrofitFacade(getBaseUrl(), appName, appVersion);
    }

    /**
     * An empty resource value throws IllegalArgumentException, so construction fails rather than
     * building a client with no host.
     */
    private String getBaseUrl() {
        String resourceId = context.getString(R.string.ticketlobby_galrelio_site_service_host);
        if(TextUtils.isEmpty(resourceId)) {
            throw new IllegalArgumentException("The resource 'ticketlobby_galrelio_site_service_host' cannot be null..");
        }
        return resourceId;
    }

    @Override
    public void loadGameInfo(final String ticket,
                             final GalrelioAuthRequest galrelioAuthRequest) {

        // The helpers below live inside the anonymous Callback, so each request gets its own
        // instance and they share no state between requests.
        retrofitFacade.loadGameInfoData(ticket, galrelioAuthRequest, new Callback<GamesInfoResponseData>() {
            @Override
            public void onResponse(Call<GamesInfoResponseData> call, Response<GamesInfoResponseData> response) {
                handleResponse(response);
            }
            @Override
            public void onFailure(Call<GamesInfoResponseData> call, Throwable t) {
                // Transport failures, including a body that cannot be converted, become an
                // ErrorData built from the exception message alone.
                ErrorData errorData = new ErrorData(t.getMessage());
                sendOnLoadGameInfoErrorEvent(errorData);
            }
            private void handleResponse(Response<GamesInfoResponseData> response) {
                // A non-2xx status is reported with its HTTP code and reason phrase, for example
                // 404 and its message.
                if(isSuccessResponse(response)) {
                    GamesInfoResponseData gamesInfoResponseData = response.body();
                    // Logs the body's string form to the crash reporter first; String.valueOf
                    // writes "null" when the body is missing.
                    CrashlyticsSender.sendString("GAME_INFO_DATA_ACCESS_HANDLE_RESPONSE_BODY", String.valueOf(gamesInfoResponseData));
                    handleGamesInfoResponseData(gamesInfoResponseData);
                } else {
                    ErrorData errorData = new ErrorData(response.code(), response.message());
                    sendOnLoadGameInfoErrorEvent(errorData);
                }
            }
            // The null check must come first because both the success and authentication checks
            // dereference the body.
            private void handleGamesInfoResponseData(GamesInfoResponseData gamesInfoResponseData) {
                if(gamesInfoResponseData != null) {
                    if(isSuccessGameInfoResponse(gamesInfoResponseData)) {
                        sendOnLoadGameInfoSuccessEvent(gamesInfoResponseData);
                    } else {
                        // A body that reports failure defaults to code 500 with the server's
                        // message; for example errorCode 7 with success false stays 500.
                        ErrorData errorData = new ErrorData(500, gamesInfoResponseData.getErrorMessage());
                        // errorCode 10000 with success false is remapped to 401, separating an
                        // authentication problem from the generic 500 case.
                        if(isAuthenticationRequiredError(gamesInfoResponseData)) {
                            errorData.setErrorCode(401);
                        }
                        sendOnLoadGameInfoErrorEvent(errorData);
                    }
                } else {
                    // A null body is reported as an error event carrying this exception's message.
                    RuntimeException exception = new RuntimeException("Error when trying to load GameInfoDataAccess.loadGameInfo()." +
                            " GamesInfoResponseData == null after success.");
                    sendOnLoadGameInfoErrorEvent(new ErrorData(exception.getMessage()));
                }
            }
            private boolean isSuccessResponse(Response<GamesInfoResponseData> response) {
                return response != null && response.isSuccessful();
            }
            private boolean isSuccessGameInfoResponse(GamesInfoResponseData gamesInfoResponseData) {
                // Both conditions are required: errorCode 0 with success false, or success true
                // with a non-zero code, are treated as failures.
                return gamesInfoResponseData.getErrorCode() == 0 &&
                        gamesInfoResponseData.isSuccess();
            }
            private boolean isAuthenticationRequiredError(GamesInfoResponseData gamesInfoResponseData) {
                return gamesInfoResponseData.getErrorCode() == 10000 &&
                        !gamesInfoResponseData.isSuccess();
            }
        });
    }

    @Override
    public void sendOnLoadGameInfoSuccessEvent(GamesInfoResponseData gamesInfoResponseData) {
        // Posts on the singleton bus; the event carries the body object itself.
        BusProvider.getInstance().post(new OnLoadGameInfoSuccessEvent(gamesInfoResponseData));
    }

    @Override
    public void sendOnLoadGameInfoErrorEvent(ErrorData errorData) {
        OnLoadGameInfoErrorEvent errorEvent = new OnLoadGameInfoErrorEvent(errorData);
        BusProvider.getInstance().post(errorEvent);
    }

}
