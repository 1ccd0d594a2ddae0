/*
 * Robolectric tests of the meet-the-team page: the manager and peer lists, a member's details
 * page, and the call and mail actions from it. Setup signs in a company user, waits for a first
 * page and selects the team item. It then waits until the team fragment has bound the first
 * manager row and the second peer row. The helpers read rows and texts of whatever page is
 * current, so they must be used while that page's view exists.
 */
package net.drarimex.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import net.drarimex.onboarding.R;
import net.drarimex.welcome.activities.MainActivity;
import net.drarimex.welcome.fragments.MeetTeamDetailsFragment;
import net.drarimex.welcome.fragments.MeetTeamFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MeetTeamTest {
    private Device device;

    @Before
    public void openTeam() {
        Device.reportNetwork();
        device = new Device().signInWithCode("anna.berg@company.example").untilShown(MainActivity.class);
        device.until(() -> device.page() != null);
        device.select(R.id.nav_meet_team);
        // Waiting for peer position 1 rather than 0 makes sure at least two peer rows are bound
        // before any test reads them.
        device.until(() -> device.page() instanceof MeetTeamFragment && member(R.id.rv_mt_peers, 1) != null && member(R.id.rv_mt_manager, 0) != null);
    }

    private View member(int list, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not bound yet, and
        // returning null instead of throwing is what lets until() keep polling.
        RecyclerView.ViewHolder holder = ((RecyclerView) device.page().getView().findViewById(list)).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private String text(View parent, int id) {
        // The cast also covers the details page's EditText fields, since EditText extends
        // TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void openPaul() {
        // The first peer's profile link opens the details page; the wait ends only once that page
        // is current and its name text is non-empty.
        member(R.id.rv_mt_peers, 0).findViewById(R.id.tv_mt_profile).performClick();
        device.until(() -> device.page() instanceof MeetTeamDetailsFragment && !text(device.page().getView(), R.id.tv_mtd_name).isEmpty());
    }

    @Test
    public void managersAndPeersAreListedWithPhotoOrInitials() {
        // Exactly one manager is listed.
        assertEquals(1, ((RecyclerView) device.page().getView().findViewById(R.id.rv_mt_manager)).getAdapter().getItemCount());
        assertEquals("Marta Lind", text(member(R.id.rv_mt_manager, 0), R.id.tv_mt_name));
        ImageView photo = member(R.id.rv_mt_manager, 0).findViewById(R.id.iv_mt_image);
        // The manager's photo loads asynchronously, so the test waits until the image view is
        // visible and holds a drawable.
        device.until(() -> photo.getVisibility() == View.VISIBLE && photo.getDrawable() != null);
        assertEquals("Paul Novak", text(member(R.id.rv_mt_peers, 0), R.id.tv_mt_name));
        // A peer without a photo shows two initials, one from each name part, inside the visible
        // initials container.
        assertEquals("PN", text(member(R.id.rv_mt_peers, 0), R.id.tv_image_name));
        assertEquals(View.VISIBLE, member(R.id.rv_mt_peers, 0).findViewById(R.id.rl_user_image_content).getVisibility());
    }

    @Test
    public void memberDetailsShowNameRangeRoleEmailPhoneAndInitialsThenBackReturnsToTheList() {
        openPaul();
        View details = device.page().getView();
        assertEquals("Paul Novak", text(details, R.id.tv_mtd_name));
        // The range field shows which list the member came from, here peer.
        assertEquals("peer", text(details, R.id.tv_mtd_range));
        assertEquals("Engineer", text(details, R.id.tv_mtd_role));
        assertEquals("paul.novak@company.example", text(details, R.id.et_mtd_email));
        assertEquals("+49 30333444", text(details, R.id.et_mtd_mobile));
        assertEquals("PN", text(details, R.id.tv_nameText));
        device.main().onBackPressed();
        // Back from the details page returns to the team list once the clock has run 300 ms.
        device.run(Duration.ofMillis(300));
        assertTrue(device.page() instanceof MeetTeamFragment);
    }

    @Test
    public void callAfterThePermissionAndTheConfirmation() {
        openPaul();
        // The mobile icon requests CALL_PHONE before any question is shown.
        device.page().getView().findViewById(R.id.itv_mobile_ic).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(device.main()).getLastRequestedPermission().requestedPermissions[0]);
        // An interrupted request answers with no results, and nothing is asked.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Results are delivered straight to the page fragment with request code 102; counting
        // shown dialogs before and after proves no question appeared.
        device.page().onRequestPermissionsResult(102, new String[]{Manifest.permission.CALL_PHONE}, new int[0]);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // After granting the permission on the application, a granted result raises the
        // confirmation, and here the positive button confirms, unlike the main screen's support
        // call.
        device.page().onRequestPermissionsResult(102, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(device.main()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The member's number is dialed exactly as stored, with its plus sign and space kept.
        assertEquals("tel:+49 30333444", call.getData().toString());
    }

    @Test
    public void emailOpensAMailChooser() {
        openPaul();
        device.page().getView().findViewById(R.id.itv_email_ic).performClick();
        Intent chooser = shadowOf(device.main()).getNextStartedActivity();
        // Mail goes through a chooser that wraps the actual intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The wrapped intent is ACTION_SENDTO, and the scheme-specific part of its data is the
        // member's address.
        assertEquals("paul.novak@company.example", mail.getData().getSchemeSpecificPart());
    }
}
