/*
 * Starts the app at the splash screen and checks its three ways out. A build whose tags look
 * rooted is stopped by a blocking dialog. A stored token that the server accepts leads to
 * MainActivity. A refused token leads to LoginActivity with a session-expired message and removes
 * the stored user.
 */
package net.drarimex.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import net.drarimex.welcome.activities.LoginActivity;
import net.drarimex.welcome.activities.MainActivity;
import net.drarimex.welcome.activities.SplashScreenActivity;
import net.drarimex.welcome.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Before
    public void online() {
        Device.reportNetwork();
    }

    @Test
    public void rootedDeviceIsStoppedByTheBlockingDialog() {
        // The test-keys tag among the build tags is what makes this device count as rooted.
        ShadowBuild.setTags("release-keys,test-keys");
        // Two seconds of simulated time pass the splash delay, yet the splash must still be the
        // current activity.
        Device device = new Device().launch().run(Duration.ofSeconds(2));
        assertTrue(device.activity() instanceof SplashScreenActivity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the button's handler before checking that the activity is
        // finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(device.activity().isFinishing());
    }

    @Test
    public void storedTokenSignsInAgainToTheMainScreen() {
        // The server accepts this token, so the splash goes straight on to the main screen.
        new Device().resumeSession("anna.berg@company.example", "token-anna").untilShown(MainActivity.class);
    }

    @Test
    public void refusedTokenLeadsToLoginWithTheSessionExpiredMessage() {
        new Device().resumeSession("anna.berg@company.example", "token-withdrawn").untilShown(LoginActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Your session has expired. Please sign in again.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Besides the dialog, a refused session clears the stored user.
        assertEquals(null, PreferenceUtils.getUser());
    }
}
