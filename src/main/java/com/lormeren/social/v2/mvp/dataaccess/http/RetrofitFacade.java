/*
 * Wraps one Retrofit instance, built in the constructor with 60-second read and connect timeouts,
 * a User-Agent header on every request, and Gson conversion. The load methods create an
 * HttpService proxy and enqueue the call asynchronously, so results arrive only through the
 * caller's Callback. bodyToString lets a callback read back the body of a request that was already
 * sent.
 */
package com.lormeren.social.v2.mvp.dataaccess.http;

import com.lormeren.social.temp.GamesInfoResponseData;
import com.lormeren.social.v2.mvp.GalrelioAuthRequest;
import com.lormeren.social.v2.mvp.model.pojo.InviteToPlayBody;
import com.lormeren.social.v2.mvp.model.pojo.InviteToPlayResponse;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitFacade {

    private OkHttpClient client = new OkHttpClient();
    private Retrofit retrofit;

    public RetrofitFacade(String baseUrl, final String appName, final String appVersion) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.readTimeout(60, TimeUnit.SECONDS);
        httpClient.connectTimeout(60, TimeUnit.SECONDS);
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Example: appName "Game", appVersion "12" and an http.agent property "Agent/1"
                // give "Game v12 : Agent/1"; if the property is unset the text ends in "null".
                String userAgentString = appName + " v" + appVersion + " : " + System.getProperty("http.agent");
                // header() replaces any User-Agent already on the request instead of adding a
                // second one.
                Request request = chain
                        .request()
                        .newBuilder()
                        .header("User-Agent", userAgentString)
                        .build();

                return chain.proceed(request);
            }
        });
        // Retrofit's builder rejects a malformed baseUrl, so the constructor throws and no facade
        // is created.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * The ticket goes out as the userId form field and the request's auth token as authToken;
     * enqueue returns at once and the callback fires later.
     */
    public void loadGameInfoData(String ticket,
                                 final GalrelioAuthRequest galrelioAuthRequest,
                                 Callback<GamesInfoResponseData> callback) {
        HttpService httpService = retrofit.create(HttpService.class);
        Call<GamesInfoResponseData> query = httpService.getFriendRoomConfig(ticket, galrelioAuthRequest.getAuthToken());
        query.enqueue(callback);
    }

    /**
     * Uses the web auth token, not the one sent for game info, as the token query parameter.
     */
    public void loadInviteToPlayUrl(final GalrelioAuthRequest galrelioAuthRequest,
                                    InviteToPlayBody inviteToPlayBody,
                                    Callback<InviteToPlayResponse> callback) {
        HttpService httpService = retrofit.create(HttpService.class);
        Call<InviteToPlayResponse> call = httpService.loadInviteToPlayUrl(inviteToPlayBody, galrelioAuthRequest.getWebAuthToken());
        call.enqueue(callback);
    }

    /**
     * Writes the body into an in-memory buffer and decodes it as UTF-8; a null body throws
     * IllegalArgumentException, and write failures surface as IOException.
     */
    public static String bodyToString(final RequestBody request) throws IOException {
        final Buffer buffer = new Buffer();
        if (request == null) {
            throw new IllegalArgumentException("RequestBody param cannot be null!");
        }
        request.writeTo(buffer);
        return buffer.readUtf8();
    }

}
