package net.drarimex.welcome.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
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

import b.c.b.a_2;

import j.b_2;
import j.d_2;
import j.r;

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
    private ArrayList<Document> documents;
    private DocumentAdapter documentsAdapter;
    private User user;
    private ListView documentsList;
    private LoadingDialog progressDialog;
    private TextView emptyView;
    private String selectedUrl;

    /**
     * open the document link with the user's email and token as query parameters
     *
     * @param documentLink document link
     */
    private void openDocumentLink(String documentLink) {
        String httpsUrl = documentLink;
        String url = httpsUrl + "?" + "email=" + user.getEmail() + "&token=" + user.getToken();

        UrlOpener urlOpener = new UrlOpener(activity);
        urlOpener.openUrl(url, false);
    }

    /**
     * load documents
     */
    private void loadDocuments() {
        progressDialog.show();
        RemoteApiClient client = new RemoteApiClient();
        client.getOnboardingDocuments(user.getToken(), user.getCountry())
                .Y(new d_2<GetDocumentsLinksResponse>() {
                    @Override
                    public void a(b_2<GetDocumentsLinksResponse> call, Throwable t) {
                        if (WelcomeUtils.checkConnection(activity)) {
                            WelcomeUtils.showGenericError(activity);
                        }
                        progressDialog.dismiss();
                    }

                    @Override
                    public void b(b_2<GetDocumentsLinksResponse> call, r<GetDocumentsLinksResponse> response) {
                        if (!O()) return;
                        if (response.d()
                                && response.a() != null) {
                            documents.clear();
                            GetDocumentsLinksResponse body = response.a();
                            documents = body.getTable();
                            if (documents == null) {
                                documentsAdapter.notifyDataSetChanged();
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            documentsAdapter = new DocumentAdapter(h(), android.R.layout.simple_list_item_1, documents);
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
                    if (mimeType.equals("application/pdf")) {
                        Intent getFile = new Intent(Intent.ACTION_VIEW);
                        getFile.setDataAndType(Uri.parse(selectedUrl), mimeType);
                        getFile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        n1(getFile);
                    } else {
                        throw new ActivityNotFoundException();
                    }
                } catch (ActivityNotFoundException e) {
                    if (!mimeType.equals("*/*")) {
                        if (checkStoragePermission()) {
                            openDocumentLink(selectedUrl);
                        }
                    } else {
                        openPdfInViewer(selectedUrl);
                    }
                }
            }
        });
    }

    private void openPdfInViewer(String url) {

        a_2.a_3 builder = new a_2.a_3();
        builder.b(androidx.core.content.a_2.d(activity, R.color.black));
        builder.d(androidx.core.content.a_2.d(activity, R.color.welcome_orange));
        builder.c(androidx.core.content.a_2.d(activity, R.color.welcome_orange));
        a_2 customTabsIntent = builder.a();

        b.c.b.b_2.a_2 customTabsIntentBuilder = new b.c.b.b_2.a_2();
        customTabsIntentBuilder.b(customTabsIntent);
        customTabsIntentBuilder.a().a(activity, Uri.parse(url));
    }


    public DocumentsFragment() {
        // Required empty public constructor
    }

    public static DocumentsFragment newInstance() {
        Bundle args = new Bundle();
        DocumentsFragment fragment = new DocumentsFragment();
        fragment.h1(args);
        return fragment;
    }

    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                Y0(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 103);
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
    public void f0() {
        super.f0();
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 103 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) openDocumentLink(selectedUrl);
    }

    @Override
    public void v0() {
        super.v0();
        if (O()) loadDocuments();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        activity = h();
        progressDialog = new LoadingDialog(activity);
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        documentsList = view.findViewById(R.id.newsfeed_list);
        setupItemClick();

        user = PreferenceUtils.getUser();
        documents = new ArrayList<>();
        documentsAdapter = new DocumentAdapter(h(), android.R.layout.simple_list_item_1, documents);
        emptyView = view.findViewById(R.id.tv_noDocs);

        documentsList.setAdapter(documentsAdapter);
    }
}
