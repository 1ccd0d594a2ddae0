/*
 * Hosts an in-app WebView that loads a URL taken from the arguments or from saved state, and
 * routes every later navigation through handleUrl. handleUrl keeps pages in the WebView, hands
 * them to other apps or the browser, triggers logout, or arranges a refresh of the user profile.
 * For each visible page the fragment fetches its bookmark status from the server and drives a
 * heart icon in the host activity's toolbar that adds or removes the bookmark. It serves web file
 * inputs through a chooser that needs camera and storage permissions: request code 2888 is a
 * general file pick, and 2889 is a profile image that also updates the drawer avatar. The pending
 * filePathCallback is shared by onShowFileChooser, onActivityResult, onRequestPermissionsResult
 * and onResume. The bookmarked flag is shared by checkBookmark, toggleBookmark and
 * bookmarkCallback.
 */
package net.drarimex.welcome.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import de.hdodenhof.circleimageview.CircleImageView;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

import net.drarimex.onboarding.R;
import net.drarimex.welcome.activities.MainActivity;
import net.drarimex.welcome.api.RemoteApiClient;
import net.drarimex.welcome.dialog.LoadingDialog;
import net.drarimex.welcome.models.Bookmark;
import net.drarimex.welcome.models.IOnBackPressed;
import net.drarimex.welcome.models.MeetTeamLeft;
import net.drarimex.welcome.models.User;
import net.drarimex.welcome.responses.CheckCodeResponse;
import net.drarimex.welcome.responses.GetBookmarkResponse;
import net.drarimex.welcome.responses.GetMeetTeamLeftResponse;
import net.drarimex.welcome.utils.ImageUtils;
import net.drarimex.welcome.utils.PreferenceUtils;
import net.drarimex.welcome.utils.WelcomeUtils;

public class WebFragment extends Fragment implements IOnBackPressed {
    private String url;
    /**
     * Starts as an empty list in readArguments and is then replaced by the saved "urls" preference
     * when one exists; handleUrl compares decoded links against it.
     */
    private List<String> urls;

    private MainActivity activity;
    private Context context;
    private LoadingDialog loadingDialog;

    /**
     * When true, the bookmark icon is hidden on every page.
     */
    private boolean campus;
    /**
     * Whether the current page is bookmarked by this user; toggleBookmark uses it to choose
     * between delete and save.
     */
    private boolean bookmarked = false;

    /**
     * Starts at 0, so the first back press on the home page is always more than two seconds after
     * it.
     */
    private long lastBackPressTime;
    /**
     * Set when an edit page is opened and consumed by the next profile page through
     * checkProfileCode.
     */
    private boolean checkCodePending = false;
    /**
     * The WebView's default user agent, captured in setupWebView before any change, so
     * setUserAgent can restore it.
     */
    private String userAgent;

    /**
     * Holds the WebView's pending file request until sendFileChooserResult or onResume answers it
     * and clears it.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private User user;

    private WebView webView;
    private ImageView bookmarkIcon;
    private NavigationView navigationView;

    private class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Dismissing at full progress as well as in onPageFinished means whichever event comes
            // first hides the dialog.
            if (isAdded() && newProgress == 100)
                loadingDialog.dismiss();
        }

        /**
         * Returning true takes over the chooser, so the stored callback must be answered later. If
         * permissions are missing, onRequestPermissionsResult launches the chooser with the same
         * code.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {

            WebFragment.this.filePathCallback = filePathCallback;
            // Request code 2888 opens the file chooser; 2889 is used only on the campus edit page
            // and opens the image picker.
            boolean anyFile = !WebFragment.this.webView.getUrl().contains("corp-services.example/Campus/edit.aspx");

            if (checkPermissions(anyFile ? 2888 : 2889))
                launchFileChooser(anyFile);

            return true;
        }
    }

    private class ViewClient extends WebViewClient {
        @Override
        public void onPageCommitVisible(WebView webView, String url) {
            // Called once the new page's content is visible; pages matching these markers, or any
            // page in campus mode, get no bookmark icon.
            if (url.contains("s33") || url.contains("gsa") || campus) {
                WebFragment.this.bookmarkIcon.setVisibility(View.GONE);

            } else {
                checkBookmark(url);

            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (isAdded()) {
                WebFragment.this.loadingDialog.dismiss();
                NavigationView navigationView = activity.findViewById(R.id.navigation_view);
                // A URL containing "bookmark" selects the bookmark item even if it also contains
                // "profile", because that check comes first; "profile" or "Settings" selects
                // settings, and anything else selects home.
                navigationView.setCheckedItem(url.contains("bookmark") ? R.id.nav_bookmark :
                        (url.contains("profile") || url.contains("Settings")) ? R.id.nav_settings : R.id.nav_home);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (getContext() == null) return;

            // Without a connection the load is stopped before it starts.
            if (WelcomeUtils.checkConnection(getContext())) {
                super.onPageStarted(view, url, favicon);

            } else {
                WebFragment.this.webView.stopLoading();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true keeps the WebView from loading on its own, so every link goes through
            // handleUrl's rules.
            handleUrl(view, url);
            return true;
        }
    }

    /**
     * Both CAMERA and WRITE_EXTERNAL_STORAGE are checked together; if either is missing, both are
     * requested under the caller's code, and false tells the caller to wait for the result.
     */
    private boolean checkPermissions(int code) {
        boolean hasPermissions = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PermissionChecker.PERMISSION_GRANTED &&
                (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED);

        if (!hasPermissions)
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, code);

        return hasPermissions;
    }

    /**
     * Runs only for users who are not marked as an external company and uses user, so
     * readArguments must run first; the menu item is hidden only on a successful reply with a null
     * or empty table.
     */
    private void loadTeamLeft(Activity activity) {
        if (((MainActivity) activity).externalCompany) return;

        NavigationView navigationView = activity.findViewById(R.id.navigation_view);
        new RemoteApiClient()
                .getMeetTeamLeft(user.getEmail(), user.getToken()).enqueue(new Callback<GetMeetTeamLeftResponse>() {
            @Override
            public void onResponse(Call<GetMeetTeamLeftResponse> call, Response<GetMeetTeamLeftResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    List<MeetTeamLeft> list = response.body().getTable();
                    if (list == null || list.isEmpty())
                        navigationView.getMenu().findItem(R.id.nav_meet_team).setVisible(false);
                }
            }

            @Override
            public void onFailure(Call<GetMeetTeamLeftResponse> call, Throwable t) {
            }
        });
    }

    public String getCurrentUrl() {
        return webView.getUrl();
    }

    /**
     * The fixed agent string is set first and kept unless a later branch replaces it. A URL
     * matching the first, case-insensitive check also gets database storage and script-opened
     * windows. Every other URL has both turned off: non-intranet URLs get the default agent back,
     * the "pisa" intranet host gets "Mozilla/5.0", and other intranet hosts keep the fixed string.
     */
    private void setUserAgent(String url) {
        webView.getSettings().setUserAgentString("Mozilla Chrome AppleWebKit MobileSafari");

        if (url.toLowerCase().contains("percipio")) {
            webView.getSettings().setDatabaseEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        } else {
            webView.getSettings().setDatabaseEnabled(false);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);

            if (!url.contains("corp-intranet.example")) {
                webView.getSettings().setUserAgentString(userAgent);

            } else if (url.contains("pisa.corp-intranet.example")) {
                webView.getSettings().setUserAgentString("Mozilla/5.0");

            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        // Captured before any setting changes, so it holds the WebView's own default.
        userAgent = webView.getSettings().getUserAgentString();

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAllowFileAccess(true);

        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength)
                -> openDownloadedFile(url, mimeType));

        webView.setWebViewClient(new ViewClient());
        webView.setWebChromeClient(new ChromeClient());
        // The WebView does not pass this first load through shouldOverrideUrlLoading, so
        // handleUrl's routing and agent rules start with the next navigation.
        webView.loadUrl(url);
    }

    /**
     * When offline it returns without showing the dialog. Otherwise it sets the agent and shows
     * the loading dialog, then the first matching branch wins. For example, a stored URL that also
     * contains "edit.aspx" takes the stored-URL branch and does not set checkCodePending.
     */
    private void handleUrl(WebView view, String link) {
        if (!WelcomeUtils.checkConnection(activity)) return;

        setUserAgent(link);
        loadingDialog.show();

        if (link.startsWith("intent://"))
            link = link.replace("intent://", "https://");

        if (link.contains("yourcircuit.com")) {
            openCircuitApp(link);

        } else if (link.contains("/Welcome/index.html")) {
            // The logout page is not shown; the activity is asked to confirm logout and the
            // loading state is cleared.
            activity.confirmLogout();
            webView.stopLoading();
            loadingDialog.dismiss();

        } else if (urls.contains(WelcomeUtils.decodeUrl(link))) {
            // Stored URLs stay in the WebView only on the intranet host
            if (link.contains("corp-intranet.example")) view.loadUrl(link);

            else openInBrowser(link);

        } else if (link.contains("edit.aspx")) {
            // The flag makes the next profile page request a fresh user record.
            checkCodePending = true;
            view.loadUrl(link);

        } else if (link.contains("play.google")) {
            openPlayStore(link);

        } else if (link.contains("profile.aspx")) {
            // The token check is started before the profile page loads; it runs only if an edit
            // page set the flag.
            checkProfileCode();
            view.loadUrl(link);

        } else if (link.contains("allaboutcookies") || link.contains("youronlinechoices")) {
            openInBrowser(link);

        } else view.loadUrl(link);
    }

    private void initViews(View mainView) {
        // Shown at once and hidden when the first page finishes; the bookmark icon lives in the
        // activity's toolbar and stays hidden until checkBookmark shows it.
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();

        navigationView = activity.findViewById(R.id.navigation_view);
        webView = mainView.findViewById(R.id.webview);

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        bookmarkIcon = toolbar.findViewById(R.id.bookmark_iv);
        bookmarkIcon.setVisibility(View.GONE);
    }

    private void readArguments(Bundle savedInstanceState) {
        campus = PreferenceUtils.getValueOrDefault("campus", false, Boolean.class);
        user = PreferenceUtils.getUser();

        if (getArguments() != null) url = getArguments().getString("url");
        // The saved URL overrides the argument, so a recreated fragment reopens the page it was on
        // instead of the initial one.
        if (savedInstanceState != null) url = savedInstanceState.getString("url");

        urls = new ArrayList<>();
    }

    private Callback<ResponseBody> bookmarkCallback(boolean isAdd) {
        return new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Icon and flag change only on a successful reply, so a failed toggle leaves the
                // old state in place.
                if (response.isSuccessful()) {
                    bookmarkIcon.setImageResource(isAdd ? R.drawable.ic_heart : R.drawable.ic_heart_outlined);
                    bookmarked = isAdd;

                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                WelcomeUtils.showGenericError(activity);
                loadingDialog.dismiss();

            }
        };
    }

    private void restoreUrls() {
        // The default is the empty list that readArguments just created.
        urls = (List<String>) PreferenceUtils.getValueOrDefault("urls", urls, List.class);
    }

    /**
     * Only the "url" argument is read back in this code, by readArguments.
     */
    public static WebFragment newInstance(String title, String url) {
        WebFragment fragment = new WebFragment();

        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        fragment.setArguments(bundle);

        return fragment;
    }

    private void openInBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Opens in one specific browser package; if it is missing, the same intent is retried with
        // a second package.
        intent.setPackage("com.android.chrome");

        try {
            activity.startActivity(intent);

        } catch (ActivityNotFoundException e) {
            intent.setPackage("com.amazon.cloud9");
            activity.startActivity(intent);

        }
        loadingDialog.dismiss();
    }

    private void openCircuitApp(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));

        Intent appIntent = Intent.createChooser(intent, "Open circuit");
        // The chooser runs in a new task, and the WebView's load is stopped so the link is not
        // shown in the app.
        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(appIntent);
        webView.stopLoading();
        loadingDialog.dismiss();
    }

    private void openDownloadedFile(String url, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The MIME type comes from the download listener, so the chooser lists only apps that
        // claim that type.
        intent.setDataAndType(Uri.parse(url), mimeType);

        Intent openFileIntent = Intent.createChooser(intent, "Open File");
        openFileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(openFileIntent);
        loadingDialog.dismiss();
    }

    private void openPlayStore(String link) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(link));
            activity.startActivity(intent);

        } catch (ActivityNotFoundException e) {
            // If no app handles the link, a store web URL is built from the link's host and query
            // and loaded in the WebView.
            Uri parsed = Uri.parse(link);
            webView.loadUrl("http://play.google.com/store/apps/" + parsed.getHost() + "?" + parsed.getQuery());

        } finally {
            // Runs whether or not an app was found, returning the drawer to the home item.
            activity.onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_home));

        }
    }

    private void checkBookmark(String url) {
        // The click listener is set at once, while the status arrives later, so a tap before the
        // reply toggles on the flag's previous value.
        new RemoteApiClient().getBookmark(user.getToken(), url).enqueue(new Callback<GetBookmarkResponse>() {

            @Override
            public void onResponse(Call<GetBookmarkResponse> call, Response<GetBookmarkResponse> response) {
                bookmarked = false;

                if (response.isSuccessful() && response.body() != null) {
                    GetBookmarkResponse getBookmarkResponse = response.body();

                    if (getBookmarkResponse.getTable() != null && !getBookmarkResponse.getTable().isEmpty()) {
                        for (Bookmark bookmark : getBookmarkResponse.getTable()) {
                            // The page counts as bookmarked if any returned entry's email matches
                            // the user's email, ignoring case.
                            if (bookmark.getEmail().equalsIgnoreCase(user.getEmail())) {
                                bookmarked = true;
                                break;
                            }
                        }
                    }
                }

                // Also shown on an unsuccessful reply, then as not bookmarked; a network failure
                // leaves the icon as it was.
                bookmarkIcon.setVisibility(View.VISIBLE);
                bookmarkIcon.setImageResource(bookmarked ? R.drawable.ic_heart : R.drawable.ic_heart_outlined);
            }

            @Override
            public void onFailure(Call<GetBookmarkResponse> call, Throwable t) {
            }
        });

        bookmarkIcon.setOnClickListener(view -> toggleBookmark(url));
    }

    private void handleFileResult(Intent data) {
        // A picked content URI comes first. If there is none but the camera wrote a non-empty
        // photo file, the captured bitmap is saved as a JPEG and its file URI is sent. Otherwise
        // null cancels the web request.
        Uri result = data != null && data.getData() != null ? data.getData() :
                ImageUtils.photoFile.length() > 0 ? Uri.fromFile(
                        ImageUtils.saveBitmapAsJpeg(ImageUtils.getCapturedBitmap(context, true), context)) : null;

        sendFileChooserResult(result);
    }

    /**
     * Uses the same source order as handleFileResult, but keeps the bitmap so it can also update
     * the drawer avatar; with neither source, the request is cancelled and nothing else changes.
     */
    private void handleProfileImageResult(Intent data, int resultCode) {
        Bitmap bitmap;
        if (data != null && data.getData() != null) {
            bitmap = ImageUtils.getBitmapFromResult(context, resultCode, data);

        } else if (ImageUtils.photoFile.length() > 0) {
            bitmap = ImageUtils.getCapturedBitmap(context, true);

        } else {
            sendFileChooserResult(null);
            return;
        }

        sendFileChooserResult(Uri.fromFile(ImageUtils.saveBitmapAsJpeg(bitmap, context)));
        showUserImage(bitmap);
    }

    private void showUserImage(Bitmap bitmap) {
        loadingDialog.show();

        // A null bitmap leaves the drawer avatar as it was, but the page is still reloaded.
        if (bitmap != null) {
            ((CircleImageView) activity.findViewById(R.id.user_image)).setImageBitmap(bitmap);
            activity.findViewById(R.id.user_image_def).setVisibility(View.GONE);
            activity.findViewById(R.id.user_image).setVisibility(View.VISIBLE);
        }

        // Reload the page after a short delay so it shows the new picture
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            webView.loadUrl(webView.getUrl());
            loadingDialog.dismiss();

        }, 3000L);
    }

    /**
     * Does nothing unless an edit page set the flag; the first user in a successful reply replaces
     * the stored user and the activity refreshes its display.
     */
    private void checkProfileCode() {
        if (checkCodePending) {
            new RemoteApiClient().checkToken(user.getToken()).enqueue(new Callback<CheckCodeResponse>() {
                @Override
                public void onResponse(Call<CheckCodeResponse> call, Response<CheckCodeResponse> response) {
                    if (!isAdded() || !response.isSuccessful() || response.body() == null || response.body().getTable().isEmpty())
                        return;

                    user = response.body().getTable().get(0);
                    PreferenceUtils.saveUser(user);
                    activity.refreshUser();
                }

                @Override
                public void onFailure(Call<CheckCodeResponse> call, Throwable t) {
                }
            });
            // Cleared right after the request is queued, so each visit to an edit page triggers at
            // most one check.
            checkCodePending = false;
        }
    }

    private void sendFileChooserResult(Uri uri) {
        // The WebView expects null for a cancel; clearing the field afterwards stops onResume from
        // answering the same request a second time.
        filePathCallback.onReceiveValue(uri != null ? new Uri[]{uri} : null);
        filePathCallback = null;
    }

    private void launchFileChooser(boolean anyFile) {
        // The request code matches the permission code, so onActivityResult can tell the
        // profile-image case from the general one.
        startActivityForResult(ImageUtils.createChooserIntent(activity, anyFile), anyFile ? 2888 : 2889);
    }

    private void toggleBookmark(String url) {
        loadingDialog.show();

        Call<ResponseBody> call;
        boolean isAdd;

        if (bookmarked) {
            call = new RemoteApiClient().deleteBookmark(user.getToken(), url);
            isAdd = false;

        } else {
            call = new RemoteApiClient().saveBookmark(user.getToken(), url);
            isAdd = true;
        }

        call.enqueue(bookmarkCallback(isAdd));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel with no result data is not answered here; onResume sends null for it instead.
        // The camera answers OK with no data, having written the photo to its file.
        if (data == null && resultCode != Activity.RESULT_OK) return;
        // Request 2889 also updates the profile picture in the drawer
        if (requestCode != 2889) handleFileResult(data);
        else handleProfileImageResult(data, resultCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_content, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // loadingDialog is created in initViews, so it exists for any view that reached
        // onViewCreated.
        if (loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    @Override
    public boolean onBackPressed() {
        // On the profile page back is left to the activity, even if the WebView has history.
        if (webView.getUrl().contains("profile.aspx")) return false;
        if (webView.canGoBack()) {
            webView.goBack();
            return true;

        } else if (webView.getUrl().contains("Onboarding.aspx")) {
            // A second press within two seconds on the home page closes the app
            if (System.currentTimeMillis() - lastBackPressTime < 2000L) {
                activity.finish();

            } else {
                webView.loadUrl("javascript:backHome();");
            }

            lastBackPressTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // From Android 10 on only the first permission has to be granted
        boolean permissionsGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        || (grantResults.length == 2 && grantResults[1] == PackageManager.PERMISSION_GRANTED)));

        if (permissionsGranted) {
            switch (requestCode) {
                case 2888:
                    launchFileChooser(true);
                    break;

                case 2889:
                    launchFileChooser(false);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Activity results arrive before onResume, so a handled pick has already cleared the
        // callback; any request still pending here is cancelled with null.
        if (filePathCallback == null) return;

        filePathCallback.onReceiveValue(null);
        filePathCallback = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in readArguments when the fragment is recreated.
        outState.putString("url", getCurrentUrl());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (MainActivity) getActivity();
        context = activity != null ? activity.getApplicationContext() : null;

        // Arguments and the user must be loaded before loadTeamLeft and the clients use them, and
        // initViews must run before setupWebView because the WebView clients use the dialog and
        // the bookmark icon.
        readArguments(savedInstanceState);
        restoreUrls();
        loadTeamLeft(activity);
        initViews(view);

        setupWebView();
    }
}
