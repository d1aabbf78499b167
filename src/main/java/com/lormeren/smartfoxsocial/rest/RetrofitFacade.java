package com.lormeren.smartfoxsocial.rest;

import com.lormeren.smartfoxsocial.rest.model.FriendRoomConfig;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Loads the configuration of a ticket's friend room from the client service:
 * GET /galrelio-client-service/social/friendroom/config/{ticket}?token=<web auth token>, answered
 * with the FriendRoomConfig JSON (404 when the ticket does not exist). Every request carries the
 * app's User-Agent.
 */
public class RetrofitFacade {

    private Retrofit retrofit;

    public RetrofitFacade(String baseUrl, final String appName, final String appVersion) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // With both timeouts at 60 seconds, a stalled server delays the callback's failure by up
        // to a minute.
        httpClient.readTimeout(60, TimeUnit.SECONDS);
        httpClient.connectTimeout(60, TimeUnit.SECONDS);
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // This is rebuilt per request as "<appName> v<appVersion> : <http.agent>". A
                // missing http.agent property ends it with "null".
                String userAgentString = appName + " v" + appVersion + " : " + System.getProperty("http.agent");
                // header() replaces any User-Agent already set, so OkHttp's default agent is not
                // sent.
                Request request = chain
                        .request()
                        .newBuilder()
                        .header("User-Agent", userAgentString)
                        .build();

                return chain.proceed(request);
            }
        });
        // baseUrl must end in a slash or Retrofit rejects it.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Asynchronous; the callback runs when the answer (or the failure) arrives.
     */
    public void loadFriendRoomConfig(String accessToken, String ticket, Callback<FriendRoomConfig> callback) {
        FriendRoomService service = retrofit.create(FriendRoomService.class);
        // The service takes the ticket first and the token second, the reverse of this method's
        // parameters.
        Call<FriendRoomConfig> call = service.getFriendRoomConfig(ticket, accessToken);
        // On Android, Retrofit runs the callback on the main thread.
        call.enqueue(callback);
    }

    interface FriendRoomService {

        /**
         * The leading slash makes the path absolute, so any path in baseUrl is dropped and only
         * its scheme, host and port are kept.
         */
        @GET("/galrelio-client-service/social/friendroom/config/{ticket}")
        Call<FriendRoomConfig> getFriendRoomConfig(@Path("ticket") String ticket, @Query("token") String token);
    }
}
