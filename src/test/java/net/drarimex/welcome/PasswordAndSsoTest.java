/*
 * Drives the login screen through the email-and-password, guest, custom-tab SSO and web-view SSO
 * paths. For each path it asserts which activity the flow ends on, which toast appears and what is
 * stored in PreferenceUtils. Every test starts from a fresh LoginActivity opened by openLogin, and
 * the signIn and enterPassword helpers type into a field and press its button through the shared
 * Device. Server answers are asynchronous, so the tests poll with device.until and untilShown
 * rather than check once. Web-view events are fired by hand on the shadow WebViewClient instead of
 * coming from real page loads.
 */
package net.drarimex.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import net.drarimex.onboarding.R;
import net.drarimex.welcome.activities.EmailPasswordActivity;
import net.drarimex.welcome.activities.LoginActivity;
import net.drarimex.welcome.activities.MainActivity;
import net.drarimex.welcome.activities.WebViewLoginSSOActivity;
import net.drarimex.welcome.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PasswordAndSsoTest {
    /**
     * Rebuilt before every test by openLogin, so no test sees another test's activity.
     */
    private Device device;

    @Before
    public void openLogin() {
        Device.reportNetwork();
        device = new Device().start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    /**
     * The screen that follows depends on the address, as the tests show: partner and guest
     * addresses lead to EmailPasswordActivity, and the sso address leads to
     * WebViewLoginSSOActivity.
     */
    private void signIn(String email) {
        device.type(R.id.email_et, email).click(R.id.sign_in_btn);
    }

    /**
     * On the password screen, the sign_in_code_btn button is the one that submits the password.
     */
    private void enterPassword(String password) {
        device.type(R.id.password_et, password).click(R.id.sign_in_code_btn);
    }

    @Test
    public void emptyPasswordIsRefusedAndWrongOneSaysSo() {
        signIn("dan.evans@partner.example");
        device.untilShown(EmailPasswordActivity.class);
        // The empty-password toast is asserted at once, with no wait, so this check is expected to
        // happen on the device without a server round trip.
        enterPassword("");
        assertEquals("The password can not be empty", ShadowToast.getTextOfLatestToast());
        enterPassword("guess");
        // A wrong password needs the server's answer, so the toast is polled for; the next line
        // then confirms that the screen did not move on.
        device.until(() -> "Wrong email or password.".equals(ShadowToast.getTextOfLatestToast()));
        device.untilShown(EmailPasswordActivity.class);
    }

    @Test
    public void rightPasswordReachesTheMainScreen() {
        signIn("dan.evans@partner.example");
        device.untilShown(EmailPasswordActivity.class);
        enterPassword("partner-pass");
        device.untilShown(MainActivity.class);
        // The token issued for this account is expected under the token_copy preference once the
        // main screen shows.
        assertEquals("token-dan", PreferenceUtils.getValue("token_copy", String.class));
    }

    @Test
    public void guestSignsInAndTheMainScreenOpensTheGuestPage() {
        signIn("gina.gast@visitor.example");
        device.untilShown(EmailPasswordActivity.class);
        enterPassword("guest-pass");
        device.untilShown(MainActivity.class);
        // The guest flag and the guest home URL reach MainActivity as extras on its intent.
        Intent intent = device.activity().getIntent();
        assertTrue(intent.getBooleanExtra("guest", false));
        assertEquals("https://remote-api.example/guest/home.html", intent.getStringExtra("url"));
        // The fragment's URL is the intent URL with lang and email query parameters added;
        // startsWith leaves room for further parameters after the email.
        device.until(() -> shownUrl().startsWith("https://remote-api.example/guest/home.html?lang=en&email=gina.gast@visitor.example"));
    }

    /**
     * Returns an empty string while home_content holds no fragment yet, so the polling condition
     * stays false instead of throwing.
     */
    private String shownUrl() {
        Fragment page = ((MainActivity) device.activity()).getSupportFragmentManager().findFragmentById(R.id.home_content);
        return page == null ? "" : page.getArguments().getString("url");
    }

    @Test
    public void guestErrorTextFromTheServerIsShown() {
        signIn("gina.gast@visitor.example");
        device.untilShown(EmailPasswordActivity.class);
        enterPassword("wrong");
        // Expects the server's own guest error wording, which differs from the fixed partner
        // message and has no full stop.
        device.until(() -> "Wrong guest email or password".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void ssoButtonOpensACustomTabAndItsReturnSignsInByToken() {
        device.activity().findViewById(R.id.sign_in_sso_btn).performClick();
        // The SSO button starts a view intent for the portal host, not another activity of the
        // app.
        Intent tab = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("sso-portal.example", tab.getData().getHost());

        device.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("welcome://sso?email=cora.corp@corp.example&token=token-cora")));
        device.untilShown(MainActivity.class);
    }

    @Test
    public void webSsoLoadsItsAddressAndTheRedirectSignsInByToken() {
        signIn("sam.sso@sso.example");
        device.untilShown(WebViewLoginSSOActivity.class);
        WebView web = device.activity().findViewById(R.id.sso_wb);
        assertEquals("https://remote-api.example/sso/login.aspx", shadowOf(web).getLastLoadedUrl());

        // remoteURL is set just before the redirect so the test can check afterwards that the
        // redirect handling cleared it.
        PreferenceUtils.putValue("remoteURL", "https://remote-api.example/sso/RemoteAPI.aspx");
        // Calling shouldOverrideUrlLoading directly simulates the page redirecting to the done
        // address, which carries the email and token.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "https://remote-api.example/sso/done?email=cora.corp@corp.example&token=token-cora");
        assertNull(PreferenceUtils.getValue("remoteURL", String.class));
        device.untilShown(MainActivity.class);
    }

    /** The web view reports that loading this address failed. */
    private static void loadFails(WebView web, String url, boolean page) {
        shadowOf(web).getWebViewClient().onReceivedError(web, new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return page; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        }, new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            @Override public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
    }

    @Test
    public void webSsoGoesOnPastAFailedImageAndAPageWithoutCookiesAndAFailedPageReturnsToLogin() {
        signIn("sam.sso@sso.example");
        device.untilShown(WebViewLoginSSOActivity.class);
        WebView web = device.activity().findViewById(R.id.sso_wb);
        // A failed favicon, which is not the main frame, and a finished page on another host must
        // both leave the SSO screen open.
        loadFails(web, "https://remote-api.example/sso/favicon.ico", false);
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://s2-onesource.example/sso/start.aspx");
        // Running 200 ms of simulated time lets any delayed reaction happen before the instanceof
        // check.
        device.run(Duration.ofMillis(200));
        assertTrue(device.activity() instanceof WebViewLoginSSOActivity);

        // A failed main-frame load sends the user back to LoginActivity.
        loadFails(web, "https://remote-api.example/sso/login.aspx", true);
        device.run(Duration.ofMillis(200)).untilShown(LoginActivity.class);
    }
}
