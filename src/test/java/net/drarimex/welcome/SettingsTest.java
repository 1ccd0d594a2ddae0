/*
 * Checks the settings page reached from MainActivity's navigation drawer. It covers which page
 * each kind of user gets, the loading of profile, location and language lists, and the Edit/Done
 * cycle that saves to the server and then to PreferenceUtils. It also covers the fingerprint
 * switch, photo upload and the privacy link. Each test signs in through Device, opens settings
 * with openSettings or openLoadedSettings, and reads fields from the current page fragment through
 * view. After a save, server state is checked through Device.SERVER and local state through
 * PreferenceUtils.
 */
package net.drarimex.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import net.drarimex.onboarding.R;
import net.drarimex.welcome.activities.MainActivity;
import net.drarimex.welcome.fragments.SettingsFragment;
import net.drarimex.welcome.fragments.WebFragment;
import net.drarimex.welcome.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * One test replaces this with a new Device for a second user, so the lambdas read the field
     * each time rather than a captured copy.
     */
    private Device device;

    @Before
    public void online() {
        Device.reportNetwork();
        device = new Device();
    }

    private String pageUrl() {
        // Returns an empty string while the page is not a WebFragment, so URL polls stay false
        // during fragment changes.
        return device.page() instanceof WebFragment ? device.page().getArguments().getString("url") : "";
    }

    /**
     * Searches the page fragment's view, so it fails if the page has no view yet; callers wait for
     * the page first.
     */
    private <T extends View> T view(int id) {
        return device.page().getView().findViewById(id);
    }

    private void openSettings(String email) {
        // Waits for a page fragment before selecting the drawer item, so the selection replaces a
        // page that is already shown.
        device.signInWithCode(email).untilShown(MainActivity.class).until(() -> device.page() != null);
        device.select(R.id.nav_settings);
    }

    /** Settings of an onboarding user, with the profile and both lists loaded. */
    private void openLoadedSettings(String email) {
        openSettings(email);
        assertTrue(device.page() instanceof SettingsFragment);
        // Two language entries mean the language list has loaded; settle then lets remaining work
        // finish before the tests read the fields.
        device.until(() -> ((Spinner) view(R.id.sp_settings_language)).getCount() == 2).settle();
    }

    /** Edit, the change, and Done, until the server has taken it. */
    private void editAndSave(Runnable change) {
        // edit_btn belongs to the activity, not the fragment, and its label switches between Edit
        // and Done.
        TextView edit = device.main().findViewById(R.id.edit_btn);
        edit.performClick();
        change.run();
        edit.performClick();
        device.until(() -> "Edit".contentEquals(edit.getText()));
    }

    @Test
    public void campusAndCompanyUsersGetTheirProfileOrSettingsPage() {
        // A campus user gets a profile web page, with the token as a query parameter, instead of
        // SettingsFragment.
        device.signInAndSkipOnboarding("carla.diaz@uni.example").until(() -> device.page() != null);
        device.select(R.id.nav_settings);
        device.until(() -> pageUrl().equals("https://services.example/Campus/profile.aspx?token=token-carla"));

        // The second user resumes a stored session on a new Device; the lambda reads the device
        // field, which by then holds the new one.
        device = new Device().resumeSession("cora.corp@corp.example", "token-cora").untilShown(MainActivity.class).until(() -> device.page() != null);
        device.select(R.id.nav_settings);
        device.until(() -> pageUrl().equals("https://settings.example/SettingsPageWelcome.aspx?token=token-cora"));
    }

    @Test
    public void profileLocationsAndLanguagesAreLoaded() {
        openLoadedSettings("anna.berg@company.example");
        assertEquals("Anna", ((EditText) view(R.id.tv_settings_firstname)).getText().toString());
        assertEquals("anna.berg@company.example", ((TextView) view(R.id.tv_settings_email)).getText().toString());
        Spinner locations = view(R.id.sp_settings_location);
        assertEquals(3, locations.getCount());
        assertEquals("Berlin", locations.getSelectedItem());
        assertEquals("German (DE)", ((Spinner) view(R.id.sp_settings_language)).getAdapter().getItem(1));
    }

    @Test
    public void editBeforeTheLanguagesArriveShowsTheNotReadyMessage() {
        device.signInWithCode("anna.berg@company.example").untilShown(MainActivity.class).until(() -> device.page() != null);
        // Making the server unreachable after sign-in but before settings open keeps the language
        // list from loading.
        Device.SERVER.setReachable(false);
        device.select(R.id.nav_settings);
        // Half a second of simulated time lets the failed requests finish before Edit is pressed.
        device.run(Duration.ofMillis(500));
        // With no languages loaded, Edit shows a dialog with settings_data_error instead of
        // unlocking the fields.
        device.main().findViewById(R.id.edit_btn).performClick();
        assertEquals(device.main().getString(R.string.settings_data_error),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void editUnlocksTheFieldsAndDoneSavesThemOnTheServerThenLocally() {
        openLoadedSettings("anna.berg@company.example");
        TextView edit = device.main().findViewById(R.id.edit_btn);
        EditText firstName = view(R.id.tv_settings_firstname);
        // Fields stay disabled until Edit is pressed, and the label then becomes Done.
        assertTrue(!firstName.isEnabled());
        edit.performClick();
        assertEquals("Done", edit.getText().toString());
        assertTrue(firstName.isEnabled());
        firstName.setText("Annabel");
        // Clicking the row, not the switch, toggles it; the assertion after it expects the switch
        // to be off.
        view(R.id.rl_settings_receive_push_notification).performClick();
        assertTrue(!((Switch) view(R.id.sw_receive_push_notification)).isChecked());
        edit.performClick();

        device.until(() -> "Edit".contentEquals(edit.getText()));
        assertEquals("Annabel", PreferenceUtils.getUser().getFirstName());
        // Push notifications are stored as the string 0 for off.
        assertEquals("0", PreferenceUtils.getUser().getPushNotifications());
        // Saving also stores a supportPhone preference, although the test did not edit it.
        assertEquals("0004930123456", PreferenceUtils.getValue("supportPhone", String.class));
        // After saving, the drawer header shows the new first name together with the last name.
        View header = ((NavigationView) device.main().findViewById(R.id.navigation_view)).getHeaderView(0);
        assertEquals("Annabel Berg", ((TextView) header.findViewById(R.id.user_name_tv)).getText().toString());
        assertEquals("Annabel", Device.SERVER.user("token-anna").get("FirstName").getAsString());
    }

    @Test
    public void theUsersLanguageIsSelectedAndDoneKeepsIt() {
        openLoadedSettings("mia.moreno@company.example");
        // The stored language selects its entry on load, and saving an unrelated change must send
        // ES back rather than the first entry.
        assertEquals("Spanish (ES)", ((Spinner) view(R.id.sp_settings_language)).getSelectedItem());
        editAndSave(() -> ((EditText) view(R.id.tv_settings_firstname)).setText("Mia Luz"));
        assertEquals("ES", Device.SERVER.user("token-mia").get("language").getAsString());
    }

    @Test
    public void settingsOpenAgainAfterAnEmptyPhoneIsSaved() {
        openLoadedSettings("anna.berg@company.example");
        editAndSave(() -> ((EditText) view(R.id.tv_settings_phone)).setText(""));
        // An empty phone reaches the server as a single space, yet on reopening the field shows
        // empty rather than the space.
        assertEquals(" ", Device.SERVER.user("token-anna").get("Phone").getAsString());
        // Going home and back rebuilds SettingsFragment from the saved data.
        device.select(R.id.nav_home).select(R.id.nav_settings).settle();
        assertEquals("", ((EditText) view(R.id.tv_settings_phone)).getText().toString());
    }

    @Test
    @Config(application = BiometricTest.FingerprintDevice.class)
    public void fingerprintSwitchIsStored() {
        openLoadedSettings("anna.berg@company.example");
        assertEquals(View.VISIBLE, view(R.id.rl_settings_fingerprint).getVisibility());
        // One click on the row stores the fingerprint preference as true.
        view(R.id.rl_settings_fingerprint).performClick();
        assertEquals(true, PreferenceUtils.getValue("fingerprint", Boolean.class));
    }

    @Test
    public void photoRowTakesAGalleryImageOrACameraPhotoUploadsAndShowsItHereAndInTheHeader() throws Exception {
        openLoadedSettings("mia.moreno@company.example");
        view(R.id.rl_settings_upload_photo).performClick();
        // The photo row asks for camera permission first; answering request code 1 with both
        // permissions granted opens a chooser.
        assertEquals(Manifest.permission.CAMERA, shadowOf(device.main()).getLastRequestedPermission().requestedPermissions[0]);
        device.page().onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(device.main()).getNextStartedActivityForResult().intent.getAction());

        // A real image file serves as the gallery pick and arrives through onActivityResult with
        // request code 100.
        File picture = new File("stubs/server/photos/anna.png").getAbsoluteFile();
        device.page().onActivityResult(100, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        device.until(() -> "Photo updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The uploaded photo's URL is stored on the user and starts with the server's photos path
        // followed by the token.
        assertTrue(PreferenceUtils.getUser().getPhoto().startsWith("https://remote-api.example/photos/token-mia-"));
        device.until(() -> view(R.id.civ_user_image).getVisibility() == View.VISIBLE);
        View header = ((NavigationView) device.main().findViewById(R.id.navigation_view)).getHeaderView(0);
        device.until(() -> header.findViewById(R.id.user_image).getVisibility() == View.VISIBLE);

        view(R.id.rl_settings_upload_photo).performClick();
        device.page().onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Device.takePhoto answers the camera intent, and the result then arrives with null data,
        // so the page must use the file it handed to the camera.
        Device.takePhoto(shadowOf(device.main()).getNextStartedActivityForResult().intent);
        device.page().onActivityResult(100, Activity.RESULT_OK, null);
        // The second upload's name ends in -2.jpeg, which lets the wait tell it apart from the
        // first.
        device.until(() -> PreferenceUtils.getUser().getPhoto().endsWith("-2.jpeg"));
    }

    @Test
    public void privacyRowOpensThePrivacyPage() {
        openLoadedSettings("anna.berg@company.example");
        view(R.id.rl_settings_privacy_policy).performClick();
        // 200 ms of simulated time lets the page change before its URL is read.
        device.run(Duration.ofMillis(200));
        assertEquals("https://welcome.example/Onboarding/privacy-policy.html", pageUrl());
    }
}
