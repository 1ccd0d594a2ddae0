/*
 * Checks how the main screen's WebFragment handles events in its web view: link routing by
 * address, refreshing the user after an edit, the bookmark heart, the file chooser, back
 * navigation and offline loading. Each test starts signed in, with the home WebFragment shown and
 * the urls preference stored. Page events are fired directly on the shadow WebViewClient and
 * WebChromeClient. Started activities are read back from the shadow of MainActivity.
 */
package net.drarimex.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Network;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import net.drarimex.onboarding.R;
import net.drarimex.welcome.activities.MainActivity;
import net.drarimex.welcome.fragments.WebFragment;
import net.drarimex.welcome.models.User;
import net.drarimex.welcome.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    private Device device;

    @Before
    public void signIn() {
        Device.reportNetwork();
        device = new Device().signInWithCode("anna.berg@company.example").untilShown(MainActivity.class);
        // Tests begin only when both the web page fragment and the urls preference are present.
        device.until(() -> device.page() instanceof WebFragment && PreferenceUtils.getValue("urls", List.class) != null);
    }

    private WebView web() {
        // Looks up the web view afresh each time, because selecting a drawer item can replace the
        // fragment.
        return device.page().getView().findViewById(R.id.webview);
    }

    /** A link clicked on the page shown. */
    private void follow(String url) {
        // Idling the main looper after the call makes any dialog or activity start posted by the
        // handler happen before the assertions.
        shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        // Each call takes the next started activity off the shadow's queue, so each intent is
        // checked exactly once.
        return shadowOf(device.main()).getNextStartedActivity();
    }

    @Test
    public void linksAreRoutedByKind() {
        device.select(R.id.nav_home);
        follow("https://corp-intranet.example/news.aspx");
        // An outside intranet address loads inside the web view.
        assertEquals("https://corp-intranet.example/news.aspx", shadowOf(web()).getLastLoadedUrl());
        shadowOf(web()).getWebViewClient().onPageFinished(web(), "https://corp-intranet.example/news.aspx");

        // Links that leave the page for another app leave no loading dialog behind.
        follow("https://portal.example/Welcome/links.html");
        // These links start an intent whose package is com.android.chrome.
        assertEquals("com.android.chrome", nextStarted().getPackage());
        assertFalse(Device.loadingShows());
        follow("https://www.allaboutcookies.org/");
        assertEquals("com.android.chrome", nextStarted().getPackage());

        follow("intent://yourcircuit.com/meeting");
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("https://yourcircuit.com/meeting", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        assertFalse(Device.loadingShows());

        // play.google.com store links open with a plain view intent.
        follow("https://play.google.com/store/apps/details?id=x");
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());

        // Other services.example pages stay in the web view.
        follow("https://services.example/Onboarding/other.aspx");
        assertEquals("https://services.example/Onboarding/other.aspx", shadowOf(web()).getLastLoadedUrl());

        // The portal index page is treated as logging out and asks for confirmation first.
        follow("https://portal.example/Welcome/index.html");
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to log out?", ((TextView) question.findViewById(android.R.id.message)).getText().toString());
        assertFalse(Device.loadingShows());
    }

    @Test
    public void profilePageAfterTheEditPageRefreshesTheUser() {
        // The stored location is set to Paris, so the refresh shows when it changes back to
        // Berlin.
        User stale = PreferenceUtils.getUser();
        stale.setLocation("Paris");
        PreferenceUtils.saveUser(stale);
        // Opening the edit page and then the profile page reloads the user from the server, while
        // the profile page itself still loads.
        follow("https://services.example/Campus/edit.aspx");
        follow("https://services.example/Campus/profile.aspx");
        assertEquals("https://services.example/Campus/profile.aspx", shadowOf(web()).getLastLoadedUrl());
        device.until(() -> "Berlin".equals(PreferenceUtils.getUser().getLocation()));
    }

    @Test
    public void heartShowsAndTogglesTheBookmarkOnTheServer() {
        String url = "https://services.example/Onboarding/news.aspx";
        ImageView heart = device.main().findViewById(R.id.bookmark_iv);
        // Committing a bookmarkable page shows the heart, outlined while the page is not
        // bookmarked.
        shadowOf(web()).getWebViewClient().onPageCommitVisible(web(), url);
        device.until(() -> heart.getVisibility() == View.VISIBLE);
        // getCreatedFromResId identifies which drawable the heart currently holds.
        assertEquals(R.drawable.ic_heart_outlined, shadowOf(heart.getDrawable()).getCreatedFromResId());

        heart.performClick();
        device.until(() -> shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.ic_heart);
        heart.performClick();
        device.until(() -> shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.ic_heart_outlined);

        // After bookmarking again, committing the same page once more must keep the filled heart,
        // which matches the server's bookmark.
        heart.performClick();
        device.until(() -> shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.ic_heart);
        shadowOf(web()).getWebViewClient().onPageCommitVisible(web(), url);
        // Half a second of simulated time lets any check caused by the second commit finish before
        // the final assertion.
        device.run(Duration.ofMillis(500));
        assertEquals(R.drawable.ic_heart, shadowOf(heart.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void fileChooserGetsAGalleryImageOrACameraPhotoAfterThePermissions() throws Exception {
        // A one-element array lets the lambda hand back the result the page delivers.
        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> chosen[0] = value;
        shadowOf(web()).getWebChromeClient().onShowFileChooser(web(), callback, null);
        assertEquals(Manifest.permission.CAMERA, shadowOf(device.main()).getLastRequestedPermission().requestedPermissions[0]);
        // An interrupted request answers with no results, and nothing opens.
        device.page().onRequestPermissionsResult(2888, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[0]);
        assertNotEquals(Intent.ACTION_CHOOSER, shadowOf(device.main()).getNextStartedActivityForResult().intent.getAction());

        // The permissions are granted in the shadow application as well as in the result, so the
        // page's own permission check also passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        device.page().onRequestPermissionsResult(2888, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(device.main()).getNextStartedActivityForResult().intent.getAction());

        Uri picture = Uri.parse("content://media/external/images/media/7");
        // A gallery pick arrives as the result's data and reaches the callback as its only entry.
        device.page().onActivityResult(2888, Activity.RESULT_OK, new Intent().setData(picture));
        assertEquals(picture, chosen[0][0]);

        shadowOf(web()).getWebChromeClient().onShowFileChooser(web(), callback, null);
        // With no data on the result, the callback gets a file Uri for the camera photo; its
        // non-zero length shows the photo was written.
        Device.takePhoto(shadowOf(device.main()).getNextStartedActivityForResult().intent);
        device.page().onActivityResult(2888, Activity.RESULT_OK, null);
        assertEquals("file", chosen[0][0].getScheme());
        assertTrue(new File(chosen[0][0].getPath()).length() > 0);
    }

    @Test
    public void backGoesBackInThePageAndTwiceOnTheHomePageClosesTheApp() {
        // While the web view can go back, a back press goes back in it once.
        shadowOf(web()).setCanGoBack(true);
        device.main().onBackPressed();
        assertEquals(1, shadowOf(web()).getGoBackInvocations());
        shadowOf(web()).setCanGoBack(false);

        String home = web().getUrl();
        device.main().onBackPressed();
        // On the home page, the first back press runs backHome in the page instead of finishing.
        assertEquals("javascript:backHome();", shadowOf(web()).getLastLoadedUrl());
        assertTrue(!device.main().isFinishing());
        // A script run in the page leaves the page's address as it was.
        web().loadUrl(home);
        // Once the home address is restored, the second back press finishes the activity.
        device.main().onBackPressed();
        assertTrue(device.main().isFinishing());
    }

    @Test
    public void offlineThePageShowsTheConnectivityMessageAndABlankPage() {
        // A second network that comes and goes leaves the app online on the first.
        Network second = ShadowNetwork.newInstance(2);
        // Every registered network callback receives both the arrival and the loss of the second
        // network.
        Device.networkCallbacks().forEach(callback -> callback.onAvailable(second));
        Device.networkCallbacks().forEach(callback -> callback.onLost(second));
        device.select(R.id.nav_home);
        device.until(() -> device.page() instanceof WebFragment && device.page().getView() != null);
        // While still online, home loads the onboarding page.
        assertTrue(shadowOf(web()).getLastLoadedUrl().startsWith("https://services.example/Onboarding/Onboarding.aspx"));

        // After the network is lost, the next home selection loads about:blank and shows the
        // poor-connectivity message.
        Device.loseNetwork();
        device.select(R.id.nav_home);
        device.until(() -> device.page() instanceof WebFragment && device.page().getView() != null);
        assertEquals("about:blank", shadowOf(web()).getLastLoadedUrl());
        Dialog message = ShadowDialog.getLatestDialog();
        assertEquals(device.main().getString(R.string.error_poor_connectivity),
                ((TextView) message.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void bookmarksPageOpens() {
        device.select(R.id.nav_bookmark);
        device.until(() -> device.page() instanceof WebFragment && device.page().getView() != null);
        // The bookmarks page URL carries the user's token as a query parameter.
        assertEquals("https://services.example/Onboarding/bookmark.aspx?token=token-anna", shadowOf(web()).getLastLoadedUrl());
    }
}
