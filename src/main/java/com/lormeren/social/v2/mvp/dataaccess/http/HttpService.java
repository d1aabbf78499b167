/*
 * Retrofit endpoint declarations used by RetrofitFacade: a form-encoded POST for game info and a
 * JSON-body POST for an invite URL, whose token travels as a query parameter.
 */
package com.lormeren.social.v2.mvp.dataaccess.http;

import com.lormeren.social.temp.GamesInfoResponseData;
import com.lormeren.social.v2.mvp.model.pojo.InviteToPlayBody;
import com.lormeren.social.v2.mvp.model.pojo.InviteToPlayResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface HttpService {

    /**
     * Sends the two values as form fields; RetrofitFacade passes the ticket into the userId field.
     * The leading slash resolves the path from the host root, ignoring any path in the base URL.
     */
    @FormUrlEncoded
    @POST("/rest/mobile/game/info/BURACO")
    Call<GamesInfoResponseData> getFriendRoomConfig(@Field("userId") String userId, @Field("authToken") String authToken);

    /**
     * The body is serialized by the Gson converter registered in RetrofitFacade, and the token is
     * appended to the URL as the token query parameter.
     */
    @POST("/galrelio-client-service/social/share/play/url/BURACO_REAL_ANDROID")
    Call<InviteToPlayResponse> loadInviteToPlayUrl(@Body InviteToPlayBody inviteToPlayBody,
                                                   @Query("token") String galrelioAuthToken);

}
