/*
 * Runs single sign-on in a WebView and turns the final redirect into a token login. onCreate shows
 * the loading dialog, takes the start URL from the urlSso extra or a built-in default, wipes the
 * cache and cookies, and loads the page. The chrome client hides the dialog when progress reaches
 * 100. Each navigation is checked, and one that carries both email and token query parameters
 * passes the token to activityHelper.loginWithToken. Main-frame load errors, back presses and
 * login failures all return to LoginActivity.
 */
package net.drarimex.welcome.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.drarimex.onboarding.R;
import net.drarimex.welcome.activities.onboarding.ProgressActivity;
import net.drarimex.welcome.cookies.CookieReader;
import net.drarimex.welcome.utils.PreferenceUtils;
import net.drarimex.welcome.utils.WelcomeUtils;

public class WebViewLoginSSOActivity extends ProgressActivity {

    private WebView webView;
    private Context context;
    private String ssoUrl;

    private void readSsoUrl() {
        // getExtras() is non-null in the first branch because hasExtra has already returned true.
        ssoUrl = getIntent().hasExtra("urlSso") ? getIntent().getExtras().getString("urlSso")
                : "https://sso.corp.example/sso/SAMLAuthRequestInit.aspx?ssoCode=CORP&isWeb2=ONBOARDING";
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {

        webView = findViewById(R.id.sso_wb);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Clearing the cache and all cookies before loading makes every visit start a new sign-on
        // instead of reusing an earlier web session.
        webView.clearCache(true);
        CookieManager.getInstance().removeAllCookies(null);
        webView.setWebViewClient(new SsoWebViewClient());
        webView.setWebChromeClient(new SsoChromeClient());
        webView.loadUrl(this.ssoUrl);
    }


    @Override
    public void onLoginFailed() {
        // Picks the error message by connectivity, then closes the loading dialog and returns to
        // the login screen.
        if(!WelcomeUtils.isNetworkAvailable(context)) {
            WelcomeUtils.showConnectivityError(context);
        } else {
            WelcomeUtils.showGenericError(context);
        }
        loadingDialog.dismiss();
        startActivity(new Intent(context, LoginActivity.class));
        finish();
    }

    private class SsoChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress is reported for every page load, so the dismiss runs each time any page in
            // the sign-on sequence completes.
            if (newProgress == 100) loadingDialog.dismiss();
        }
    }

    public interface Callback {
        void call();
    }

    @Override
    public void onBackPressed() {
        // Leaving the sign-on page always opens the login screen and finishes this activity.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_login_sso);
        this.context = this;
        this.loadingDialog.show();
        readSsoUrl();
        setupWebView();
    }

    private class SsoWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // CookieReader receives the URL of every finished page, including each intermediate
            // page.
            CookieReader.readSessionCookies(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!WelcomeUtils.isNetworkAvailable(context)) {
                // A page that starts loading while offline is stopped immediately.
                webView.stopLoading();
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only a failure of the page itself ends the sign-on; a failed image or favicon does not.
            if (request.isForMainFrame()) onBackPressed();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // The method returns true for every URL, so the WebView never follows a link by
            // itself. URLs without credentials are reloaded explicitly, and offline navigation is
            // dropped with a connectivity error.
            if (WelcomeUtils.isNetworkAvailable(context)) {
                Uri redirectionUrl = Uri.parse(url);
                String email = redirectionUrl.getQueryParameter("email");
                String token = redirectionUrl.getQueryParameter("token");
                // A URL whose query has both email and token ends the sign-on. If either parameter
                // is missing, the URL is loaded and the flow continues.
                if (email == null || token == null) {
                    view.loadUrl(url);
                } else {
                    // Company accounts clear the stored remote URL.
                    if(email.toLowerCase().contains("@corp.example")) {
                        PreferenceUtils.putValue("remoteURL", null);
                    }
                    // The token login runs for any email domain; only the remote URL handling
                    // depends on the domain.
                    activityHelper.loginWithToken(token);
                }
            } else {
                WelcomeUtils.showConnectivityError(getApplicationContext());
            }
            return true;
        }
    }
}
