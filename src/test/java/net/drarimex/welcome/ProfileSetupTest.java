/*
 * Signs in with an email code and checks the location and language picker dialog that follows.
 * Locations are listed in sorted order, and selecting another location replaces the language list.
 * OK saves both choices to the stored user before the main screen opens. The lists arrive from the
 * server, so every check polls through the shared Device.
 */
package net.drarimex.welcome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import androidx.appcompat.app.AlertDialog;

import net.drarimex.onboarding.R;
import net.drarimex.welcome.activities.MainActivity;
import net.drarimex.welcome.models.User;
import net.drarimex.welcome.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileSetupTest {

    /**
     * Reads a spinner's entries through its adapter as strings, so whole lists can be compared
     * with equals.
     */
    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        SpinnerAdapter adapter = spinner.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) items.add(String.valueOf(adapter.getItem(i)));
        return items;
    }

    @Test
    public void pickerShowsSortedLocationsAndTheLanguagesOfTheSelectedOneAndOkSavesTheChoice() {
        Device.reportNetwork();
        Device device = new Device().signInWithCode("ben.kraus@company.example");
        // Waits until the latest dialog is the picker itself, recognised by its location spinner,
        // rather than any earlier dialog.
        device.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.locationSpinner) != null);
        Dialog picker = ShadowDialog.getLatestDialog();
        Spinner locations = picker.findViewById(R.id.locationSpinner);
        Spinner languages = picker.findViewById(R.id.langSpinner);
        assertEquals(List.of("Berlin", "Madrid", "Paris"), items(locations));
        device.until(() -> items(languages).equals(List.of("English (EN)", "German (DE)")));

        // Index 1 is Madrid in the sorted list, and selecting it reloads the languages; settle
        // runs before a language is chosen so the reload cannot replace the list under the
        // selection.
        locations.setSelection(1);
        device.until(() -> items(languages).equals(List.of("English (EN)", "Spanish (ES)"))).settle();
        languages.setSelection(1);
        ((AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the OK click and the dismissal before polling for
        // MainActivity.
        shadowOf(Looper.getMainLooper()).idle();

        device.untilShown(MainActivity.class);
        User user = PreferenceUtils.getUser();
        // The language is stored as its code, ES, not as its display text.
        assertEquals("ES", user.getLanguage());
        assertEquals("Madrid", user.getLocation());
    }
}
