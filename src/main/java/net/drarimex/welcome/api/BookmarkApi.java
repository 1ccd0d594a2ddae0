/*
 * Retrofit interface for bookmark calls. Each call posts a form to the base URL itself: the
 * command field picks the operation, and param1 and param2 carry its arguments, which
 * RemoteApiClient fills with the token and the URL.
 */
package net.drarimex.welcome.api;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.POST;

import net.drarimex.welcome.responses.GetBookmarkResponse;

public interface BookmarkApi
{
    @FormUrlEncoded
    @POST("./")
    Call<ResponseBody> deleteBookmark(@Field("command") String command, @Field("param1") String param1, @Field("param2") String param2);

    @FormUrlEncoded
    @POST("./")
    Call<GetBookmarkResponse> getBookmark(@Field("command") String command, @Field("param1") String param1, @Field("param2") String param2);

    @FormUrlEncoded
    @POST("./")
    Call<ResponseBody> saveBookmark(@Field("command") String command, @Field("param1") String param1, @Field("param2") String param2);
}
