/*
 * Checks the first run with no stored user. After 1600 ms of simulated time the splash has given
 * way to LoginActivity. Entering an email there opens EmailCodeActivity, and the server has issued
 * a code for that address.
 */
package net.drarimex.welcome;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import net.drarimex.onboarding.R;
import net.drarimex.welcome.activities.EmailCodeActivity;
import net.drarimex.welcome.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void withoutStoredUserTheSplashLeadsToLoginWhoseEmailReachesTheCodeScreen() {
        Device.reportNetwork();
        Device device = new Device().launch().run(Duration.ofMillis(1600));
        assertTrue(device.activity() instanceof LoginActivity);

        ((EditText) device.activity().findViewById(R.id.email_et)).setText("anna.berg@company.example");
        device.activity().findViewById(R.id.sign_in_btn).performClick();
        device.untilShown(EmailCodeActivity.class);
        // A code recorded for this email shows the server was asked to send one.
        assertNotNull(Device.SERVER.lastCode("anna.berg@company.example"));
    }
}
