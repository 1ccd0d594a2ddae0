/*
 * Static helpers for an Android onboarding flow: network checks that show error dialogs, URL
 * decoding, MIME type guessing, keyboard control, image loader setup, name initials and a user
 * settings update. Network availability is read from NetworkStateCallback on Lollipop and later
 * and from ConnectivityManager before that. Both checkConnection and the settings request's
 * failure handler use that check to choose between the connectivity dialog and the generic one.
 * updateLanguageAndLocation sends the request asynchronously and changes, saves and leaves the
 * screen only after a successful response. The class keeps no state of its own.
 */
package net.drarimex.welcome.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import net.drarimex.onboarding.R;
import net.drarimex.welcome.activities.MainActivity;
import net.drarimex.welcome.api.RemoteApiClient;
import net.drarimex.welcome.dialog.DialogHelper;
import net.drarimex.welcome.handlers.NetworkStateCallback;
import net.drarimex.welcome.models.User;

public class WelcomeUtils {

    /**
     * Shows the connectivity dialog itself when offline, so callers only act on the returned
     * boolean.
     */
    public static boolean checkConnection(Context context) {
        // Ensure we have a network available
        if (!isNetworkAvailable(context)) {
            WelcomeUtils.showConnectivityError(context);
            return false;
        }

        return true;
    }

    /**
     * Turns percent escapes into characters and '+' into a space, so "a%20b+c" becomes "a b c".
     * UTF-8 is always supported, so the catch only returns the input unchanged. An invalid escape
     * such as "%zz" throws IllegalArgumentException, which is not caught here.
     */
    public static String decodeUrl(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    public static void showGenericError(Context context) {
        DialogHelper.showMessage(context, R.string.error, R.string.error_generic);
    }

    public static void showConnectivityError(Context context) {
        DialogHelper.showMessage(context, R.string.connection_title, R.string.error_poor_connectivity);
    }

    public static void showSettingsError(Context context) {
        DialogHelper.showMessage(context, R.string.error, R.string.settings_data_error);
    }

    public static void showSessionExpiredError(Context context) {
        DialogHelper.showMessage(context, R.string.session_title, R.string.session_expired);
    }

    /**
     * Copies each character and swaps only '-', so "en-US" becomes "en_US"; a null argument throws
     * NullPointerException.
     */
    public static String replaceDashesWithUnderscores(String str) {
        StringBuilder newStr = new StringBuilder();
        for (char character : str.toCharArray()) {
            String stringChar = character + "";
            if (stringChar.equals("-")) {
                stringChar = "_";
            }
            newStr.append(stringChar);
        }
        return newStr.toString();
    }

    public static String getMimeType(final String convertedUrl) {
        String type = "*/*";
        if (convertedUrl.contains(".doc") || convertedUrl.contains(".docx")) {
            // Word document
            type = "application/msword";
        } else if (convertedUrl.contains(".pdf")) {
            // PDF file
            type = "application/pdf";
        } else if (convertedUrl.contains(".ppt") || convertedUrl.contains(".pptx")) {
            // Powerpoint file
            type = "application/vnd.ms-powerpoint";
        } else if (convertedUrl.contains(".xls") || convertedUrl.contains(".xlsx")) {
            // Excel file
            type = "application/vnd.ms-excel";
        } else if (convertedUrl.contains(".zip") || convertedUrl.contains(".rar")) {
            // ZIP or RAR archive
            type = "application/zip";
        } else if (convertedUrl.contains(".rtf")) {
            // RTF file
            type = "application/rtf";
        } else if (convertedUrl.contains(".wav") || convertedUrl.contains(".mp3")) {
            // WAV audio file
            type = "audio/x-wav";
        } else if (convertedUrl.contains(".gif")) {
            // GIF file
            type = "image/gif";
        } else if (convertedUrl.contains(".jpg") || convertedUrl.contains(".jpeg") || convertedUrl.contains(".png")) {
            // JPG file
            type = "image/jpeg";
        } else if (convertedUrl.contains(".txt")) {
            // Text file
            type = "text/plain";
        } else if (convertedUrl.contains(".3gp") || convertedUrl.contains(".mpg") ||
                convertedUrl.contains(".mpeg") || convertedUrl.contains(".mpe") || convertedUrl.contains(".mp4") || convertedUrl.contains(".avi")) {
            // Video files
            type = "video/*";
        }

        return type;
    }

    public static void hideKeyboard(Context context, View view) {
        // Uses the view's window token, so the view must be attached to a window for the keyboard
        // to close.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Must run before ImageLoader's shared instance displays any image; every display then caches
     * in memory and on disk unless options say otherwise.
     */
    public static void initImageLoader(Context context) {
        DisplayImageOptions.Builder defaultOptionsBuilder = new DisplayImageOptions.Builder();
        defaultOptionsBuilder.cacheInMemory(true);
        defaultOptionsBuilder.cacheOnDisk(true);
        DisplayImageOptions defaultOptions = defaultOptionsBuilder.build();

        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(context);
        configBuilder.defaultDisplayImageOptions(defaultOptions);
        ImageLoaderConfiguration config = configBuilder.build();
        ImageLoader.getInstance().init(config);
    }

    public static String toInitials(String str) {
        StringBuilder initials = new StringBuilder();
        // A leading space makes split return an empty first element, which the isEmpty check
        // skips, so "  ada  lovelace" gives "AL".
        String[] splits = str.split("\\s+");
        for (String split : splits) {
            if (!split.isEmpty()) {
                initials.append(split.substring(0, 1).toUpperCase());
            }
        }
        return initials.toString();
    }

    /**
     * Takes only the first word of each name, so "mary jane" and "smith jones" give "MS". An empty
     * name yields an empty first word and adds no letter.
     */
    public static String toCombinedInitials(String name1, String name2) {
        String[] splits1 = name1.split("\\s+");
        String[] splits2 = name2.split("\\s+");
        return toInitials(splits1[0] + " " + splits2[0]);
    }

    /**
     * True while the activity is there and not finishing, so its views may still be used.
     */
    public static boolean isActivityActive(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    public static void showKeyboard(Context context, View view) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    public static boolean isNetworkAvailable(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On these versions the answer comes from the callback's shared state instead of a
            // fresh system query.
            return NetworkStateCallback.isConnected();
        } else {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // A null active network means no network at all, which counts as offline.
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null &&
                    activeNetwork.isConnected();
        }
    }

    public static void updateLanguageAndLocation(final User user, final String language, final String location, final Activity activity) {
        RemoteApiClient client = new RemoteApiClient();
        client.updateUserSettings(user.getToken(), language, location).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Checks the network again after the failure so the user sees the connectivity
                // message when offline and the generic one otherwise.
                if (!isNetworkAvailable(activity)) {
                    showConnectivityError(activity);
                } else {
                    showGenericError(activity);
                }
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only a 2xx response counts; any other code shows the generic error and leaves
                // the user object and stored copy unchanged.
                if (response.isSuccessful()) {
                    // Applies the new values before saving so the stored user matches what the
                    // server accepted.
                    user.setLanguage(language);
                    user.setLocation(location);
                    PreferenceUtils.saveUser(user);

                    Intent intent = new Intent(activity, MainActivity.class);
                    activity.startActivity(intent);
                    // Finishing after starting MainActivity removes this screen from the back
                    // stack.
                    activity.finish();
                } else {
                    showGenericError(activity);
                }
            }
        });
    }
}
