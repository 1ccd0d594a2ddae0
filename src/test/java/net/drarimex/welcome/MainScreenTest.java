/*
 * Robolectric tests of the main screen after a company user has signed in and reached the home web
 * page. They cover session checks on return from the background, the order of back-button steps,
 * the support call, and storing a new push token. Setup signs in by code, waits for MainActivity
 * and then for a WebFragment page, and settles, so each test starts from the home page.
 */
package net.drarimex.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import net.drarimex.onboarding.R;
import net.drarimex.welcome.activities.LoginActivity;
import net.drarimex.welcome.activities.MainActivity;
import net.drarimex.welcome.fragments.DocumentsFragment;
import net.drarimex.welcome.fragments.WebFragment;
import net.drarimex.welcome.notifications.MyFirebaseMessagingService;
import net.drarimex.welcome.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Device device;

    @Before
    public void signIn() {
        Device.reportNetwork();
        device = new Device().signInWithCode("anna.berg@company.example").untilShown(MainActivity.class);
        // Waiting for the WebFragment makes sure the home page is attached before any test selects
        // another page or sends the app to the background.
        device.until(() -> device.page() instanceof WebFragment).settle();
    }

    @Test
    public void refusedTokenOnReturnFromBackgroundSignsOutWithTheSessionExpiredMessage() {
        // Only a token the server refuses signs the user out: returning from the background then
        // shows the login screen with the session-expired dialog.
        Device.SERVER.expireSession("token-anna");
        device.backgroundAndReturn().untilShown(LoginActivity.class);
        assertEquals("Your session has expired. Please sign in again.", Device.message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void beingOfflineAloneNeverSignsOut() {
        Device.loseNetwork();
        // Two seconds of running give the return-from-background check time to act; offline alone
        // must leave both the main screen and the stored user in place.
        device.backgroundAndReturn().run(Duration.ofSeconds(2));
        assertTrue(device.activity() instanceof MainActivity);
        assertNotNull(PreferenceUtils.getUser());
    }

    @Test
    public void backClosesTheDrawerFirstThenGoesHome() {
        device.select(R.id.nav_documents);
        assertTrue(device.page() instanceof DocumentsFragment);
        DrawerLayout drawer = device.main().findViewById(R.id.drawer_layout);
        // Opening without animation makes the drawer count as open at once, before the back press.
        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, back only closes it, so the documents page stays.
        device.main().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(device.page() instanceof DocumentsFragment);

        drawer.closeDrawer(GravityCompat.START, false);
        // With the drawer closed, back leaves the documents page for the home WebFragment once the
        // clock has run 200 ms.
        device.main().onBackPressed();
        device.run(Duration.ofMillis(200));
        assertTrue(device.page() instanceof WebFragment);
    }

    @Test
    public void supportCallDialsTheNormalisedNumberAfterTheConfirmationEachTime() {
        View call = device.main().findViewById(R.id.call_btn);
        assertEquals(View.VISIBLE, call.getVisibility());
        // Tapping the call button requests CALL_PHONE with request code 200; the test then answers
        // that request itself.
        call.performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(device.main()).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(200, shadowOf(device.main()).getLastRequestedPermission().requestCode);

        // The permission is granted on the application so the check made after confirmation
        // passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Two rounds show that every granted result asks again and dials again, with the negative
        // button as the one that confirms the call.
        for (int time = 0; time < 2; time++) {
            device.main().onRequestPermissionsResult(200, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
            AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Do you want to call?", Device.message(question));
            question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The dial is started for a result and its number holds digits only, as the test
            // name's normalising requires.
            Intent dial = shadowOf(device.main()).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_CALL, dial.getAction());
            assertEquals("tel:4930123456", dial.getData().toString());
        }
    }

    @Test
    public void supportCallWithoutThePermissionOnlySaysSo() {
        // Without granting the permission on the application, the confirmed flow only shows a
        // toast; the loop drains every started intent and none may be a call.
        device.main().onRequestPermissionsResult(200, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please allow app to make phone calls", ShadowToast.getTextOfLatestToast());
        for (Intent started = shadowOf(device.main()).getNextStartedActivity(); started != null; started = shadowOf(device.main()).getNextStartedActivity()) {
            assertFalse(Intent.ACTION_CALL.equals(started.getAction()));
        }
    }

    @Test
    public void newPushTokenIsStored() {
        // setupService creates the messaging service so onNewToken can be called directly; the
        // token is then read back from the newPushToken preference.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("push-token-1");
        assertEquals("push-token-1", PreferenceUtils.getValue("newPushToken", String.class));
    }
}
