/*
 * Declares the Retrofit calls for checklists, checklist logs, surveys, team pages, document links,
 * URLs and the support phone. Every method posts a form-encoded body to the base URL itself
 * ("./"). The server can therefore tell the operations apart only by the "command" field, and it
 * reads the remaining values from the positional fields param1 to param5. The get methods return
 * Calls whose bodies are parsed into response models, while the three set and save methods return
 * the raw body. Nothing is sent until a caller enqueues or executes the returned Call.
 */
package net.drarimex.welcome.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import okhttp3.ResponseBody;

import retrofit2.http.POST;

import net.drarimex.welcome.responses.GetChecklistDetailsResponse;
import net.drarimex.welcome.responses.GetChecklistLogsResponse;
import net.drarimex.welcome.responses.GetChecklistResponse;
import net.drarimex.welcome.responses.GetDocumentsLinksResponse;
import net.drarimex.welcome.responses.GetMeetTeamLeftDetailsResponse;
import net.drarimex.welcome.responses.GetMeetTeamLeftResponse;
import net.drarimex.welcome.responses.GetSupportPhoneResponse;
import net.drarimex.welcome.responses.GetSurveyResponse;
import net.drarimex.welcome.responses.GetUrlsResponse;

/**
 * Retrofit generates the implementation from these annotations, so each method's field keys and
 * parameter order define the request exactly.
 */
public interface ChecklistService {

    @FormUrlEncoded
    @POST("./")
    Call<GetSupportPhoneResponse> getSupportPhone(@Field("command") String command, @Field("param1") String param1);


    /**
     * The field keys are generic, so only the callers fix which value goes in param1 and which
     * goes in param2.
     */
    @FormUrlEncoded
    @POST("./")
    Call<GetChecklistLogsResponse> getChecklistLogs(@Field("command") String command, @Field("param1") String param1, @Field("param2") String param2);


    /**
     * Sends a checklist log as five positional fields; the raw response body is returned without
     * being parsed into a model.
     */
    @FormUrlEncoded
    @POST("./")
    Call<ResponseBody> setCheckListLogs(@Field("command") String command, @Field("param1") String param1, @Field("param2") String param2, @Field("param3") String param3, @Field("param4") String param4, @Field("param5") String param5);


    /**
     * Sends survey results; callers get the raw body and must read any status out of it
     * themselves.
     */
    @FormUrlEncoded
    @POST("./")
    Call<ResponseBody> setSurveyResult(@Field("command") String command, @Field("param1") String param1, @Field("param2") String param2, @Field("param3") String param3);


    /**
     * Same three-field shape as getMeetTeamLeft; only the response model differs.
     */
    @FormUrlEncoded
    @POST("./")
    Call<GetMeetTeamLeftDetailsResponse> getMeetTeamLeftDetails(@Field("command") String command, @Field("param1") String param1, @Field("param2") String param2);


    @FormUrlEncoded
    @POST("./")
    Call<GetUrlsResponse> getUrls(@Field("command") String command, @Field("param1") String param1);


    @FormUrlEncoded
    @POST("./")
    Call<GetDocumentsLinksResponse> getDocumentsLinks(@Field("command") String command, @Field("param1") String param1, @Field("param2") String param2);


    /**
     * Shares the positional layout of setCheckListLogs, so argument order matters even though
     * the names are generic.
     */
    @FormUrlEncoded
    @POST("./")
    Call<ResponseBody> saveContactForm(@Field("command") String command, @Field("param1") String param1, @Field("param2") String param2, @Field("param3") String param3, @Field("param4") String param4, @Field("param5") String param5);


    @FormUrlEncoded
    @POST("./")
    Call<GetMeetTeamLeftResponse> getMeetTeamLeft(@Field("command") String command, @Field("param1") String param1, @Field("param2") String param2);


    /**
     * Parsed into GetChecklistDetailsResponse, whose table list the details screen reads.
     */
    @FormUrlEncoded
    @POST("./")
    Call<GetChecklistDetailsResponse> getChecklistDetails(@Field("command") String command, @Field("param1") String param1, @Field("param2") String param2);


    @FormUrlEncoded
    @POST("./")
    Call<GetChecklistResponse> getChecklist(@Field("command") String command, @Field("param1") String param1);


    @FormUrlEncoded
    @POST("./")
    Call<GetSurveyResponse> getSurvey(@Field("command") String command, @Field("param1") String param1, @Field("param2") String param2);
}
