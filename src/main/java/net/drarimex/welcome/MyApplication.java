/*
 * Sets up process-wide state when the application starts. onCreate registers the object for
 * activity callbacks, publishes the static instance and records the biometric hardware the device
 * reports. It then sets up the icon font, turns off image-loader logging, and on newer API levels
 * starts a network callback and requests the secret key. The lifecycle callbacks share a
 * started-activity counter and two flags. Together these decide whether MainActivity re-checks its
 * code status when the app comes back to the foreground.
 */
package net.drarimex.welcome;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;

import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;

import com.nostra13.universalimageloader.utils.L;

import net.drarimex.welcome.activities.MainActivity;
import net.drarimex.welcome.security.SecretKeyProvider;
import net.drarimex.welcome.handlers.NetworkStateCallback;

/**
 * Holds the platform and version details and watches every activity to tell a return from
 * background apart from a rotation.
 */
public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Assigned in onCreate, so it is null until the application object has been created.
     */
    public static MyApplication instance;

    public String osVersion;
    public String platform;
    public String appVersion;

    /**
     * Set by detectBiometrics during onCreate and never changed afterwards.
     */
    public boolean biometricAvailable;

    /**
     * Number of activities between onStart and onStop; 0 means no activity of the app is currently
     * started.
     */
    private int startedActivityCount = 0;
    /**
     * True only until the first onActivityStarted, so a cold start never triggers the code-status
     * check.
     */
    private boolean firstStart = true;
    /**
     * Copied from the activity that stopped most recently; true when that stop was part of a
     * rotation or another configuration change.
     */
    private boolean changingConfigurations;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        MyApplication.instance = this;
        detectBiometrics();

        Iconify.with(new FontAwesomeModule());
        L.writeLogs(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            registerNetworkMonitor();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // Asks the provider for its key at startup on API 23 and later; any exception is
                // only printed, so startup goes on without it.
                SecretKeyProvider.getInstance().getSecretKey();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Below API 23 the flag stays false; from API 23 a fingerprint sensor counts, and from API 29
     * iris or face hardware counts too. For example, a device with face hardware only reports
     * false on API 28 and true on API 29.
     */
    private void detectBiometrics() {
        biometricAvailable = false;

        PackageManager packageManager = this.getPackageManager();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            biometricAvailable = packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                biometricAvailable = biometricAvailable ||
                        packageManager.hasSystemFeature(PackageManager.FEATURE_IRIS) ||
                        packageManager.hasSystemFeature(PackageManager.FEATURE_FACE);
            }
        }
    }

    public static Context getInstance() {
        return instance;
    }

    private void registerNetworkMonitor() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // The request is built without any added criteria, and the callback is registered once per
        // onCreate.
        connectivityManager.registerNetworkCallback(
                new NetworkRequest.Builder()
                        .build(),
                new NetworkStateCallback()
        );
    }

    //Activity Lifecycle Callbacks Implements
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {
        // Going to the background, MainActivity stops and the count drops from 1 to 0 with the
        // flag false; on return it starts, the count goes from 0 to 1, and checkCodeStatus runs.
        // On a rotation the stop records true, so the restart back to 1 is skipped.
        ++startedActivityCount;

        if (startedActivityCount == 1 && !changingConfigurations) {
            if (activity instanceof MainActivity) {
                if (!firstStart) {
                    ((MainActivity) activity).checkCodeStatus();
                }
            }
        }

        // Cleared after every start, so only the very first start of the process is excluded.
        firstStart = false;
    }

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {
        // Read before the decrement so that the next start can tell a configuration change apart
        // from a real trip to the background.
        changingConfigurations = activity.isChangingConfigurations();
        --startedActivityCount;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
