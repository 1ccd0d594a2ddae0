/*
 * Tests the code screen reached by entering an email on the login screen. Sign-in checks the
 * privacy box first and then that the code is not empty; only then does the server judge the code.
 * A right code sends a company user to MainActivity, a company user lacking language or location
 * to a profile dialog on the same screen, and a new campus user to OnBoardingActivity, storing
 * "campus" as false or true. Resend asks for a new code and stays, leaving no loading dialog.
 */
package net.drarimex.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;

import net.drarimex.onboarding.R;
import net.drarimex.welcome.activities.EmailCodeActivity;
import net.drarimex.welcome.activities.MainActivity;
import net.drarimex.welcome.activities.OnBoardingActivity;
import net.drarimex.welcome.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CodeSignInTest {
    private Device device;

    @Before
    public void online() {
        Device.reportNetwork();
    }

    /** Signs in by email on the login screen, as the user does, up to the code screen. */
    private void openCodeScreen(String email) {
        // The code screen shows only after the server answers the email, so it is waited for.
        device = new Device().enterEmail(email).untilShown(EmailCodeActivity.class);
    }

    private void enterCode(String code, boolean privacyAccepted) {
        ((CheckBox) device.activity().findViewById(R.id.checkbox_campus)).setChecked(privacyAccepted);
        device.type(R.id.code_et, code).click(R.id.sign_in_code_btn);
    }

    @Test
    public void privacyBoxAndCodeAreRequired() {
        openCodeScreen("anna.berg@company.example");
        // Even the right code is refused without the box, so the privacy check comes first.
        enterCode(Device.SERVER.lastCode("anna.berg@company.example"), false);
        assertEquals("You need to accept Privacy Policy.", ShadowToast.getTextOfLatestToast());
        enterCode("", true);
        assertEquals("The code can not be empty", ShadowToast.getTextOfLatestToast());
        // After 300 ms of looper time the screen is still the code screen, as both checks stopped
        // the sign-in.
        device.run(Duration.ofMillis(300));
        assertTrue(device.activity() instanceof EmailCodeActivity);
    }

    @Test
    public void wrongCodeSaysSo() {
        openCodeScreen("anna.berg@company.example");
        enterCode("wrong", true);
        // The toast follows the server's answer, so it is waited for.
        device.until(() -> "The code is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        device.untilShown(EmailCodeActivity.class);
    }

    @Test
    public void rightCodeLeadsTheCompanyUserToTheMainScreen() {
        openCodeScreen("anna.berg@company.example");
        enterCode(Device.SERVER.lastCode("anna.berg@company.example"), true);
        device.untilShown(MainActivity.class);
        // The default is true, so reading false proves the app wrote false rather than leaving the
        // key unset.
        assertEquals(false, PreferenceUtils.getValueOrDefault("campus", true, Boolean.class));
    }

    @Test
    public void companyUserWithoutLanguageOrLocationGoesToProfileSetup() {
        openCodeScreen("ben.kraus@company.example");
        enterCode(Device.SERVER.lastCode("ben.kraus@company.example"), true);
        // The profile dialog is recognised by its locationSpinner, while the activity stays
        // EmailCodeActivity.
        device.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.locationSpinner) != null);
        assertTrue(device.activity() instanceof EmailCodeActivity);
    }

    @Test
    public void rightCodeLeadsTheNewCampusUserToOnboarding() {
        openCodeScreen("carla.diaz@uni.example");
        enterCode(Device.SERVER.lastCode("carla.diaz@uni.example"), true);
        device.untilShown(OnBoardingActivity.class);
        // Here the default is false, so true was written by the sign-in.
        assertEquals(true, PreferenceUtils.getValueOrDefault("campus", false, Boolean.class));
    }

    @Test
    public void resendAsksForANewCodeAndStays() {
        openCodeScreen("anna.berg@company.example");
        String first = Device.SERVER.lastCode("anna.berg@company.example");
        device.activity().findViewById(R.id.tv_resend_code).performClick();
        // The server's latest code changes once the resend request arrives.
        device.until(() -> !first.equals(Device.SERVER.lastCode("anna.berg@company.example")));
        device.run(Duration.ofMillis(300));
        assertTrue(device.activity() instanceof EmailCodeActivity);
        Dialog loading = ShadowDialog.getLatestDialog();
        // The latest dialog may be the loading dialog of the resend, and it must be gone.
        assertFalse(loading != null && loading.isShowing());
    }
}
