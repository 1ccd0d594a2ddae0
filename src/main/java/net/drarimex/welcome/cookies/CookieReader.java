package net.drarimex.welcome.cookies;

import android.webkit.CookieManager;

public class CookieReader {
    /**
     * Only URLs containing "s2-onesource" are read. The cookie string is split on ";" then "=", so
     * a value that itself contains "=" keeps only its part before the next "=". A URL with no
     * cookies stored yet is skipped.
     */
    public static void readSessionCookies(final String url) {
        final String K_FIRST_NAME = "firstName";
        final String K_LAST_NAME = "lastName";
        final String K_EMAIL = "email";
        final String K_GLOBAL_TOKEN = "global";

        String cookieString = url.contains("s2-onesource") ? CookieManager.getInstance().getCookie(url) : null;
        if (cookieString != null) {
            String[] cookies = cookieString.split(";");
            for (String cookie : cookies) {

                if (cookie.split("=").length > 1) {
                    String key = cookie.split("=")[0].trim();
                    String value = cookie.split("=")[1];

                    // Each known key is matched, but every branch only breaks, so nothing is
                    // stored.
                    switch (key) {
                        case K_FIRST_NAME:
                            break;
                        case K_LAST_NAME:
                            break;
                        case K_EMAIL:
                            break;
                        case K_GLOBAL_TOKEN:
                            break;
                    }
                }
            }
        }
    }
}
