/*
 * Declares two Retrofit form posts to the base URL, each with a command and one param1 field: one
 * returns location activities, the other the left menu content.
 */
package net.drarimex.welcome.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import net.drarimex.welcome.responses.GetLocationActivitiesResponse;
import net.drarimex.welcome.responses.GetMenuItemsResponse;

public interface LocationActivityService {
    @FormUrlEncoded
    @POST("./")
    Call<GetLocationActivitiesResponse> getLocationActivities(@Field("command") String command, @Field("param1") String param1);

    @FormUrlEncoded
    @POST("./")
    Call<GetMenuItemsResponse> getLeftMenuContent(@Field("command") String command, @Field("param1") String param1);
}
