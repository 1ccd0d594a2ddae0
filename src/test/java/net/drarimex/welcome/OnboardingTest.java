/*
 * Robolectric tests of the three-step onboarding shown after a campus user's first sign-in. They
 * check that fields survive moving forward, back and across step tabs, that skip and finish both
 * create the profile, and that a refused token keeps the user on the first step. Setup signs in by
 * code and waits for the first step. fillAllSteps walks steps one and two with their next buttons
 * and fills step three without submitting, so each test chooses how to leave.
 */
package net.drarimex.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.hbb20.CountryCodePicker;

import net.drarimex.onboarding.R;
import net.drarimex.welcome.activities.CompletedOnBoardingActivity;
import net.drarimex.welcome.activities.LoginActivity;
import net.drarimex.welcome.activities.MainActivity;
import net.drarimex.welcome.activities.OnBoarding2Activity;
import net.drarimex.welcome.activities.OnBoarding3Activity;
import net.drarimex.welcome.activities.OnBoardingActivity;
import net.drarimex.welcome.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    private Device device;

    /** A campus user's first sign-in on a fresh install, which leads to onboarding. */
    @Before
    public void signIn() {
        Device.reportNetwork();
        device = new Device().signInWithCode("carla.diaz@uni.example").untilShown(OnBoardingActivity.class);
    }

    private String text(int id) {
        // Reads fields of whichever step is current, so the matching step must be shown first.
        return ((EditText) device.activity().findViewById(id)).getText().toString();
    }

    private void fillAllSteps() {
        device.type(R.id.et_onboarding_firstname, "Carla Maria").type(R.id.et_onboarding_lastname, "Diaz Ruiz")
                .click(R.id.btn_onboarding1_next).untilShown(OnBoarding2Activity.class);
        device.type(R.id.et_onboarding_country, "Portugal").type(R.id.et_onboarding_university, "Uni Lisboa")
                .click(R.id.btn_onboarding2_next).untilShown(OnBoarding3Activity.class);
        ((CountryCodePicker) device.activity().findViewById(R.id.ccp)).setCountryForNameCode("PT");
        // The country code is picked before the number is typed; the stored phone then joins the
        // picker's dialing code and the digits, for example 351 and 912345678 give 351912345678
        // once spaces are removed.
        device.type(R.id.et_onboarding_phone, "912345678");
    }

    @Test
    public void fieldsAreKeptFromStepToStepAndBack() {
        // The first name is filled in from the account before anything is typed.
        assertEquals("Carla", text(R.id.et_onboarding_firstname));
        fillAllSteps();
        // System back on step three and the toolbar arrow on step two each go one step back, with
        // the typed values kept.
        device.activity().onBackPressed();
        device.untilShown(OnBoarding2Activity.class);
        assertEquals("Portugal", text(R.id.et_onboarding_country));
        assertEquals("Uni Lisboa", text(R.id.et_onboarding_university));
        device.click(R.id.iv_toolbar_back2).untilShown(OnBoardingActivity.class);
        assertEquals("Diaz Ruiz", text(R.id.et_onboarding_lastname));
        // The phone typed on step three earlier is in the stored user after going back twice and
        // jumping forward by tab.
        device.click(R.id.fl_onboarding1_tab3).untilShown(OnBoarding3Activity.class);
        assertEquals("351912345678", PreferenceUtils.getUser().getPhone().replace(" ", ""));
    }

    @Test
    public void stepTabsMoveBetweenSteps() {
        // Each step has tabs to both other steps, and all six moves are exercised.
        device.click(R.id.fl_onboarding1_tab3).untilShown(OnBoarding3Activity.class);
        device.click(R.id.fl_onboarding3_tab2).untilShown(OnBoarding2Activity.class);
        device.click(R.id.fl_onboarding2_tab1).untilShown(OnBoardingActivity.class);
        device.click(R.id.fl_onboarding1_tab2).untilShown(OnBoarding2Activity.class);
        device.click(R.id.fl_onboarding2_tab3).untilShown(OnBoarding3Activity.class);
        device.click(R.id.fl_onboarding3_tab1).untilShown(OnBoardingActivity.class);
    }

    @Test
    public void skipCreatesTheProfileAndOpensTheMainScreen() {
        device.click(R.id.tv_toolbar_skip1).untilShown(MainActivity.class);
        // Skipping stores the onboarding flag as true and opens the main screen.
        assertEquals(true, PreferenceUtils.getValue("onboarding", Boolean.class));
    }

    @Test
    public void profileTheServerRefusesShowsAnErrorAndStaysOnOnboarding() {
        // The expired token makes the server refuse the profile; settle lets that answer arrive
        // before the checks.
        Device.SERVER.expireSession("token-carla");
        device.click(R.id.tv_toolbar_skip1).settle();
        // The user stays on the first step and sees the generic error dialog.
        assertTrue(device.activity() instanceof OnBoardingActivity);
        assertEquals(device.activity().getString(R.string.error_generic), Device.message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void finishCreatesTheProfileAndAfterLogoutTheNextSignInOpensTheMainScreen() {
        fillAllSteps();
        // Finishing stores the entered country on the user before the completed screen opens.
        device.click(R.id.btn_onboarding3_next).untilShown(CompletedOnBoardingActivity.class);
        assertEquals("Portugal", PreferenceUtils.getUser().getCountry());
        device.click(R.id.rl_completed_enter).untilShown(MainActivity.class);
        device.select(R.id.nav_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        device.untilShown(LoginActivity.class);
        // The second code sign-in for the same account skips onboarding and opens the main screen,
        // since the profile already exists.
        device.signInWithCode("carla.diaz@uni.example").untilShown(MainActivity.class);
    }
}
