/*
 * Drives the biometric row of the login screen on an app whose package manager reports a
 * fingerprint sensor. The switch writes a Boolean "fingerprint" preference each time it is
 * clicked. The icon opens the system prompt only when a "token_copy" value is stored, the lock
 * screen is secure and USE_BIOMETRIC is granted; otherwise it shows a toast naming the missing
 * condition. A prompt that succeeds ends on MainActivity.
 */
package net.drarimex.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import net.drarimex.onboarding.R;
import net.drarimex.welcome.activities.LoginActivity;
import net.drarimex.welcome.activities.MainActivity;
import net.drarimex.welcome.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;

/**
 * The config swaps in the subclass below as the application, so every test here runs on a device
 * with a fingerprint sensor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BiometricTest.FingerprintDevice.class)
public class BiometricTest {

    /** The app on a device with a fingerprint sensor. */
    public static class FingerprintDevice extends MyApplication {
        @Override
        public void onCreate() {
            // This is set before super.onCreate(), so the feature is already reported while the
            // app's own start-up runs.
            shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
            super.onCreate();
        }
    }

    private Device device;

    @Before
    public void online() {
        // Each test starts with the app's network callbacks told of a network and with the server
        // in reach.
        Device.reportNetwork();
    }

    private void openLogin() {
        // The login screen is started directly, not through the launcher, and a new Device resets
        // the server and the main looper's queue.
        device = new Device().start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    private void secureLockScreen(boolean secure) {
        KeyguardManager keyguard = (KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE);
        // The shadow makes isKeyguardSecure() return this flag.
        shadowOf(keyguard).setIsKeyguardSecure(secure);
    }

    @Test
    public void switchStoresTheChoice() {
        openLogin();
        View row = device.activity().findViewById(R.id.ll_biometric_login);
        assertEquals(View.VISIBLE, row.getVisibility());
        // Two clicks give true and then false, so the switch stores its state on each change, not
        // only when it is turned on.
        device.activity().findViewById(R.id.biometric_login_sw).performClick();
        assertEquals(true, PreferenceUtils.getValue("fingerprint", Boolean.class));
        device.activity().findViewById(R.id.biometric_login_sw).performClick();
        assertEquals(false, PreferenceUtils.getValue("fingerprint", Boolean.class));
    }

    @Test
    public void iconWithoutAnEarlierSignInSaysSo() {
        openLogin();
        device.activity().findViewById(R.id.biometric_login_iv).performClick();
        assertEquals("You have to login for the first time in order to enable FaceID/TouchID", ShadowToast.getTextOfLatestToast());
        // With no stored token there is only the toast, and no prompt is ever created.
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());
    }

    @Test
    public void promptNeedsASecureLockScreenAndThePermission() {
        // A stored "token_copy" counts as an earlier sign-in for the icon's check.
        PreferenceUtils.putValue("token_copy", "token-anna");
        openLogin();
        // Each half changes one condition: an insecure lock screen with the permission granted
        // gives lock_disabled, and a secure one with the permission denied gives
        // fingerprint_disabled.
        secureLockScreen(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_BIOMETRIC);
        device.activity().findViewById(R.id.biometric_login_iv).performClick();
        assertEquals(device.activity().getString(R.string.lock_disabled), ShadowToast.getTextOfLatestToast());

        secureLockScreen(true);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.USE_BIOMETRIC);
        device.activity().findViewById(R.id.biometric_login_iv).performClick();
        assertEquals(device.activity().getString(R.string.fingerprint_disabled), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());
    }

    @Test
    public void promptSuccessSignsInByToken() {
        PreferenceUtils.putValue("token_copy", "token-anna");
        openLogin();
        secureLockScreen(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_BIOMETRIC);
        device.activity().findViewById(R.id.biometric_login_iv).performClick();
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        // Firing the success callback should lead to a sign-in by the stored token; untilShown
        // steps the looper until MainActivity shows and fails after ten seconds.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        device.untilShown(MainActivity.class);
    }
}
