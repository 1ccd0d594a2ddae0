/*
 * Login screen with three entry routes. An email that passes the pattern check and is not on the
 * corporate domain goes to activityHelper.checkIfGuest, and the SSO button opens the portal in a
 * Custom Tab. An intent delivered through onNewIntent carries a token that is passed to
 * activityHelper.loginWithToken. Biometric login reuses the token saved under "token_copy":
 * Android 9 and up shows the system BiometricPrompt, while Android 6 to 8 prepares a keystore AES
 * key and cipher and runs FingerprintHelper behind an in-layout dialog. onCreate reads preferences
 * before binding views, then attaches listeners and may start biometric login.
 */
package net.drarimex.welcome.activities;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import net.drarimex.onboarding.R;
import net.drarimex.welcome.MyApplication;
import net.drarimex.welcome.activities.onboarding.ProgressActivity;
import net.drarimex.welcome.dialog.LoadingDialog;
import net.drarimex.welcome.utils.FingerprintHelper;
import net.drarimex.welcome.utils.PreferenceUtils;
import net.drarimex.welcome.utils.WelcomeUtils;

public class LoginActivity extends ProgressActivity {

    private Context context;
    private Activity activity;
    private KeyguardManager keyguardManager;
    private FingerprintManager fingerprintManager;
    private LinearLayout fingerprintDialogContent;
    private KeyStore keyStore;
    private Cipher cipher;
    private FingerprintHelper fingerprintHelper;
    /**
     * True only when the saved "fingerprint" preference is on and the application reports
     * biometrics available. It seeds the switch and gates automatic login.
     */
    private boolean fingerprintEnabled;
    private EditText emailInput;
    private Button ssoButton;
    private ImageView biometricLoginIcon;
    private Switch biometricSwitch;
    private TextView cancelFingerprintText;
    private LinearLayout signInButton;
    private View fingerprintShadow;
    /**
     * Copy of the session token read from the "token_copy" preference. An empty value means no
     * earlier login, which blocks biometric sign-in.
     */
    private String token;
    /**
     * Token taken from the data URI of the latest intent delivered through onNewIntent.
     */
    private String pendingToken;
    /**
     * Decides whether biometric sign-in may start and toasts the reason for each refusal. A secure
     * lock screen is required first. On Android 9 and up only the USE_BIOMETRIC permission is
     * checked; below that, USE_FINGERPRINT plus at least one enrolled finger is required. Callers
     * only reach this on Android 6 or later, where onCreate assigns keyguardManager.
     */
    private Boolean checkBiometricAvailable () {
        if(keyguardManager.isKeyguardSecure()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.USE_BIOMETRIC)
                        == PackageManager.PERMISSION_GRANTED) {
                    return true;
                } else {
                    Toast.makeText(this, getString(R.string.fingerprint_disabled), Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT)
                        == PackageManager.PERMISSION_GRANTED) {
                    // The enrolment query exists only from Android 6, so lower levels pass this
                    // test unchecked.
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && fingerprintManager.hasEnrolledFingerprints()) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        return true;
                    } else {
                        Toast.makeText(this, getString(R.string.register_one_finger), Toast.LENGTH_LONG).show();
                        return false;
                    }
                } else {
                    Toast.makeText(this, getString(R.string.fingerprint_disabled), Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        } else {
            Toast.makeText(this, getString(R.string.lock_disabled), Toast.LENGTH_SHORT).show();
        }
        // Reached only when the lock screen is not secure, after the lock_disabled toast.
        return false;
    }

    /**
     * Hands the email to activityHelper.checkIfGuest; which step follows is decided there.
     */
    private void requestLoginCode (String email) {
            activityHelper.checkIfGuest(email);
    }

    /**
     * Chooses a path by platform level. Android 9 and up goes straight to the system prompt.
     * Android 6 to 8 first generates the keystore key and initialises the cipher, and only if that
     * succeeds wraps the cipher for FingerprintHelper and shows the in-layout dialog. Below
     * Android 6 nothing happens.
     */
    private void startFingerprintAuth () {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (checkBiometricAvailable()) {
                showBiometricPrompt();
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkBiometricAvailable()) {
                initKeyStore();
                // A false result, such as after the key was permanently invalidated, leaves the
                // dialog hidden and no scan running.
                if (initCipher()) {
                    FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);
                    fingerprintHelper = new FingerprintHelper(this.context, activity);
                    fingerprintHelper.startAuthentication(fingerprintManager, cryptoObject);
                    fingerprintDialogContent.setVisibility(View.VISIBLE);
                    fingerprintShadow.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Only success is overridden, and it logs in with the saved token copy; failures and errors
     * keep the default empty handling. The callback is built only on Android 9 and up, where
     * showBiometricPrompt asks for it.
     */
    private BiometricPrompt.AuthenticationCallback createBiometricCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return new BiometricPrompt.AuthenticationCallback() {

                @Override
                public void onAuthenticationSucceeded(final BiometricPrompt.AuthenticationResult result) {
                    Toast.makeText(LoginActivity.this.context, "Authentication Success", Toast.LENGTH_SHORT).show();
                    activityHelper.loginWithToken(token);
                    super.onAuthenticationSucceeded(result);
                }
            };
        } else {
            return null;
        }
    }

    /**
     * A fresh signal is made for each prompt. With no cancel listener attached, cancelling only
     * stops the prompt.
     */
    private CancellationSignal createCancellationSignal() {
        CancellationSignal cancellationSignal = new CancellationSignal();
        cancellationSignal.setOnCancelListener(null /* listener */);
        return cancellationSignal;
    }

    /**
     * Runs once at the end of onCreate, so a returning user with the switch on and a saved token
     * is asked for biometrics straight away.
     */
    private void autoLoginIfPossible() {
        if (fingerprintEnabled && token != null && !token.isEmpty()) {
            startFingerprintAuth();
        }
    }

    private void bindViews () {
        emailInput = findViewById(R.id.email_et);
        signInButton = findViewById(R.id.sign_in_btn);
        ssoButton = findViewById(R.id.sign_in_sso_btn);
        biometricLoginIcon = findViewById(R.id.biometric_login_iv);
        fingerprintDialogContent = findViewById(R.id.dialog_fingerprint_content);
        cancelFingerprintText = findViewById(R.id.cancel_fp_dialog_tv);
        fingerprintShadow = findViewById(R.id.shadow_fp_dialog_view);
        biometricSwitch = findViewById(R.id.biometric_login_sw);
        // Set before setListeners attaches the switch listener, so restoring the state does not
        // rewrite the "fingerprint" preference.
        biometricSwitch.setChecked(fingerprintEnabled);
        TextView privacyText = findViewById(R.id.tv_privacy);
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        // When the application reports no biometrics, the whole biometric row is hidden, so
        // neither the icon nor the switch can be used.
        if (!MyApplication.instance.biometricAvailable) {
            findViewById(R.id.ll_biometric_login).setVisibility(View.GONE);
        }
        // loadingDialog is inherited from ProgressActivity and is created here, bound to this
        // activity.
        loadingDialog = new LoadingDialog(this);
    }

    private void setListeners () {
        setupKeyboard(findViewById(R.id.scroll_login));
        signInButton.setOnClickListener(view -> {
            WelcomeUtils.hideKeyboard(this.context, signInButton);
            String email = emailInput.getText().toString();
            if (email != null && !email.isEmpty() && isValidEmail(email)) {
                // Addresses containing the corporate domain are refused here and pointed to SSO
                // instead of going to checkIfGuest.
                if (email.contains("@corp.example")) {
                    emailInput.getText().clear();
                    Toast.makeText(this.context, "Please use Sign in with SSO", Toast.LENGTH_SHORT).show();
                } else {
                    requestLoginCode(email);
                }
            } else {
                emailInput.getText().clear();
                Toast.makeText(this.context, "Please enter a valid email", Toast.LENGTH_SHORT).show();
            }
        });

        emailInput.setOnKeyListener((view, keyCode, event) -> {
            // Only the key-up of Enter is handled, so one press submits once. Returning true
            // consumes that key, while every other key falls through to normal typing.
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                signInButton.performClick();
                return true;
            }
            return false;
        });

        ssoButton.setOnClickListener(view -> {
            // The Custom Tab opens only when a network is available; otherwise a connectivity
            // error is shown.
            if (!WelcomeUtils.isNetworkAvailable(context)) {
                WelcomeUtils.showConnectivityError(context);
            } else {
                launchSsoLogin();
            }
        });

        biometricLoginIcon.setOnClickListener(view -> {
            // A saved token is required because biometric success logs in with it. Without one,
            // the user is told to sign in normally first.
            if (token != null && !token.isEmpty()) {
                startFingerprintAuth();
            } else {
                Toast.makeText(context, "You have to login for the first time in order to enable FaceID/TouchID", Toast.LENGTH_LONG).show();
            }
        });

        cancelFingerprintText.setOnClickListener(view -> {
            // fingerprintHelper exists only after the Android 6 to 8 path has started a scan. On
            // Android 9 and up the system prompt has its own Cancel button, so this link does
            // nothing there.
            if (fingerprintHelper != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                fingerprintHelper.cancelAuthentication();
                fingerprintDialogContent.setVisibility(View.GONE);
                fingerprintShadow.setVisibility(View.GONE);
            }
        });

        // The switch only stores the preference; fingerprintEnabled is read again on the next
        // onCreate.
        biometricSwitch.setOnCheckedChangeListener((view, isChecked) -> PreferenceUtils.putValue("fingerprint", isChecked));
    }

    /**
     * Fills the shared platform, OS version and app version fields on MyApplication. If the
     * package lookup fails, the app version becomes an empty string rather than null.
     */
    private void loadAppInfo () {
        MyApplication.instance.platform = "ANDROID";
        MyApplication.instance.osVersion = Build.VERSION.RELEASE;
        PackageManager manager = getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            MyApplication.instance.appVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            MyApplication.instance.appVersion = "";
        }
    }

    private void launchSsoLogin() {
        CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
        intentBuilder.setToolbarColor(getResources().getColor(R.color.colorAccent));
        CustomTabsIntent customTabsIntent = intentBuilder.build();
        customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        customTabsIntent.launchUrl(
                this, Uri.parse("https://sso-portal.example/sso/SAMLAuthRequestInit.aspx?ssoCode=CORP&isWeb2=WELCOME_MOBILE")
        );
    }

    private boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public void showEmailError() {
        emailInput.getText().clear();
    }

    @Override
    public void onLoginFailed() {
        if (WelcomeUtils.isNetworkAvailable(context)) {
            WelcomeUtils.showGenericError(context);
        } else {
            WelcomeUtils.showConnectivityError(context);
        }
    }

    /**
     * Show the FingerPrintPrompt for Android 9
     */
    public void showBiometricPrompt() {
        // The builder needs Android 9, so on lower levels this method does nothing. The Cancel
        // button's handler is empty, leaving the system to close the prompt.
        final BiometricPrompt biometricPrompt;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            biometricPrompt = new BiometricPrompt.Builder(this)
                    .setTitle("Biometric Authentication")
                    .setSubtitle("Authentication is required to continue")
                    .setDescription("This app uses biometric authentication to protect your data.")
                    .setNegativeButton("Cancel", this.getMainExecutor(),
                            (dialogInterface, i) -> { })
                    .build();

            biometricPrompt.authenticate(createCancellationSignal(),
                    this.getMainExecutor(), createBiometricCallback());
        }
    }

    /**
     * Initialize the {@link Cipher} instance with the key created in the {@link #initKeyStore()}
     * method.
     *
     * @return {@code true} if initialization is successful, {@code false} if the key has been
     * permanently invalidated or the device runs below Android 6.
     */
    public boolean initCipher() {
        try {
            // The transformation must match the key spec from initKeyStore (AES, CBC, PKCS7
            // padding), or the keystore key would be refused at cipher.init.
            cipher = Cipher.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES + "/"
                            + KeyProperties.BLOCK_MODE_CBC + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get Cipher", e);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // The AndroidKeyStore must be loaded, with a null parameter, before its entries
                // can be read.
                keyStore.load(null);
                // The alias must match the one used when generating the key. AndroidKeyStore keys
                // take no password, hence null.
                SecretKey key = (SecretKey) keyStore.getKey("atos_welcome_key", null);
                cipher.init(Cipher.ENCRYPT_MODE, key);
                return true;
            } catch (KeyPermanentlyInvalidatedException e) {
                return false;
            } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
                    | NoSuchAlgorithmException | InvalidKeyException e) {
                throw new RuntimeException("Failed to init Cipher", e);
            }
        }
        return false;
    }

    /**
     * Generates an AES key in the Android Keystore whose use requires the user to authenticate.
     */
    protected void initKeyStore() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (Exception e) {
            e.printStackTrace();
        }
        KeyGenerator keyGen;
        try {
            keyGen = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new RuntimeException("Failed to get KeyGenerator instance", e);
        }

        // A new key is generated on every call under the same alias that initCipher reads.
        try {
            keyStore.load(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The purposes, block mode and padding set here restrict what the cipher in
                // initCipher may use. Requiring user authentication ties the key to the
                // fingerprint scan that FingerprintHelper runs with it.
                keyGen.init(
                        new KeyGenParameterSpec.Builder("atos_welcome_key",
                                KeyProperties.PURPOSE_ENCRYPT |
                                        KeyProperties.PURPOSE_DECRYPT)
                                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                                .setUserAuthenticationRequired(true)
                                .setEncryptionPaddings(
                                        KeyProperties.ENCRYPTION_PADDING_PKCS7)
                                .build());
            }
            keyGen.generateKey();
        } catch (NoSuchAlgorithmException |
                InvalidAlgorithmParameterException
                | CertificateException | IOException exc) {
            // Generation failures are rethrown unchecked, so they propagate out of
            // startFingerprintAuth.
            throw new RuntimeException(exc);
        }
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;
        activity = this;
        loadAppInfo();
        // When an "expired" extra is present, the session-expired notice is shown, but only if
        // checkConnection passes.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("expired")) {
            if (WelcomeUtils.checkConnection(this)) {
                WelcomeUtils.showSessionExpiredError(this);
            }
        }
        // Defaults to an empty string, which every token check here treats as no token.
        token = PreferenceUtils.getValueOrDefault("token_copy", "", String.class);
        // Needs both the stored preference and application-wide availability, so a preference left
        // on still yields false where biometrics are unavailable.
        fingerprintEnabled = PreferenceUtils.getValueOrDefault("fingerprint", false, Boolean.class) && MyApplication.instance.biometricAvailable;
        // Both services are fetched only from Android 6; below that they stay null and the
        // biometric paths are skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            keyguardManager =
                    (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            fingerprintManager =
                    (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
        }
        Iconify.with(new FontAwesomeModule());
        bindViews();
        setListeners();
        autoLoginIfPossible();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The token comes from the "token" query parameter of the intent's data URI; it is kept in
        // pendingToken and passed straight on.
        pendingToken = intent.getData().getQueryParameter("token");
        activityHelper.loginWithToken(pendingToken);
    }
}
