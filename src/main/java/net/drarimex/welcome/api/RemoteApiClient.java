package net.drarimex.welcome.api;

import okhttp3.logging.HttpLoggingInterceptor;
import android.content.Context;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;


import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import net.drarimex.onboarding.R;
import net.drarimex.welcome.MyApplication;
import net.drarimex.welcome.models.CheckUrlBack;
import net.drarimex.welcome.responses.CheckCodeResponse;
import net.drarimex.welcome.responses.GetBookmarkResponse;
import net.drarimex.welcome.responses.GetChecklistDetailsResponse;
import net.drarimex.welcome.responses.GetChecklistLogsResponse;
import net.drarimex.welcome.responses.GetChecklistResponse;
import net.drarimex.welcome.responses.GetDocumentsLinksResponse;
import net.drarimex.welcome.responses.GetLanguagesResponse;
import net.drarimex.welcome.responses.GetLocationActivitiesResponse;
import net.drarimex.welcome.responses.GetLocationsResponse;
import net.drarimex.welcome.responses.GetMeetTeamLeftDetailsResponse;
import net.drarimex.welcome.responses.GetMeetTeamLeftResponse;
import net.drarimex.welcome.responses.GetMenuItemsResponse;
import net.drarimex.welcome.responses.GetSupportPhoneResponse;
import net.drarimex.welcome.responses.GetSurveyResponse;
import net.drarimex.welcome.responses.GetUrlsResponse;
import net.drarimex.welcome.responses.GuestLoginResponse;
import net.drarimex.welcome.responses.IsUserGuestResponse;
import net.drarimex.welcome.utils.PreferenceUtils;

public class RemoteApiClient {
    // Server certificates trusted by the HTTP client
    private static final int[] certificateResIds = {
        R.raw.welcome_myatos_net,
        R.raw.fsc_atos_services_net
    };

    private String getBaseUrl() {
        // The stored remoteURL overrides the default URL and is given a trailing slash, which
        // Retrofit base URLs need for relative paths.
        String url = PreferenceUtils.getValueOrDefault("remoteURL", "https://remote-api.example/RemoteAPI.aspx/", String.class);
        // An empty stored value is returned as it is, with no slash added.
        if (url != null && !url.contentEquals("") && !url.endsWith("/")) {
            final StringBuilder sb2 = new StringBuilder();
            sb2.append(url);
            sb2.append("/");
            url = sb2.toString();
        }
        return url;
    }

    private BookmarkApi bookmarkApi() {
        return buildRetrofit(this.getBaseUrl()).create(BookmarkApi.class);
    }

    /**
     * Every call builds a new Retrofit and a new HTTP client, and so reloads the certificates each
     * time.
     */
    private Retrofit buildRetrofit(String baseUrl) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setLenient();
        Gson gson = gsonBuilder.create();
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(baseUrl);
        builder.client(createHttpClient());
        builder.addConverterFactory(GsonConverterFactory.create(gson));
        return builder.build();
    }

    private ChecklistService contentApi() {
        return buildRetrofit(this.getBaseUrl()).create(ChecklistService.class);
    }

    private GuestService sessionApi() {
        return buildRetrofit(this.getBaseUrl()).create(GuestService.class);
    }

    private LocationActivityService menuApi() {
        return buildRetrofit(this.getBaseUrl()).create(LocationActivityService.class);
    }

    private GuestService defaultApi() {
        // This always uses the default URL, ignoring the stored remoteURL, so checkUrlBack works
        // even when the saved URL is wrong.
        return buildRetrofit("https://remote-api.example/RemoteAPI.aspx/").create(GuestService.class);
    }

    private LocationService userApi() {
        return buildRetrofit(getBaseUrl()).create(LocationService.class);
    }

    public Call<CheckCodeResponse> getUserSettings(String arg1, String arg2) {
        // The two arguments are passed in reverse order: arg2 becomes the first field and arg1 the
        // second.
        return userApi().checkCodeForLocation("GetSettingsUser", arg2, arg1);
    }

    public Call<GetSupportPhoneResponse> getSupportPhone(String arg1) {
        return contentApi().getSupportPhone("GetSupportPhone", arg1);
    }

    public Call<GetSurveyResponse> getSurvey(String arg1, String arg2) {
        return contentApi().getSurvey("GetSurvey", arg1, arg2);
    }

    public Call<GetUrlsResponse> getUrls(String arg1) {
        return contentApi().getUrls("GetUrls", arg1);
    }

    public Call<GuestLoginResponse> guestLogin(String arg1, String arg2) {
        return sessionApi().guestLogin("GuestLogin", arg1, arg2);
    }

    public Call<IsUserGuestResponse> isUserGuest(String arg1) {
        return sessionApi().isUserGuest("isUserGuest", arg1);
    }

    public Call<ResponseBody> saveBookmark(String arg1, String arg2) {
        return bookmarkApi().saveBookmark("SaveBookmark", arg1, arg2);
    }

    public Call<ResponseBody> saveContactForm(String arg1, String arg2, String arg3, String arg4, String arg5) {
        return contentApi().postChecklistItem("SaveContactForm", arg1, arg2, arg3, arg4, arg5);
    }

    public Call<ResponseBody> setCheckListLogs(String arg1, String arg2, String arg3, String arg4, String arg5) {
        return contentApi().postChecklistAnswers("SetCheckListLogs", arg1, arg2, arg3, arg4, arg5);
    }

    public Call<ResponseBody> setSurveyResult(String arg1, String arg2, String arg3) {
        return contentApi().postChecklistAction("SetSurveyResult", arg1, arg2, arg3);
    }

    public Call<ResponseBody> updateUserPhoto(MultipartBody.Part arg1, MultipartBody.Part arg2) {
        // For multipart requests the command is sent as its own form part instead of a form field.
        MultipartBody.Part command = MultipartBody.Part.createFormData("command", "UpdatePhotoUser");
        return userApi().submitForm(command, arg1, arg2);
    }

    public Call<ResponseBody> updateSettingsUser(String arg1, String arg2, String arg3, String arg4, String arg5, String arg6, String arg7, String arg8) {
        return userApi().submitRegistration("UpdateSettingsUser", arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8);
    }

    public Call<ResponseBody> updateUserSettings(String arg1, String arg2, String arg3) {
        return userApi().setUserLanguage("UpdateUserSettings", arg1, arg2, arg3);
    }

    public Call<CheckCodeResponse> checkLoginPassword(String arg1, String arg2) {
        return sessionApi().checkAccessCode("CheckLoginPassword", arg1, arg2);
    }

    public Call<CheckCodeResponse> checkOnboardingCode(String arg1, String arg2) {
        return sessionApi().checkCodeForUser("CheckOnboardingCode", arg1, arg2);
    }

    public Call<CheckCodeResponse> checkToken(String arg1) {
        return sessionApi().checkAccessCodeSimple("CheckToken", arg1);
    }

    public Call<CheckUrlBack> checkUrlBack(String arg1, String arg2) {
        return defaultApi().checkUrlBack("CheckUrlBack", arg1, arg2);
    }

    public Call<ResponseBody> createCampusProfile(String arg1, String arg2, String arg3, String arg4, String arg5, String arg6) {
        return sessionApi().registerGuest("CreateCampusProfile", arg1, arg2, arg3, arg4, arg5, arg6);
    }

    public OkHttpClient createHttpClient() {
        new HttpLoggingInterceptor();
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        Context app = MyApplication.getInstance();

        try {
            String alias;
            Certificate certificate;

            // Trust only the certificates bundled in the raw resources
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty store that holds only the certificates added
            // below.
            keyStore.load(null, null);
            for (int certIndex = 0; certIndex < certificateResIds.length; certIndex++) {
                CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                InputStream stream = new BufferedInputStream(app.getResources().openRawResource(certificateResIds[certIndex]));

                try {
                    certificate = certFactory.generateCertificate(stream);
                    // The alias is the subject name, so two certificates with the same subject
                    // replace each other.
                    alias = ((X509Certificate)certificate).getSubjectX500Principal().getName();
                } finally {
                    // The stream is closed even when parsing fails.
                    stream.close();
                }
                keyStore.setCertificateEntry(alias, certificate);
            }

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);

            // The first trust manager is the X509 one, which OkHttp needs next to the socket
            // factory.
            X509TrustManager trustManager = (X509TrustManager)trustManagerFactory.getTrustManagers()[0];
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[]{trustManager}, null);

            clientBuilder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
            return clientBuilder.build();

        } catch (Exception e) {
            // Any failure while loading the certificates becomes an unchecked exception, so
            // building the API calls fails right away.
            throw new RuntimeException(e);
        }
    }

    public Call<ResponseBody> createOnboardingUserCode(String arg1) {
        return sessionApi().postGuestAction("CreateOnboardingUserCode", arg1);
    }

    public Call<ResponseBody> deleteBookmark(String arg1, String arg2) {
        return bookmarkApi().deleteBookmark("DeleteBookmark", arg1, arg2);
    }

    public Call<GetBookmarkResponse> getBookmark(String arg1, String arg2) {
        return bookmarkApi().getBookmark("GetBookmarkById", arg1, arg2);
    }

    public Call<GetChecklistResponse> getCheckList(String arg1) {
        return contentApi().getChecklist("GetCheckList", arg1);
    }

    public Call<GetChecklistLogsResponse> getCheckListLogs(String arg1, String arg2) {
        return contentApi().getChecklistLogs("GetCheckListLogs", arg1, arg2);
    }

    public Call<GetChecklistDetailsResponse> getCheckListDetails(String arg1, String arg2) {
        return contentApi().getChecklistDetails("GetCheckListDetails", arg1, arg2);
    }

    public Call<GetLanguagesResponse> getLanguages(String arg1, String arg2) {
        return userApi().getLanguages("GetLanguages", arg1, arg2);
    }

    public Call<GetLocationActivitiesResponse> getLocationActivities(String arg1) {
        return menuApi().getLocationActivities("GetLocationActivities", arg1);
    }

    public Call<GetLocationsResponse> getLocations(String arg1) {
        return userApi().getLocations("GetLocations", arg1);
    }

    public Call<GetMeetTeamLeftResponse> getMeetTeamLeft(String arg1, String arg2) {
        return contentApi().getMeetTeamLeft("GetMeetTeamLeft", arg1, arg2);
    }

    public Call<GetMeetTeamLeftDetailsResponse> getMeetTeamLeftDetails(String arg1, String arg2) {
        return contentApi().getMeetTeamLeftDetails("GetMeetTeamLeftDetails", arg1, arg2);
    }

    public Call<GetMenuItemsResponse> getLeftMenuContent(String arg1) {
        return menuApi().getMenuItems("GetLeftMenuContent", arg1);
    }

    public Call<GetDocumentsLinksResponse> getOnboardingDocuments(String arg1, String arg2) {
        return contentApi().getDocumentsLinks("GetOnboardingDocuments", arg1, arg2);
    }
}
