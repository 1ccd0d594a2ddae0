/*
 * Opens the checklist from the main screen's drawer and checks its rows: title, duration, image,
 * and a tick coloured from the user's logs. A tap on a tick toggles the log on the server, and the
 * colour only follows once it is saved. A tap that cannot be saved leaves the state, so the next
 * tap makes the same toggle. A refused list shows the generic error with no loading dialog left,
 * and a row opens its details, from which Back returns to the list.
 */
package net.drarimex.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import net.drarimex.onboarding.R;
import net.drarimex.welcome.activities.MainActivity;
import net.drarimex.welcome.fragments.ChecklistDetailsFragment;
import net.drarimex.welcome.fragments.ChecklistFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ChecklistTest {
    /**
     * The tick's text colour of a checked item; an unchecked one is Color.DKGRAY.
     */
    private static final int CHECKED = Color.parseColor("#4ca151");
    private Device device;

    @Before
    public void openChecklist() {
        Device.reportNetwork();
        device = new Device().signInWithCode("anna.berg@company.example").untilShown(MainActivity.class);
        // Waiting for a page makes sure MainActivity shows its content before the drawer is used.
        device.until(() -> device.page() != null);
        device.select(R.id.nav_checklist);
        // findViewHolderForAdapterPosition returns null for a row not yet laid out, so waiting for
        // row 2 lets the tests read rows 0 to 2 directly.
        device.until(() -> device.page() instanceof ChecklistFragment && list().getAdapter() != null && row(2) != null);
    }

    private RecyclerView list() {
        return device.page().getView().findViewById(R.id.rv_checklist);
    }

    private RecyclerView.ViewHolder row(int position) {
        return list().findViewHolderForAdapterPosition(position);
    }

    private TextView tick(int position) {
        return row(position).itemView.findViewById(R.id.iv_item_checked);
    }

    @Test
    public void itemsShowTitleDurationImageAndTheTicksOfTheUsersLogs() {
        assertEquals("Collect your badge", ((TextView) row(0).itemView.findViewById(R.id.tv_item_title)).getText().toString());
        assertEquals("1 h", ((TextView) row(1).itemView.findViewById(R.id.tv_item_duration)).getText().toString());
        device.until(() -> ((ImageView) row(0).itemView.findViewById(R.id.iv_item_image)).getDrawable() != null);
        // Row 0 starts checked and row 1 does not, as the user's stored logs say.
        assertEquals(CHECKED, tick(0).getCurrentTextColor());
        assertNotEquals(CHECKED, tick(1).getCurrentTextColor());
    }

    @Test
    public void tickTogglesTheLogOnTheServerAndThenItsColour() {
        // The colour is waited for, as it changes only after the server's answer.
        tick(1).performClick();
        device.until(() -> tick(1).getCurrentTextColor() == CHECKED);
        tick(0).performClick();
        device.until(() -> tick(0).getCurrentTextColor() == Color.DKGRAY);
        // Row 0 went from checked to DKGRAY and row 1 to checked, so row 0 is item "11" and row 1
        // is item "12"; the logs hold the strings "True" and "False".
        assertEquals("False", Device.SERVER.checklistLog("anna.berg@company.example", "11"));
        assertEquals("True", Device.SERVER.checklistLog("anna.berg@company.example", "12"));
    }

    @Test
    public void tickThatCannotBeSavedKeepsItsStateForTheNextTap() {
        // With the network lost the tap's request fails, and settle() lets the failure be handled.
        Device.loseNetwork();
        tick(0).performClick();
        device.settle();
        Device.reportNetwork();
        tick(0).performClick();
        // One toggle in all: after both taps row 0 is DKGRAY and its log "False", so the failed
        // tap changed nothing.
        device.until(() -> tick(0).getCurrentTextColor() == Color.DKGRAY);
        assertEquals("False", Device.SERVER.checklistLog("anna.berg@company.example", "11"));
    }

    @Test
    public void checklistTheServerRefusesShowsAnErrorAndNoLoadingDialog() {
        // Going home first makes the second checklist selection load the list again, now with a
        // session the server refuses.
        device.select(R.id.nav_home);
        Device.SERVER.expireSession("token-anna");
        device.select(R.id.nav_checklist);
        device.settle();
        // loadingShows() is true while any LoadingDialog is still showing.
        assertFalse(Device.loadingShows());
        assertEquals(device.main().getString(R.string.error_generic), Device.message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void itemOpensItsDetailsAndBackReturnsToTheList() {
        row(2).itemView.performClick();
        device.until(() -> device.page() instanceof ChecklistDetailsFragment
                && "Meet your buddy".contentEquals(((TextView) device.page().getView().findViewById(R.id.tv_checklist_details_title)).getText()));
        assertTrue(((TextView) device.page().getView().findViewById(R.id.tv_checklist_details_description)).getText().toString().startsWith("Have a coffee"));
        device.until(() -> ((ImageView) device.page().getView().findViewById(R.id.iv_checklist_details_image)).getDrawable() != null);
        // After Back and 300 ms of looper time the list is shown again and the drawer still marks
        // nav_checklist.
        device.main().onBackPressed();
        device.run(Duration.ofMillis(300));
        assertTrue(device.page() instanceof ChecklistFragment);
        assertEquals(R.id.nav_checklist, ((NavigationView) device.main().findViewById(R.id.navigation_view)).getCheckedItem().getItemId());
    }
}
