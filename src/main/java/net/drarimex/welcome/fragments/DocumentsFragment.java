package net.drarimex.welcome.fragments;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.browser.customtabs.CustomTabColorSchemeParams;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

import net.drarimex.onboarding.R;
import net.drarimex.welcome.adapters.DocumentAdapter;
import net.drarimex.welcome.api.RemoteApiClient;
import net.drarimex.welcome.dialog.LoadingDialog;
import net.drarimex.welcome.models.Document;
import net.drarimex.welcome.models.User;
import net.drarimex.welcome.responses.GetDocumentsLinksResponse;
import net.drarimex.welcome.utils.PreferenceUtils;
import net.drarimex.welcome.utils.UrlOpener;
import net.drarimex.welcome.utils.WelcomeUtils;

public class DocumentsFragment extends Fragment {

    private Activity activity;
    /**
     * Backing list of the current adapter; it is replaced wholesale on each load, and the click
     * handler indexes into it by position.
     */
    private ArrayList<Document> documents;
    private DocumentAdapter documentsAdapter;
    private User user;
    private ListView documentsList;
    private LoadingDialog progressDialog;
    private TextView emptyView;
    /**
     * Remembered across the permission prompt so onRequestPermissionsResult can download the same
     * link.
     */
    private String selectedUrl;

    /**
     * open the document link with the user's email and token as query parameters
     *
     * @param documentLink document link
     */
    private void openDocumentLink(String documentLink) {
        String url = documentLink + "?" + "email=" + Uri.encode(user.getEmail(), "@") + "&token=" + Uri.encode(user.getToken());

        UrlOpener urlOpener = new UrlOpener(activity);
        urlOpener.downloadFile(url, false);
    }

    /**
     * load documents
     */
    private void loadDocuments() {
        progressDialog.show();
        RemoteApiClient client = new RemoteApiClient();
        client.getOnboardingDocuments(user.getToken(), user.getCountry())
                .enqueue(new Callback<GetDocumentsLinksResponse>() {
                    @Override
                    public void onFailure(Call<GetDocumentsLinksResponse> call, Throwable t) {
                        if (WelcomeUtils.checkConnection(activity)) {
                            WelcomeUtils.showGenericError(activity);
                        }
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onResponse(Call<GetDocumentsLinksResponse> call, Response<GetDocumentsLinksResponse> response) {
                        if (!isAdded()) return;
                        if (response.isSuccessful()
                                && response.body() != null) {
                            documents.clear();
                            GetDocumentsLinksResponse body = response.body();
                            // The server list replaces the old one; a null table falls back to an
                            // empty list, the old adapter is refreshed and the empty message is
                            // shown.
                            documents = body.getTable();
                            if (documents == null) {
                                documents = new ArrayList<>();
                                documentsAdapter.notifyDataSetChanged();
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            // A new adapter is built on every successful load so the list reflects
                            // the latest documents list object.
                            documentsAdapter = new DocumentAdapter(getActivity(), android.R.layout.simple_list_item_1, documents);
                            documentsList.setAdapter(documentsAdapter);
                        }
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * set up item click listener
     */
    private void setupItemClick() {
        documentsList.setOnItemClickListener((parent, view, position, id) -> {
            if (WelcomeUtils.checkConnection(activity)) {
                selectedUrl = documents.get(position).getLink();
                String mimeType = WelcomeUtils.getMimeType(selectedUrl);
                try {
                    // Only PDFs are sent to an external viewer; every other type throws on purpose
                    // to reach the same fallback as a missing viewer.
                    if (mimeType.equals("application/pdf")) {
                        Intent getFile = new Intent(Intent.ACTION_VIEW);
                        getFile.setDataAndType(Uri.parse(selectedUrl), mimeType);
                        getFile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(getFile);
                    } else {
                        throw new ActivityNotFoundException();
                    }
                } catch (ActivityNotFoundException e) {
                    if (!mimeType.equals("*/*")) {
                        // When permission is missing a request is made and the download resumes in
                        // onRequestPermissionsResult.
                        if (checkStoragePermission()) {
                            openDocumentLink(selectedUrl);
                        }
                    } else {
                        openInCustomTab(selectedUrl);
                    }
                }
            }
        });
    }

    /**
     * Opens the URL in a custom tab using the app colours: black navigation bar, orange toolbars.
     */
    private void openInCustomTab(String url) {

        CustomTabColorSchemeParams.Builder builder = new CustomTabColorSchemeParams.Builder();
        builder.setNavigationBarColor(ContextCompat.getColor(activity, R.color.black));
        builder.setToolbarColor(ContextCompat.getColor(activity, R.color.welcome_orange));
        builder.setSecondaryToolbarColor(ContextCompat.getColor(activity, R.color.welcome_orange));
        CustomTabColorSchemeParams colorSchemeParams = builder.build();

        CustomTabsIntent.Builder customTabsIntentBuilder = new CustomTabsIntent.Builder();
        customTabsIntentBuilder.setDefaultColorSchemeParams(colorSchemeParams);
        customTabsIntentBuilder.build().launchUrl(activity, Uri.parse(url));
    }


    public DocumentsFragment() {
        // Required empty public constructor
    }

    public static DocumentsFragment newInstance() {
        Bundle args = new Bundle();
        DocumentsFragment fragment = new DocumentsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns true when storage writes are already allowed; otherwise it asks with request code
     * 103 and returns false, leaving the result to onRequestPermissionsResult.
     */
    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 103);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_documents, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a grant for request 103 triggers the download, using the link saved when the item
        // was tapped; a denial does nothing.
        if (requestCode == 103 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) openDocumentLink(selectedUrl);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onViewCreated, so the dialog, list and adapter exist; resuming from a viewer
        // or custom tab triggers a fresh load.
        if (isAdded()) loadDocuments();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        activity = getActivity();
        progressDialog = new LoadingDialog(activity);
        documentsList = view.findViewById(R.id.newsfeed_list);
        setupItemClick();

        user = PreferenceUtils.getUser();
        // Starts with an empty list so the click handler and the first load have non-null data
        // before the response arrives.
        documents = new ArrayList<>();
        documentsAdapter = new DocumentAdapter(getActivity(), android.R.layout.simple_list_item_1, documents);
        emptyView = view.findViewById(R.id.tv_noDocs);

        documentsList.setAdapter(documentsAdapter);
    }
}
