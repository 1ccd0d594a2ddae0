/*
 * Launch screen that hides the status bar and blocks rooted devices with a dialog. On other
 * devices it waits 1.5 seconds, then chooses between token login and the login screen. A stored
 * user with a token, and with fingerprint login off, goes through activityHelper.loginWithToken;
 * every other case opens LoginActivity. If that login fails, onLoginFailed clears the stored
 * credentials only when a network is available, then opens LoginActivity with expired set to true.
 */
package net.drarimex.welcome.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.crashlytics.internal.common.CommonUtils;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;

import net.drarimex.onboarding.R;
import net.drarimex.welcome.activities.onboarding.ProgressActivity;
import net.drarimex.welcome.models.User;
import net.drarimex.welcome.utils.PreferenceUtils;
import net.drarimex.welcome.utils.WelcomeUtils;

public class SplashScreenActivity extends ProgressActivity {

    private User user;
    private Context context;


    /**
     * Returns true when the device is rooted, after showing a dialog that cannot be cancelled and
     * whose only button finishes the activity. onCreate then skips navigation, so the app goes no
     * further.
     */
    private boolean checkRootAndBlock() {
        if(CommonUtils.isRooted()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Root permissions");
            builder.setMessage("You are not allowed to use this application in a rooted device");
            builder.setCancelable(false);
            builder.setPositiveButton("Ok", (dialog, which) -> finish());
            builder.create().show();
            return true;
        } else return false;
    }

    private void navigateAfterDelay() {
        new Handler(getMainLooper()).postDelayed(() -> {

            this.user = PreferenceUtils.getUser();
            // The fingerprint flag defaults to false when it was never stored.
            boolean fingerPrintActive = PreferenceUtils.getValueOrDefault("fingerprint", false, Boolean.class);
            String token = this.user != null ? this.user.getToken(): null;
            // Example: a user with a token and fingerprint off goes to loginWithToken. The same
            // user with fingerprint on, or a user without a token, opens LoginActivity.
            if(this.user != null && token != null && !fingerPrintActive) {
                activityHelper.loginWithToken(token);
            } else {
                startActivity(new Intent(context, LoginActivity.class));
                finish();
            }
        }, 1500);
    }

    private void hideStatusBar() {
        // API 30 and later hide the status bar through the insets controller; older versions use
        // the fullscreen window flag.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars());
            }
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onLoginFailed() {

        // When offline, the stored token and user are kept, so a failure caused only by missing
        // connectivity does not log the user out.
        if(WelcomeUtils.isNetworkAvailable(context)) {
            PreferenceUtils.putValue("token_copy", "");
            PreferenceUtils.putValue("fingerprint", false);
            PreferenceUtils.saveUser(null);
        }
        // LoginActivity receives expired=true whether or not the credentials were cleared.
        startActivity(new Intent(getApplicationContext(), LoginActivity.class).putExtra("expired", true));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);
        hideStatusBar();
        // The context field must be set before the delayed runnable and onLoginFailed use it.
        this.context = this;
        Iconify.with(new FontAwesomeModule());
        if (!checkRootAndBlock()) navigateAfterDelay();
    }
}
