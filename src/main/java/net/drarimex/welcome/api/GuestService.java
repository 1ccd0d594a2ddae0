/*
 * Declares the Retrofit calls for signing in, checking tokens and onboarding codes, asking whether
 * a user is a guest, and creating onboarding codes and campus profiles. Each posts a form to the
 * base URL with a "command" field, and most add positional param fields. Three of them reuse
 * CheckCodeResponse for their reply.
 */
package net.drarimex.welcome.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import okhttp3.ResponseBody;

import retrofit2.http.POST;

import net.drarimex.welcome.models.CheckUrlBack;
import net.drarimex.welcome.responses.CheckCodeResponse;
import net.drarimex.welcome.responses.GuestLoginResponse;
import net.drarimex.welcome.responses.IsUserGuestResponse;

public interface GuestService {

    @FormUrlEncoded
    @POST("./")
    Call<CheckCodeResponse> checkLoginPassword(@Field("command") String command, @Field("param1") String param1, @Field("param2") String param2);


    @FormUrlEncoded
    @POST("./")
    Call<IsUserGuestResponse> isUserGuest(@Field("command") String command, @Field("param1") String param1);


    @FormUrlEncoded
    @POST("./")
    Call<ResponseBody> createOnboardingUserCode(@Field("command") String command, @Field("param1") String param1);


    /**
     * Unlike the other calls, the profile values go under descriptive keys such as token and
     * txtName, which the request uses exactly as written in the annotations.
     */
    @FormUrlEncoded
    @POST("./")
    Call<ResponseBody> createCampusProfile(@Field("command") String command, @Field("token") String token, @Field("txtName") String txtName, @Field("txtLastName") String txtLastName, @Field("txtCountry") String txtCountry, @Field("txtUniversity") String txtUniversity, @Field("phone") String phone);


    /**
     * Same response type as checkLoginPassword but with a single param1 field.
     */
    @FormUrlEncoded
    @POST("./")
    Call<CheckCodeResponse> checkToken(@Field("command") String command, @Field("param1") String param1);


    @FormUrlEncoded
    @POST("./")
    Call<GuestLoginResponse> guestLogin(@Field("command") String command, @Field("param1") String param1, @Field("param2") String param2);


    @FormUrlEncoded
    @POST("./")
    Call<CheckCodeResponse> checkOnboardingCode(@Field("command") String command, @Field("param1") String param1, @Field("param2") String param2);


    /**
     * The reply is parsed into the CheckUrlBack model rather than a responses class.
     */
    @FormUrlEncoded
    @POST("./")
    Call<CheckUrlBack> checkUrlBack(@Field("command") String command, @Field("param1") String param1, @Field("param2") String param2);
}
