/*
 * Runs fingerprint authentication and, on success, checks the stored token with the server before
 * opening the main screen. startAuthentication creates a fresh CancellationSignal and registers
 * this object as the callback, and cancelAuthentication cancels the most recent signal. Errors,
 * failures and help messages only show a toast. On success the fingerprint dialog views are hidden
 * and a loading dialog is shown. The reply's first User is then saved and its token stored under
 * token_copy for the next run.
 */
package net.drarimex.welcome.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import net.drarimex.onboarding.R;
import net.drarimex.welcome.api.RemoteApiClient;
import net.drarimex.welcome.dialog.LoadingDialog;
import net.drarimex.welcome.activities.MainActivity;
import net.drarimex.welcome.models.User;
import net.drarimex.welcome.responses.CheckCodeResponse;

public class FingerprintHelper extends FingerprintManager.AuthenticationCallback {

    /**
     * Replaced on each startAuthentication call; it is null before the first call, which makes
     * cancelAuthentication do nothing.
     */
    private CancellationSignal cancellationSignal;

    private final Context context;
    private final Activity activity;
    private final LoadingDialog loadingDialog;

    public FingerprintHelper(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        this.loadingDialog = new LoadingDialog(this.context);
    }

    public void cancelAuthentication() {
        if (this.cancellationSignal != null) {
            this.cancellationSignal.cancel();
        }
    }

    public void startAuthentication(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {
        // Created before the permission check, so cancelAuthentication has a signal to cancel even
        // when authenticate is never called.
        this.cancellationSignal = new CancellationSignal();

        // Without the fingerprint permission the method returns silently: no callback fires and no
        // message is shown.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        manager.authenticate(cryptoObject, this.cancellationSignal, 0, this, null);
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        Toast.makeText(context, "Authentication error: " + errString, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationFailed() {
        Toast.makeText(context, "Authentication failed", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        Toast.makeText(context, "Authentication help: " + helpString, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        Toast.makeText(context, "Authentication succeeded", Toast.LENGTH_LONG).show();

        activity.findViewById(R.id.dialog_fingerprint_content).setVisibility(View.GONE);
        activity.findViewById(R.id.shadow_fp_dialog_view).setVisibility(View.GONE);

        // Reads the token saved by an earlier successful login; an empty string is sent when none
        // is stored.
        String token = PreferenceUtils.getValueOrDefault("token_copy", "", String.class);

        loadingDialog.show();

        RemoteApiClient apiClient = new RemoteApiClient();
        Call<CheckCodeResponse> call = apiClient.checkToken(token);
        call.enqueue(new Callback<CheckCodeResponse>() {
            @Override
            public void onResponse(Call<CheckCodeResponse> call, Response<CheckCodeResponse> response) {
                if (response.isSuccessful()) {
                    CheckCodeResponse checkCodeResponse = response.body();

                    if (checkCodeResponse != null && checkCodeResponse.getTable() != null && !checkCodeResponse.getTable().isEmpty()) {
                        User u = checkCodeResponse.getTable().get(0);

                        // An empty first name from the server is replaced by the name saved
                        // locally before the user is stored.
                        if (u.getFirstName().isEmpty()) {
                            u.setFirstName(PreferenceUtils.getValueOrDefault("name", "", String.class));
                        }

                        PreferenceUtils.saveUser(u);
                        // Stores the server's token, which the next fingerprint login sends to
                        // checkToken.
                        PreferenceUtils.putValue("token_copy", u.getToken());

                        Intent i = new Intent(context, MainActivity.class);
                        context.startActivity(i);
                    } else {
                        WelcomeUtils.showGenericError(context);
                    }

                } else {
                    // A failed HTTP reply is shown as a connectivity error only when no network is
                    // available; otherwise it is shown as a generic error.
                    if (!WelcomeUtils.isNetworkAvailable(context)) {
                        WelcomeUtils.showConnectivityError(context);
                    } else {
                        WelcomeUtils.showGenericError(context);
                    }
                }

                // Every response, successful or not, finishes the activity, after MainActivity has
                // been started when the reply was usable.
                activity.finish();
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<CheckCodeResponse> call, Throwable t) {
                // On a transport failure the activity stays open and only the loading dialog is
                // closed.
                WelcomeUtils.showGenericError(context);
                loadingDialog.dismiss();
            }
        });
    }
}
