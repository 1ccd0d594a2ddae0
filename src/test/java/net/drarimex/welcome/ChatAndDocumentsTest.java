/*
 * Tests two drawer pages of the main screen. Chat first asks by dialog: No goes back to the home
 * WebFragment, while Yes loads a chat page whose query carries the user's encoded email and token,
 * and Back then asks before closing. Documents lists the documents of the user's country and
 * routes a click by its item, to a PDF viewer, a view intent or a download. A country with no
 * documents shows an empty message, also after the app returns from the background.
 */
package net.drarimex.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import net.drarimex.onboarding.R;
import net.drarimex.welcome.activities.MainActivity;
import net.drarimex.welcome.fragments.ChatFragment;
import net.drarimex.welcome.fragments.DocumentsFragment;
import net.drarimex.welcome.fragments.WebFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatAndDocumentsTest {
    private Device device;

    @Before
    public void online() {
        Device.reportNetwork();
        // A new Device in each test, built after the network is reported, empties the main looper
        // queue and resets the server.
        device = new Device();
    }

    private void open(int id) {
        // Waits for the home WebFragment before picking from the drawer; callers reach
        // MainActivity first, as page() casts the shown activity to it.
        device.until(() -> device.page() instanceof WebFragment).select(id);
    }

    private void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chatAsksToStartAndNoLeaves() {
        device.signInWithCode("anna.berg@company.example").untilShown(MainActivity.class);
        open(R.id.nav_chat);
        assertTrue(device.page() instanceof ChatFragment);
        // Device.message reads the dialog's android.R.id.message text.
        assertEquals("Do you want to start a chat session?", Device.message(ShadowDialog.getLatestDialog()));
        answer(DialogInterface.BUTTON_NEGATIVE);
        device.until(() -> device.page() instanceof WebFragment);
    }

    @Test
    public void chatYesLoadsTheChatPageWithTheUserAndBackAsksToClose() {
        device.signInWithCode("tom.berg+welcome@company.example").untilShown(MainActivity.class);
        open(R.id.nav_chat);
        answer(DialogInterface.BUTTON_POSITIVE);
        WebView chat = device.page().getView().findViewById(R.id.chat_webview);
        // The plus sign of the address arrives as %2B while the @ stays as is, and the token is
        // this user's session token.
        assertEquals("https://chat.example/views/out/ChatWelcome.html?userMail=tom.berg%2Bwelcome@company.example&token=token-tom",
                shadowOf(chat).getLastLoadedUrl());
        // Back on the chat page asks before closing the session, and Yes returns to the home page.
        device.main().onBackPressed();
        assertEquals("Do you really want to close the chat session?", Device.message(ShadowDialog.getLatestDialog()));
        answer(DialogInterface.BUTTON_POSITIVE);
        device.until(() -> device.page() instanceof WebFragment);
    }

    @Test
    public void documentsOfTheUsersCountryAreListedAndClicksAreRouted() {
        device.signInWithCode("anna.berg@company.example").untilShown(MainActivity.class);
        open(R.id.nav_documents);
        assertTrue(device.page() instanceof DocumentsFragment);
        ListView list = device.page().getView().findViewById(R.id.newsfeed_list);
        // The adapter fills only once the server's answer is handled, so the count of three is
        // waited for rather than read at once.
        device.until(() -> list.getAdapter().getCount() == 3);
        assertEquals("Welcome guide", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.featured_link_title)).getText().toString());

        // The first item opens a viewer, found as an intent of type application/pdf.
        list.performItemClick(list, 0, 0);
        Intent viewer = shadowOf(device.main()).getNextStartedActivity();
        assertEquals("application/pdf", viewer.getType());

        // The second item opens its address with ACTION_VIEW.
        list.performItemClick(list, 1, 1);
        Intent tab = shadowOf(device.main()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://remote-api.example/docs/travel.aspx", tab.getDataString());

        // Write permission is granted first, so the third item's click reaches the download and
        // its toast.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        list.performItemClick(list, 2, 2);
        assertEquals("Document is downloading...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void countryWithoutDocumentsShowsTheEmptyMessage() {
        // resumeSession stores the user with a token and launches the app, skipping the sign-in
        // screens.
        device.resumeSession("sam.sso@sso.example", "token-sam").untilShown(MainActivity.class);
        open(R.id.nav_documents);
        View empty = device.page().getView().findViewById(R.id.tv_noDocs);
        device.until(() -> empty.getVisibility() == View.VISIBLE);
        // Coming back to the app loads the list again, still empty.
        device.backgroundAndReturn().settle();
        // backgroundAndReturn() followed by settle() waits for the server to go quiet and runs the
        // looper 200 ms, so the reload is handled before the count is read.
        assertEquals(0, ((ListView) device.page().getView().findViewById(R.id.newsfeed_list)).getAdapter().getCount());
    }
}
