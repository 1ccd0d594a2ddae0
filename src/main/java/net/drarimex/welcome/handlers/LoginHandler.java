/*
 * Runs the login and sign-up flows for a ProgressActivity. Each method issues one asynchronous
 * remote call and, from its result, saves the user and moves to the next screen. One path starts
 * at checkIfGuest, which either opens guest email/password entry or calls routeByEmailDomain. That
 * method picks the backend from the domain, then either sends an email code through sendEmailCode
 * or opens SSO or email/password login; guestLogin chains into guestLoginWithUrl in a similar way.
 * State is shared through PreferenceUtils: the saved user, "token_copy" for later loginWithToken
 * calls, and the "email", "remoteURL", "campus" and "external_company" values. Each remote call is
 * bracketed by the activity's showLoading and hideLoading.
 */
package net.drarimex.welcome.handlers;

import android.content.Intent;
import android.widget.Toast;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import net.drarimex.welcome.activities.EmailCodeActivity;
import net.drarimex.welcome.activities.EmailPasswordActivity;
import net.drarimex.welcome.activities.MainActivity;
import net.drarimex.welcome.activities.OnBoardingActivity;
import net.drarimex.welcome.activities.WebViewLoginSSOActivity;
import net.drarimex.welcome.activities.onboarding.ProgressActivity;
import net.drarimex.welcome.api.RemoteApiClient;
import net.drarimex.welcome.models.CheckUrlBack;
import net.drarimex.welcome.models.User;
import net.drarimex.welcome.responses.CheckCodeResponse;
import net.drarimex.welcome.responses.GuestLoginResponse;
import net.drarimex.welcome.responses.IsUserGuestResponse;
import net.drarimex.welcome.utils.PreferenceUtils;
import net.drarimex.welcome.utils.WelcomeUtils;

public class LoginHandler {

    /**
     * The screen every callback reports to: loading state, failure handling, navigation and
     * location fetching all go through it.
     */
    private final ProgressActivity activity;

    public LoginHandler(ProgressActivity activity) {
        this.activity = activity;
    }

    /**
     * Signs in a guest with email and password; this first call only returns the guest's URL and
     * token, and the sign-in completes in guestLoginWithUrl.
     */
    public void guestLogin(String email, String password) {
        activity.showLoading();

        RemoteApiClient apiClient = new RemoteApiClient();
        apiClient.guestLogin(email, password).enqueue(new Callback<GuestLoginResponse>() {
            @Override
            public void onFailure(Call<GuestLoginResponse> call, Throwable t) {
                activity.hideLoading();
                activity.onLoginFailed();
            }

            @Override
            public void onResponse(Call<GuestLoginResponse> call, Response<GuestLoginResponse> response) {
                activity.hideLoading();
                if (response.isSuccessful()) {
                    GuestLoginResponse guestLoginResponse = response.body();
                    if (guestLoginResponse.getTable() != null && !guestLoginResponse.getTable().isEmpty()) {

                        // Only the first row is used; its token and URL feed a second request,
                        // which shows loading again right after it was hidden above.
                        String url = guestLoginResponse.getTable().get(0).getUrl();
                        String token = guestLoginResponse.getTable().get(0).getToken();

                        guestLoginWithUrl(token, url);
                    } else if (guestLoginResponse.getError() != null && !guestLoginResponse.getError().isEmpty()) {
                        Toast.makeText(activity, guestLoginResponse.getError(), Toast.LENGTH_SHORT).show();
                    } else {
                        activity.onLoginFailed();
                    }
                } else {
                    activity.onLoginFailed();
                }
            }
        });
    }

    /**
     * On a transport failure with a network present, the message assumes bad credentials; a
     * successful reply with an empty table also counts as wrong credentials and reopens the
     * email/password screen.
     */
    public void login(String email, String password) {
        activity.showLoading();

        RemoteApiClient client = new RemoteApiClient();
        client.checkLoginPassword(email, password).enqueue(new Callback<CheckCodeResponse>() {
            @Override public void onFailure(Call<CheckCodeResponse> call, Throwable t) {
                if (!WelcomeUtils.isNetworkAvailable(activity)) {
                    WelcomeUtils.showConnectivityError(activity);
                } else {
                    Toast.makeText(activity, "Invalid email or password", Toast.LENGTH_SHORT).show();
                }
                activity.hideLoading();
            }

            @Override public void onResponse(Call<CheckCodeResponse> call, Response<CheckCodeResponse> response) {
                activity.hideLoading();
                // An unsuccessful HTTP status only hides loading and leaves the user on this
                // screen.
                if (response.isSuccessful()) {
                    Intent intent;
                    CheckCodeResponse checkCode = response.body();
                    if (checkCode != null && checkCode.getTable() != null && !checkCode.getTable().isEmpty()) {
                        User user = checkCode.getTable().get(0);

                        // Password login marks the user as an external-company, non-campus user;
                        // the token copy lets loginWithToken sign in again later.
                        PreferenceUtils.saveUser(user);
                        PreferenceUtils.putValue("token_copy", user.getToken());
                        PreferenceUtils.putValue("campus", false);
                        PreferenceUtils.putValue("external_company", true);

                        intent = new Intent(activity, MainActivity.class);
                    } else {
                        Toast.makeText(activity, "Wrong email or password.", Toast.LENGTH_SHORT).show();
                        intent = new Intent(activity, EmailPasswordActivity.class);
                    }
                    // The current screen is finished in both branches, so the wrong-credentials
                    // case starts a fresh email/password screen.
                    activity.startActivity(intent);
                    activity.finish();
                }
            }
        });
    }

    /**
     * Checks an emailed code for the given email; a match saves the user and token copy, and the
     * email's domain then decides the route.
     */
    public void verifyCode(String code, final String email) {
        activity.showLoading();

        RemoteApiClient client = new RemoteApiClient();
        client.checkOnboardingCode(code, email).enqueue(new Callback<CheckCodeResponse>() {
            @Override
            public void onFailure(Call<CheckCodeResponse> call, Throwable t) {
                if (!WelcomeUtils.isNetworkAvailable(activity)) {
                    WelcomeUtils.showConnectivityError(activity);
                } else {
                    WelcomeUtils.showGenericError(activity);
                }

                activity.hideLoading();
            }

            @Override
            public void onResponse(Call<CheckCodeResponse> call, Response<CheckCodeResponse> response) {
                // Loading is hidden at the end of every response path, even after finish() or
                // fetchLocations, and an unsuccessful status does nothing else.
                if (response.isSuccessful()) {
                    Intent intent;
                    CheckCodeResponse checkCode = response.body();
                    if (checkCode != null && checkCode.getTable() != null && !checkCode.getTable().isEmpty()) {
                        User user = checkCode.getTable().get(0);

                        PreferenceUtils.saveUser(user);
                        PreferenceUtils.putValue("token_copy", user.getToken());

                        // The flag defaults to false when unset, which sends a campus user to
                        // OnBoardingActivity; only a stored true goes straight to MainActivity.
                        Boolean isOnboarding = PreferenceUtils.getValueOrDefault("onboarding", false, Boolean.class);

                        // Addresses outside the company domain are treated as campus users and
                        // skip the profile check; until their profile is created they go to
                        // onboarding.
                        if (!email.contains("@company.example")) {
                            PreferenceUtils.putValue("campus", true);
                            intent = new Intent(activity, isOnboarding ? MainActivity.class : OnBoardingActivity.class);

                            activity.startActivity(intent);
                            activity.finish();
                        } else {
                            PreferenceUtils.putValue("campus", false);
                            // A company user with an empty language or location stays on this
                            // screen while the activity's fetchLocations completes the profile;
                            // with both set the user goes to MainActivity.
                            if (user.getLanguage().isEmpty() || user.getLocation().isEmpty()) {
                                activity.fetchLocations(user);
                            } else {
                                intent = new Intent(activity, MainActivity.class);
                                activity.startActivity(intent);
                                activity.finish();
                            }
                        }
                    } else {
                        // A reply with no user rows means the code was rejected; the code entry
                        // screen is started anew and this one finished.
                        Toast.makeText(activity, "The code is incorrect", Toast.LENGTH_SHORT).show();
                        intent = new Intent(activity, EmailCodeActivity.class);

                        activity.startActivity(intent);
                        activity.finish();
                    }
                }
                activity.hideLoading();
            }
        });
    }

    /**
     * Signs in again using the saved token copy; any failure calls onLoginFailed so the activity
     * can fall back to its own login.
     */
    public void loginWithToken(String tokenCopy) {
        // The token is checked with checkToken, and the token in the returned user overwrites
        // "token_copy" for the next sign-in.
        activity.showLoading();
        RemoteApiClient apiClient = new RemoteApiClient();
        apiClient.checkToken(tokenCopy).enqueue(new Callback<CheckCodeResponse>() {
            @Override
            public void onFailure(Call<CheckCodeResponse> call, Throwable t) {
                // A failure reports onLoginFailed with no message, unlike the code and password
                // flows.
                activity.onLoginFailed();
                activity.hideLoading();
            }

            @Override
            public void onResponse(Call<CheckCodeResponse> call, Response<CheckCodeResponse> response) {
                activity.hideLoading();
                if (response.isSuccessful()) {
                    Intent intent;
                    CheckCodeResponse checkCode = response.body();
                    if (checkCode != null && checkCode.getTable() != null && !checkCode.getTable().isEmpty()) {
                        User user = checkCode.getTable().get(0);
                        PreferenceUtils.saveUser(user);
                        PreferenceUtils.putValue("token_copy", user.getToken());

                        // Unlike verifyCode, the domain is read from the returned user rather than
                        // from input, and the "campus" value is left as stored.
                        if (user.getEmail().contains("@company.example")) {
                            if (user.getLanguage().isEmpty() || user.getLocation().isEmpty()) {
                                activity.fetchLocations(user);
                                // Returning skips startActivity and finish, so the activity stays
                                // open for fetchLocations.
                                return;
                            } else {
                                intent = new Intent(activity, MainActivity.class);
                            }
                        } else {
                            intent = new Intent(activity, MainActivity.class);
                        }
                        activity.startActivity(intent);
                        activity.finish();
                    } else {
                        activity.onLoginFailed();
                    }
                } else {
                    activity.onLoginFailed();
                }
            }
        });
    }

    /**
     * Validates the guest token, then opens MainActivity in guest mode carrying the guest URL and
     * the token passed in; the token in the returned user is the one saved to "token_copy".
     */
    public void guestLoginWithUrl(String token, String url) {
        activity.showLoading();
        RemoteApiClient apiClient = new RemoteApiClient();
        apiClient.checkToken(token).enqueue(new Callback<CheckCodeResponse>() {
            @Override
            public void onFailure(Call<CheckCodeResponse> call, Throwable t) {
                activity.onLoginFailed();
                activity.hideLoading();

            }

            @Override
            public void onResponse(Call<CheckCodeResponse> call, Response<CheckCodeResponse> response) {
                activity.hideLoading();
                if (response.isSuccessful()) {
                    CheckCodeResponse checkCode = response.body();
                    if (checkCode != null && checkCode.getTable() != null && !checkCode.getTable().isEmpty()) {
                        User user = checkCode.getTable().get(0);
                        PreferenceUtils.saveUser(user);
                        PreferenceUtils.putValue("token_copy", user.getToken());
                        // Guests are flagged external_company, but "campus" is left as previously
                        // stored.
                        PreferenceUtils.putValue("external_company", true);

                        Intent intent = new Intent(activity, MainActivity.class);
                        intent.putExtra("guest", true);
                        intent.putExtra("url", url);
                        intent.putExtra("token", token);
                        activity.startActivity(intent);
                        activity.finish();
                    } else {
                        activity.onLoginFailed();
                    }
                } else {
                    activity.onLoginFailed();
                }
            }
        });
    }

    public void routeByEmailDomain(final String email) {
        final String emailDomain = email.split("@")[1];

        if (WelcomeUtils.checkConnection(activity)) {
            activity.showLoading();
            RemoteApiClient client = new RemoteApiClient();
            // Both the domain and the full email are sent; the reply names the backend URL and,
            // optionally, an SSO URL.
            client.checkUrlBack(emailDomain, email).enqueue(new Callback<CheckUrlBack>() {
                @Override
                public void onFailure(Call<CheckUrlBack> call, Throwable t) {
                    if (!WelcomeUtils.isNetworkAvailable(activity)) {
                        WelcomeUtils.showConnectivityError(activity);
                    } else {
                        WelcomeUtils.showGenericError(activity);
                    }
                    activity.hideLoading();
                }

                @Override
                public void onResponse(Call<CheckUrlBack> call, Response<CheckUrlBack> response) {
                    // Loading is hidden on every response; on an unsuccessful one, or an empty
                    // backend URL, nothing else happens.
                    activity.hideLoading();
                    if (response.isSuccessful()) {
                        CheckUrlBack checkUrlBack = response.body();
                        if (checkUrlBack != null && checkUrlBack.getUrlBackend() != null && !checkUrlBack.getUrlBackend().isEmpty()) {
                            // A backend URL containing "campus" stores a fixed remote URL instead
                            // of the returned one and continues with an emailed code; any other
                            // backend URL is stored as given.
                            if (checkUrlBack.getUrlBackend().contains("campus")) {
                                PreferenceUtils.putValue("remoteURL", "https://welcome.example/RemoteAPI.aspx");
                                // sendEmailCode reads the email back from preferences, so it must
                                // be saved before that call.
                                PreferenceUtils.putValue("email", email);
                                sendEmailCode(false);
                            } else {
                                PreferenceUtils.putValue("remoteURL", checkUrlBack.getUrlBackend());
                                PreferenceUtils.putValue("email", email);

                                // A non-empty SSO URL selects the web SSO login; a missing or
                                // empty one falls back to email/password.
                                Intent intent = checkUrlBack.getUrlSSO() != null && !checkUrlBack.getUrlSSO().isEmpty() ?
                                        new Intent(activity, WebViewLoginSSOActivity.class)
                                                .putExtra("urlSso", checkUrlBack.getUrlSSO()) :
                                        new Intent(activity, EmailPasswordActivity.class);

                                activity.startActivity(intent);
                                activity.finish();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Only a status of exactly 1 marks a guest, who goes to email/password entry with guest and
     * email extras; any other status goes through domain routing. A transport failure or an
     * unsuccessful status calls onLoginFailed.
     */
    public void checkIfGuest(final String email) {
        activity.showLoading();

        RemoteApiClient apiClient = new RemoteApiClient();
        apiClient.isUserGuest(email).enqueue(new Callback<IsUserGuestResponse>() {
            @Override
            public void onFailure(Call<IsUserGuestResponse> call, Throwable t) {
                activity.hideLoading();
                activity.onLoginFailed();
            }

            @Override
            public void onResponse(Call<IsUserGuestResponse> call, Response<IsUserGuestResponse> response) {
                activity.hideLoading();
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        Intent intent = new Intent(activity, EmailPasswordActivity.class);
                        intent.putExtra("guest", true);
                        intent.putExtra("email", email);
                        activity.startActivity(intent);
                        activity.finish();
                    } else {
                        routeByEmailDomain(email);
                    }
                } else {
                    activity.onLoginFailed();
                }
            }
        });
    }

    /**
     * Takes the target email from the "email" preference, not a parameter. On success with reset
     * true, only loading is hidden and the screen stays; with false, the email is stored again and
     * the code entry screen opens. A transport failure with a network present is shown as a
     * nonexistent email, through showEmailError and a toast.
     */
    public void sendEmailCode(final boolean reset) {
        final String email = PreferenceUtils.getValue("email", String.class);
        activity.showLoading();

        RemoteApiClient apiClient = new RemoteApiClient();
        apiClient.createOnboardingUserCode(email).enqueue(new Callback<ResponseBody>() {
            @Override public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                activity.hideLoading();
                if (!WelcomeUtils.isNetworkAvailable(activity)) {
                    WelcomeUtils.showConnectivityError(activity);
                } else {
                    activity.showEmailError();
                    Toast.makeText(activity, "Email doesn't exist", Toast.LENGTH_SHORT).show();
                }
            }

            @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if (!reset) {
                        PreferenceUtils.putValue("email", email);
                        Intent intent = new Intent(activity, EmailCodeActivity.class);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                }
                // Hidden on every response; an unsuccessful status shows nothing else.
                activity.hideLoading();
            }
        });
    }
}
