/*
 * Robolectric tests of the main screen's navigation drawer. They cover which menu items each kind
 * of account sees and which page a selection opens. They also cover the header's name and photo or
 * initials, the support call when no number has arrived, and the logout question. Each test builds
 * a fresh Device after the static reportNetwork call and signs in through Device helpers. It then
 * polls with until, because pages, menu items and header images appear only after server answers.
 * The private helpers read the live activity's NavigationView and the current page, so they only
 * work while a MainActivity is shown.
 */
package net.drarimex.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import net.drarimex.onboarding.R;
import net.drarimex.welcome.activities.LoginActivity;
import net.drarimex.welcome.activities.MainActivity;
import net.drarimex.welcome.fragments.SettingsFragment;
import net.drarimex.welcome.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    /**
     * Assigned anew before each test; every helper below reads the current activity and page
     * through it.
     */
    private Device device;

    @Before
    public void online() {
        // The static network call comes before the Device is constructed; tests that need to be
        // offline call loseNetwork later, as the support-call test does.
        Device.reportNetwork();
        device = new Device();
    }

    private Menu menu() {
        // The view is looked up on the current activity on every call rather than kept, because
        // sign-in, recreate and logout replace the activity; on a screen without this view the
        // lookup gives null and getMenu throws.
        return ((NavigationView) device.activity().findViewById(R.id.navigation_view)).getMenu();
    }

    private boolean shows(int id) {
        // findItem returns null for an id that is not in the menu, so an absent item throws here
        // instead of reading as hidden.
        return menu().findItem(id).isVisible();
    }

    private String pageUrl() {
        // Yields an empty string while no page is attached or the page has no arguments, so
        // until() polls can compare before the first page exists; String.valueOf turns a missing
        // url argument into the text "null", which never matches an expected address.
        Fragment page = device.page();
        return page == null || page.getArguments() == null ? "" : String.valueOf(page.getArguments().getString("url"));
    }

    @Test
    public void companyUserGetsThePortalHomeAndNoContactOrOnboardingItems() {
        // The session is resumed with a ready token, and the expected home address carries that
        // token and the email as query parameters.
        device.resumeSession("cora.corp@corp.example", "token-cora").untilShown(MainActivity.class);
        device.until(() -> pageUrl().equals("https://portal.example/Welcome/home.html?token=token-cora&email=cora.corp@corp.example"));
        // Every one of these seven items must be hidden for this account.
        for (int id : new int[]{R.id.nav_contact, R.id.nav_checklist, R.id.nav_meet_team, R.id.nav_documents, R.id.nav_bookmark, R.id.nav_survey, R.id.nav_chat}) {
            assertFalse(shows(id));
        }
    }

    @Test
    public void campusUserGetsTheCampusHomeAndProfileForSettings() {
        // A campus account is sent to onboarding on its first sign-in, so the skip path is what
        // reaches the main screen here.
        device.signInAndSkipOnboarding("carla.diaz@uni.example");
        device.until(() -> pageUrl().equals("https://services.example/Campus/home.aspx?token=token-carla&email=carla.diaz@uni.example"));
        // For this account the settings entry is titled Profile, contact stays visible and the
        // onboarding items stay hidden.
        assertEquals("Profile", menu().findItem(R.id.nav_settings).getTitle().toString());
        assertTrue(shows(R.id.nav_contact));
        for (int id : new int[]{R.id.nav_checklist, R.id.nav_meet_team, R.id.nav_documents, R.id.nav_survey}) {
            assertFalse(shows(id));
        }
    }

    @Test
    public void onboardingItemsFollowTheActivitiesOfTheUsersLocation() {
        device.signInWithCode("anna.berg@company.example").untilShown(MainActivity.class);
        device.until(() -> pageUrl().startsWith("https://services.example/Onboarding/Onboarding.aspx?command=Home&token=token-anna"));
        // until is needed because these items are shown only after the account's location data
        // arrives; the first account gets all three.
        device.until(() -> shows(R.id.nav_checklist) && shows(R.id.nav_meet_team) && shows(R.id.nav_survey));

        device.signInWithCode("mia.moreno@company.example").untilShown(MainActivity.class);
        // A second account signed in within the same test gets only the checklist, so visibility
        // is recomputed per sign-in and not kept from the previous user.
        device.until(() -> shows(R.id.nav_checklist) && !shows(R.id.nav_meet_team) && !shows(R.id.nav_survey));
    }

    @Test
    public void externalCompanyUserGetsOnlyTheServerMenu() {
        device.signInWithPassword("dan.evans@partner.example", "partner-pass").untilShown(MainActivity.class);
        // Waiting for an item with id 0 is how the test knows the server menu is built; its five
        // items carry ids 0 to 4 in order, as the asserts read them.
        device.until(() -> menu().findItem(0) != null);
        assertEquals(5, menu().size());
        assertEquals("Home", menu().findItem(0).getTitle().toString());
        assertEquals("Projects", menu().findItem(1).getTitle().toString());
        assertNotNull(menu().findItem(1).getIcon());
        assertEquals("Logout", menu().findItem(4).getTitle().toString());

        // A server item opens a web page whose address is the item's address followed by language,
        // email and token parameters.
        device.select(1);
        assertEquals("https://remote-api.example/partner/projects.aspx?lang=en&email=dan.evans@partner.example&token=token-dan", pageUrl());
        // An icon name the icon font does not know leaves a working item without an icon.
        device.select(2);
        assertEquals("https://remote-api.example/partner/news.aspx?lang=en&email=dan.evans@partner.example&token=token-dan", pageUrl());
        device.select(3);
        // Item 3 opens the settings page instead of a web page, and item 4, the last, raises the
        // logout question.
        assertTrue(device.page() instanceof SettingsFragment);
        device.select(4);
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to log out?", ((TextView) question.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void serverMenuRefusedOnRecreationLeavesTheMainScreenOpen() {
        device.signInWithPassword("dan.evans@partner.example", "partner-pass").untilShown(MainActivity.class);
        device.until(() -> menu().findItem(0) != null).settle();
        // Expiring the token on the fake server makes the menu request fail during the recreated
        // activity's setup; the test only requires that the main screen stays open, not that the
        // menu is rebuilt.
        Device.SERVER.expireSession("token-dan");
        device.recreate().settle();
        assertTrue(device.activity() instanceof MainActivity);
    }

    @Test
    public void supportCallBeforeTheNumberHasArrivedSaysSo() throws InterruptedException {
        device.signInWithCode("anna.berg@company.example");
        // The server takes the code and its answer is handled before the device goes offline.
        long end = System.currentTimeMillis() + 10_000;
        while (Device.SERVER.lastCode("anna.berg@company.example") != null && System.currentTimeMillis() < end) Thread.sleep(20);
        // awaitQuiet and then idling the main looper are the steps that let the sign-in answer be
        // handled before the network is lost.
        Device.SERVER.awaitQuiet(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The device goes offline as the main screen opens, so the support number never arrives.
        Device.loseNetwork();
        device.untilShown(MainActivity.class).settle();
        // A granted result for request code 200 is delivered straight to the activity with no real
        // prompt; the negative button of the dialog it raises is the one that goes on to the call.
        device.main().onRequestPermissionsResult(200, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no support number received, the call ends in the generic error dialog instead of a
        // dial intent.
        assertEquals(device.main().getString(R.string.error_generic), Device.message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void headerShowsTheNameAndThePhoto() {
        device.signInWithCode("anna.berg@company.example").untilShown(MainActivity.class);
        // Header index 0 holds the name, photo and initials views checked below.
        View header = ((NavigationView) device.activity().findViewById(R.id.navigation_view)).getHeaderView(0);
        assertEquals("Anna Berg", ((TextView) header.findViewById(R.id.user_name_tv)).getText().toString());
        // The photo loads asynchronously; once it is visible the default initials view is gone.
        device.until(() -> header.findViewById(R.id.user_image).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, header.findViewById(R.id.user_image_def).getVisibility());
    }

    @Test
    public void headerShowsTheInitialsWhereThePhotoDoesNotLoad() {
        device.signInWithCode("mia.moreno@company.example").untilShown(MainActivity.class);
        View header = ((NavigationView) device.activity().findViewById(R.id.navigation_view)).getHeaderView(0);
        // When the photo does not load, the initials view shows the first letter of each name
        // part, for example a first and last name both starting with M give MM.
        device.until(() -> "MM".equals(((TextView) header.findViewById(R.id.user_image_name)).getText().toString()));
        assertEquals(View.VISIBLE, header.findViewById(R.id.user_image_def).getVisibility());
    }

    @Test
    public void logoutNoKeepsTheSessionAndYesClearsIt() {
        device.signInWithCode("anna.berg@company.example").untilShown(MainActivity.class);
        device.select(R.id.nav_logout);
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button here means staying signed in: the drawer's checked item goes back to
        // home and the stored user remains.
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.nav_home, ((NavigationView) device.activity().findViewById(R.id.navigation_view)).getCheckedItem().getItemId());
        assertNotNull(PreferenceUtils.getUser());

        device.select(R.id.nav_logout);
        question = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button is the one that logs out: the login screen opens and both the stored
        // user and the token_copy value are cleared.
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        device.untilShown(LoginActivity.class);
        assertNull(PreferenceUtils.getUser());
        assertNull(PreferenceUtils.getValue("token_copy", String.class));
    }
}
