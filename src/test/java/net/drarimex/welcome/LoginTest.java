/*
 * Robolectric tests of the email entry screen: local validation, and which next screen the
 * server's answer about an address leads to. The possible outcomes are the code screen, the
 * password screen with or without guest mode, the web SSO screen or an error toast. Each test
 * opens LoginActivity through a fresh Device after reportNetwork, types an address and taps sign
 * in. Screens reached after a server call are awaited with untilShown or until, because the answer
 * arrives asynchronously.
 */
package net.drarimex.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import net.drarimex.onboarding.R;
import net.drarimex.welcome.activities.EmailCodeActivity;
import net.drarimex.welcome.activities.EmailPasswordActivity;
import net.drarimex.welcome.activities.LoginActivity;
import net.drarimex.welcome.activities.WebViewLoginSSOActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Device device;

    @Before
    public void openLogin() {
        Device.reportNetwork();
        // The Device is started directly on the login activity, so no session exists at the start
        // of a test.
        device = new Device().start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    private EditText email() {
        return device.activity().findViewById(R.id.email_et);
    }

    private void signIn(String address) {
        // The outcome is read afterwards from the latest toast or from the next shown activity.
        device.type(R.id.email_et, address).click(R.id.sign_in_btn);
    }

    @Test
    public void emptyOrMalformedEmailIsRefusedAndCleared() {
        // An empty text, an address without an at-sign, and one with nothing after it are all
        // refused the same way; the field is cleared after each, so every round starts empty.
        for (String address : new String[]{"", "anna.berg", "anna@"}) {
            signIn(address);
            assertEquals("Please enter a valid email", ShadowToast.getTextOfLatestToast());
            assertEquals("", email().getText().toString());
        }
    }

    @Test
    public void companySsoAddressIsSentToSso() {
        signIn("cora.corp@corp.example");
        // The toast is asserted right after the click without waiting, so this refusal happens
        // synchronously, and the field is cleared as for malformed input.
        assertEquals("Please use Sign in with SSO", ShadowToast.getTextOfLatestToast());
        assertEquals("", email().getText().toString());
    }

    @Test
    public void enterKeySignsInAndGuestOpensThePasswordScreenInGuestMode() {
        email().setText("gina.gast@visitor.example");
        // Releasing Enter in the field starts the same sign-in as the button.
        email().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        device.untilShown(EmailPasswordActivity.class);
        Intent intent = device.activity().getIntent();
        // Guest mode and the typed email both reach the password screen as intent extras.
        assertTrue(intent.getBooleanExtra("guest", false));
        assertEquals("gina.gast@visitor.example", intent.getStringExtra("email"));
    }

    @Test
    public void campusBackendSendsACodeAndOpensTheCodeScreen() {
        signIn("carla.diaz@uni.example");
        device.untilShown(EmailCodeActivity.class);
        // The fake server records the code it sent, and that code must be six characters long.
        assertEquals(6, Device.SERVER.lastCode("carla.diaz@uni.example").length());
    }

    @Test
    public void ssoBackendOpensTheWebSsoScreen() {
        signIn("sam.sso@sso.example");
        device.untilShown(WebViewLoginSSOActivity.class);
        // The SSO address reaches the web screen as the urlSso extra.
        assertEquals("https://remote-api.example/sso/login.aspx", device.activity().getIntent().getStringExtra("urlSso"));
    }

    @Test
    public void otherBackendOrAnEmptySsoAddressOpensThePasswordScreen() {
        signIn("dan.evans@partner.example");
        device.untilShown(EmailPasswordActivity.class);
        // Without guest mode the guest extra is absent, so its default false is read.
        assertFalse(device.activity().getIntent().getBooleanExtra("guest", false));

        // A second address, entered in the same test through enterEmail, must also lead to the
        // password screen.
        device.enterEmail("lea.lang@legacy.example").untilShown(EmailPasswordActivity.class);
    }

    @Test
    public void emailTheServerDoesNotKnowShowsItsMessage() {
        signIn("nobody@company.example");
        // until is needed because the server's message arrives as a toast after its answer; the
        // screen stays and the field is cleared.
        device.until(() -> "Email doesn't exist".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(device.activity() instanceof LoginActivity);
        assertEquals("", email().getText().toString());
    }
}
