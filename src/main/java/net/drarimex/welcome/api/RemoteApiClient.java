/*
 * Single entry point to the app's remote API: each public method sends a named server command with
 * its arguments as form fields through one of several Retrofit interfaces. Every call builds a new
 * Retrofit instance and a new OkHttpClient that trusts only the bundled certificates, and returns
 * a Call that the caller must still enqueue or execute. The base URL comes from the stored
 * remoteURL preference, except for checkUrlBack, which always uses the built-in default.
 */
package net.drarimex.welcome.api;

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

    /**
     * Retrofit needs a base URL that ends in a slash, so a stored value ending in .aspx gets a
     * slash appended; the default already ends in one.
     */
    private String getBaseUrl() {
        String url = PreferenceUtils.getValueOrDefault("remoteURL", "https://remote-api.example/RemoteAPI.aspx/", String.class);
        if (url != null && !url.contentEquals("") && !url.endsWith("/")) {
            url = url + "/";
        }
        return url;
    }

    /**
     * Like the other builders below, this creates a new client on each call, so every request
     * reloads the certificates and gets its own connection pool.
     */
    private BookmarkApi bookmarkApi() {
        return buildRetrofit(this.getBaseUrl()).create(BookmarkApi.class);
    }

    private Retrofit buildRetrofit(String baseUrl) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Lenient mode lets Gson accept slightly malformed JSON from the server instead of failing
        // the call.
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

    /**
     * Ignores the remoteURL preference and always targets the built-in default address, so it does
     * not depend on any stored URL.
     */
    private GuestService defaultApi() {
        return buildRetrofit("https://remote-api.example/RemoteAPI.aspx/").create(GuestService.class);
    }

    private LocationService userApi() {
        return buildRetrofit(getBaseUrl()).create(LocationService.class);
    }

    public Call<CheckCodeResponse> getUserSettings(String email, String token) {
        // The two arguments are passed in reverse order: token becomes the first field and email the
        // second.
        return userApi().getSettingsUser("GetSettingsUser", token, email);
    }

    public Call<GetSupportPhoneResponse> getSupportPhone(String token) {
        return contentApi().getSupportPhone("GetSupportPhone", token);
    }

    public Call<GetSurveyResponse> getSurvey(String token, String email) {
        return contentApi().getSurvey("GetSurvey", token, email);
    }

    public Call<GetUrlsResponse> getUrls(String token) {
        return contentApi().getUrls("GetUrls", token);
    }

    public Call<GuestLoginResponse> guestLogin(String email, String password) {
        return sessionApi().guestLogin("GuestLogin", email, password);
    }

    public Call<IsUserGuestResponse> isUserGuest(String email) {
        return sessionApi().isUserGuest("isUserGuest", email);
    }

    public Call<ResponseBody> saveBookmark(String token, String url) {
        return bookmarkApi().saveBookmark("SaveBookmark", token, url);
    }

    public Call<ResponseBody> saveContactForm(String token, String name, String email, String phone, String message) {
        return contentApi().saveContactForm("SaveContactForm", token, name, email, phone, message);
    }

    /**
     * The arguments pass through in the order given, with email first and token last, unlike most
     * methods here, which take the token first.
     */
    public Call<ResponseBody> setCheckListLogs(String email, String title, String isActive, String checklistId, String token) {
        return contentApi().setCheckListLogs("SetCheckListLogs", email, title, isActive, checklistId, token);
    }

    public Call<ResponseBody> setSurveyResult(String email, String result, String token) {
        return contentApi().setSurveyResult("SetSurveyResult", email, result, token);
    }

    /**
     * A multipart request carries the command as its own form part instead of a field; the caller
     * builds the token and photo parts with their form names.
     */
    public Call<ResponseBody> updateUserPhoto(MultipartBody.Part tokenPart, MultipartBody.Part photoPart) {
        MultipartBody.Part command = MultipartBody.Part.createFormData("command", "UpdatePhotoUser");
        return userApi().updatePhotoUser(command, tokenPart, photoPart);
    }

    /**
     * This sends the full profile under UpdateSettingsUser, while updateUserSettings below sends
     * only the language and location under a different command.
     */
    public Call<ResponseBody> updateSettingsUser(String token, String firstName, String lastName, String role, String pushNotifications, String phone, String location, String language) {
        return userApi().updateSettingsUser("UpdateSettingsUser", token, firstName, lastName, role, pushNotifications, phone, location, language);
    }

    public Call<ResponseBody> updateUserSettings(String token, String language, String location) {
        return userApi().updateUserSettings("UpdateUserSettings", token, language, location);
    }

    public Call<CheckCodeResponse> checkLoginPassword(String email, String password) {
        return sessionApi().checkLoginPassword("CheckLoginPassword", email, password);
    }

    public Call<CheckCodeResponse> checkOnboardingCode(String code, String email) {
        return sessionApi().checkOnboardingCode("CheckOnboardingCode", code, email);
    }

    public Call<CheckCodeResponse> checkToken(String token) {
        return sessionApi().checkToken("CheckToken", token);
    }

    /**
     * The only caller of defaultApi, so this is the one request that never uses the stored remote
     * URL.
     */
    public Call<CheckUrlBack> checkUrlBack(String domain, String email) {
        return defaultApi().checkUrlBack("CheckUrlBack", domain, email);
    }

    public Call<ResponseBody> createCampusProfile(String token, String firstName, String lastName, String country, String university, String phone) {
        return sessionApi().createCampusProfile("CreateCampusProfile", token, firstName, lastName, country, university, phone);
    }

    /**
     * Builds a client that trusts only the certificates listed in certificateResIds: they are
     * loaded into an empty key store, turned into a trust manager and installed on the socket
     * factory. Any failure, from a missing resource to an unreadable certificate, is rethrown
     * unchecked, so the API method that triggered it throws instead of returning a Call.
     */
    public OkHttpClient createHttpClient() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // The application instance must already be set, because the certificate resources are read
        // through it.
        Context app = MyApplication.getInstance();

        try {
            String alias;
            Certificate certificate;

            // Trust only the certificates bundled in the raw resources
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with nulls creates an empty store, so no system certificates are included.
            keyStore.load(null, null);
            for (int certIndex = 0; certIndex < certificateResIds.length; certIndex++) {
                CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                InputStream stream = new BufferedInputStream(app.getResources().openRawResource(certificateResIds[certIndex]));

                try {
                    certificate = certFactory.generateCertificate(stream);
                    // The subject name serves as the alias, so two certificates with the same
                    // subject would leave only the later one in the store.
                    alias = ((X509Certificate)certificate).getSubjectX500Principal().getName();
                } finally {
                    // Closed in finally so the stream is released even when parsing fails.
                    stream.close();
                }
                keyStore.setCertificateEntry(alias, certificate);
            }

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);

            // Takes the first manager the factory returns and casts it to X509TrustManager; OkHttp
            // needs that same manager alongside the socket factory.
            X509TrustManager trustManager = (X509TrustManager)trustManagerFactory.getTrustManagers()[0];
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[]{trustManager}, null);

            clientBuilder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
            return clientBuilder.build();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public Call<ResponseBody> createOnboardingUserCode(String email) {
        return sessionApi().createOnboardingUserCode("CreateOnboardingUserCode", email);
    }

    public Call<ResponseBody> deleteBookmark(String token, String url) {
        return bookmarkApi().deleteBookmark("DeleteBookmark", token, url);
    }

    public Call<GetBookmarkResponse> getBookmark(String token, String url) {
        // The server command here is GetBookmarkById, with the token in param1 and the url in
        // param2.
        return bookmarkApi().getBookmark("GetBookmarkById", token, url);
    }

    public Call<GetChecklistResponse> getCheckList(String token) {
        return contentApi().getChecklist("GetCheckList", token);
    }

    public Call<GetChecklistLogsResponse> getCheckListLogs(String email, String token) {
        return contentApi().getChecklistLogs("GetCheckListLogs", email, token);
    }

    public Call<GetChecklistDetailsResponse> getCheckListDetails(String checklistId, String token) {
        return contentApi().getChecklistDetails("GetCheckListDetails", checklistId, token);
    }

    /**
     * The language list depends on the location, which is why each new location choice sends a new
     * request.
     */
    public Call<GetLanguagesResponse> getLanguages(String token, String location) {
        return userApi().getLanguages("GetLanguages", token, location);
    }

    public Call<GetLocationActivitiesResponse> getLocationActivities(String token) {
        return menuApi().getLocationActivities("GetLocationActivities", token);
    }

    public Call<GetLocationsResponse> getLocations(String token) {
        return userApi().getLocations("GetLocations", token);
    }

    public Call<GetMeetTeamLeftResponse> getMeetTeamLeft(String email, String token) {
        return contentApi().getMeetTeamLeft("GetMeetTeamLeft", email, token);
    }

    public Call<GetMeetTeamLeftDetailsResponse> getMeetTeamLeftDetails(String email, String token) {
        return contentApi().getMeetTeamLeftDetails("GetMeetTeamLeftDetails", email, token);
    }

    public Call<GetMenuItemsResponse> getLeftMenuContent(String token) {
        return menuApi().getLeftMenuContent("GetLeftMenuContent", token);
    }

    /**
     * The country goes to the server as the second parameter, after the token.
     */
    public Call<GetDocumentsLinksResponse> getOnboardingDocuments(String token, String country) {
        return contentApi().getDocumentsLinks("GetOnboardingDocuments", token, country);
    }
}
