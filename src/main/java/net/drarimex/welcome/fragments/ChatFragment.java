/*
 * Hosts a web chat page in a WebView inside MainActivity. When the view is created, it binds the
 * WebView and the activity's toolbar button, configures the WebView and then asks whether to
 * start. Yes loads the chat URL built from the stored user's email and token. No goes to
 * finishChat, which marks the chat ended and hands the back press to the activity. A loading
 * dialog covers the page while it loads and closes at full progress or on an error. Until
 * finishChat sets chatEnded, each back press that reaches onBackPressed opens a confirmation
 * instead.
 */
package net.drarimex.welcome.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import net.drarimex.onboarding.R;
import net.drarimex.welcome.activities.MainActivity;
import net.drarimex.welcome.dialog.LoadingDialog;
import net.drarimex.welcome.models.IOnBackPressed;
import net.drarimex.welcome.models.User;
import net.drarimex.welcome.utils.PreferenceUtils;

public class ChatFragment extends Fragment implements IOnBackPressed {

    private WebView webView;
    private TextView backButton;
    /**
     * Set in onViewCreated by casting getActivity(), so hosting this fragment in any other
     * activity throws there.
     */
    private MainActivity activity;
    private LoadingDialog loadingDialog;
    /**
     * Starts false and only finishChat sets it; it never goes back to false within one fragment
     * instance.
     */
    private boolean chatEnded = false;

    public static ChatFragment newInstance() {
        Bundle args = new Bundle();
        ChatFragment fragment = new ChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Yes ends the chat, while No only closes the dialog and leaves the session open. The buttons
     * are fetched after show() because the dialog creates them only then.
     */
    private void showCloseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("");
        builder.setMessage("Do you really want to close the chat session?");
        builder.setNegativeButton("No", null);
        builder.setPositiveButton("Yes", (dialog, which) -> finishChat());
        AlertDialog dialog = builder.create();
        dialog.show();
        Button yes = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        yes.setAllCaps(false);
        Button no = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        no.setAllCaps(false);
    }

    private void showStartDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("");
        builder.setMessage("Do you want to start a chat session?");
        // Declining the start prompt goes straight to finishChat, so no close confirmation
        // follows.
        builder.setNegativeButton("No", (dialog, which) -> finishChat());
        builder.setPositiveButton("Yes", (dialog, which) -> openChatUrl());
        AlertDialog dialog = builder.create();
        dialog.show();
        Button yes = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        yes.setAllCaps(false);
        Button no = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        no.setAllCaps(false);
    }

    /**
     * The flag is set before the activity's back handling runs. If that handling consults this
     * fragment, onBackPressed then returns false instead of prompting again.
     */
    private void finishChat() {
        chatEnded = true;
        activity.onBackPressed();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAllowFileAccess(true);
        // The cache and cookies are cleared each time the view is configured, so a chat page
        // starts without files or cookies from earlier loads.
        webView.clearCache(true);
        webView.setWebViewClient(new ChatWebViewClient());
        webView.setWebChromeClient(new ChatWebChromeClient());
        CookieManager.getInstance().removeAllCookies(null);
    }

    private void bindViews(View view) {
        webView = view.findViewById(R.id.chat_webview);
        // The back button belongs to the activity's toolbar, not to this layout, so activity must
        // already be set.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        backButton = toolbar.findViewById(R.id.edit_btn);
        loadingDialog = new LoadingDialog(activity);
    }

    private void openChatUrl() {
        User user = PreferenceUtils.getUser();
        if (user != null) {
            // The email and token are encoded for the query string; the chat page is never opened
            // without a stored user.
            String url = "https://chat.example/views/out/ChatWelcome.html?userMail=" + Uri.encode(user.getEmail(), "@") + "&token=" + Uri.encode(user.getToken());
            // The dialog goes up before loading, and ChatWebChromeClient or ChatWebViewClient
            // closes it. With no stored user, neither the dialog nor a page appears.
            loadingDialog.show();
            webView.loadUrl(url);
        }
    }

    private void setupBackButton() {
        backButton.setOnClickListener(v -> activity.onBackPressed());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Ask before leaving while the chat session is still open
        if (!chatEnded) {
            showCloseDialog();
            return true;
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (MainActivity) getActivity();
        bindViews(view);
        // Order matters: bindViews needs activity, the WebView is configured before any URL can
        // load, and the start prompt comes last.
        configureWebView();
        setupBackButton();
        showStartDialog();
    }

    private class ChatWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // The dialog is dismissed only while isAdded() holds.
            if (isAdded()) {
                loadingDialog.dismiss();
            }
            super.onReceivedError(view, request, error);
        }
    }

    private class ChatWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            if (progress == 100) {
                loadingDialog.dismiss();
            }
        }
    }
}
