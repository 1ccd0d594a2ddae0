package net.drarimex.welcome.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

// WebView that shows a connectivity error and loads a blank page when offline.
public class CustomWebView extends WebView {

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void loadUrl(String url) {
        String finalUrl = url;

        // The requested URL is dropped, not kept, so the caller must call loadUrl again once back
        // online.
        if (!WelcomeUtils.isNetworkAvailable(getContext())) {
            WelcomeUtils.showConnectivityError(getContext());
            finalUrl = "about:blank";
        }

        super.loadUrl(finalUrl);
    }
}
