/*
 * Declares the Retrofit calls for locations, languages, user settings and the user photo, all
 * posted to the base URL. The requests mix key styles: some use only positional param fields,
 * while getLanguages and updateUserSettings also send named lang or location keys.
 */
package net.drarimex.welcome.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import okhttp3.ResponseBody;
import okhttp3.MultipartBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import net.drarimex.welcome.responses.CheckCodeResponse;
import net.drarimex.welcome.responses.GetLanguagesResponse;
import net.drarimex.welcome.responses.GetLocationsResponse;

public interface LocationService {
    @FormUrlEncoded
    @POST("./")
    Call<GetLocationsResponse> getLocations(@Field("command") String command, @Field("param1") String param1);


    /**
     * The settings go as eight positional fields; swapping arguments silently sends data under
     * the wrong key.
     */
    @FormUrlEncoded
    @POST("./")
    Call<ResponseBody> updateSettingsUser(@Field("command") String command, @Field("param1") String param1, @Field("param2") String param2, @Field("param3") String param3, @Field("param4") String param4, @Field("param5") String param5, @Field("param6") String param6, @Field("param7") String param7, @Field("param8") String param8);


    /**
     * location goes under its own key, next to the positional param1.
     */
    @FormUrlEncoded
    @POST("./")
    Call<GetLanguagesResponse> getLanguages(@Field("command") String command, @Field("param1") String param1, @Field("location") String location);


    /**
     * Differs from updateSettingsUser in sending only lang and location under named keys, besides
     * command and param1.
     */
    @FormUrlEncoded
    @POST("./")
    Call<ResponseBody> updateUserSettings(@Field("command") String command, @Field("param1") String param1, @Field("lang") String lang, @Field("location") String location);


    /**
     * A read call that still uses POST and reuses CheckCodeResponse for its reply.
     */
    @FormUrlEncoded
    @POST("./")
    Call<CheckCodeResponse> getSettingsUser(@Field("command") String command, @Field("param1") String param1, @Field("param2") String param2);


    /**
     * The only multipart call here: the command, token and photo go as separate parts rather than
     * form fields.
     */
    @Multipart
    @POST("./")
    Call<ResponseBody> updatePhotoUser(@Part MultipartBody.Part command, @Part MultipartBody.Part param1, @Part MultipartBody.Part param2);
}
