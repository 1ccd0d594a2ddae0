/*
 * Shows one checklist item's title, image and description. newInstance stores the item id and
 * token as arguments, and onViewCreated reads them back, binds the views and starts an
 * asynchronous details request with a loading dialog up. A successful reply fills the views from
 * the first entry of its table, and a failed call shows a connectivity or generic error. Both
 * paths close the dialog unless the fragment has already been detached.
 */
package net.drarimex.welcome.fragments;

import com.nostra13.universalimageloader.core.ImageLoader;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.security.SecureRandom;
import java.util.List;

import net.drarimex.onboarding.R;
import net.drarimex.welcome.api.RemoteApiClient;
import net.drarimex.welcome.dialog.LoadingDialog;
import net.drarimex.welcome.models.ChecklistDetails;
import net.drarimex.welcome.responses.GetChecklistDetailsResponse;
import net.drarimex.welcome.utils.WelcomeUtils;

public class ChecklistDetailsFragment extends Fragment {

    /**
     * Read from the "id" and "token" arguments; both stay null if the fragment has no arguments
     * bundle.
     */
    private String checklistId;
    private String token;
    /**
     * The host activity, set in onViewCreated before bindViews, which builds the dialog from it.
     */
    private Context context;
    private TextView titleView;
    private ImageView imageView;
    private TextView descriptionView;
    private LoadingDialog progressDialog;

    private void bindViews(View view) {
        titleView = view.findViewById(R.id.tv_checklist_details_title);
        imageView = view.findViewById(R.id.iv_checklist_details_image);
        descriptionView = view.findViewById(R.id.tv_checklist_details_description);
        progressDialog = new LoadingDialog(context);
    }

    private void loadDetails() {
        progressDialog.show();
        RemoteApiClient remoteApiClient = new RemoteApiClient();
        Call<GetChecklistDetailsResponse> checklistDetailsCall = remoteApiClient.getCheckListDetails(checklistId, token);
        checklistDetailsCall.enqueue(new Callback<GetChecklistDetailsResponse>() {
            @Override
            public void onResponse(Call<GetChecklistDetailsResponse> call, Response<GetChecklistDetailsResponse> response) {
                // A late reply after detach returns at once, since onDestroyView has already dealt
                // with the dialog by then.
                if (!isAdded()) {
                    return;
                }
                // A non-2xx status or an empty body leaves the views as inflated, but the dialog
                // still closes.
                if (response.isSuccessful() && response.body() != null) {
                    showDetails(response.body().getTable());
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<GetChecklistDetailsResponse> call, Throwable t) {
                if (!isAdded()) {
                    return;
                }
                if (!WelcomeUtils.isNetworkAvailable(context)) {
                    WelcomeUtils.showConnectivityError(context);
                } else {
                    WelcomeUtils.showGenericError(context);
                }
                progressDialog.dismiss();
            }
        });
    }

    /**
     * The keys "id" and "token" must match the ones read in onViewCreated.
     */
    public static ChecklistDetailsFragment newInstance(String checklistId, String token) {

        Bundle args = new Bundle();
        args.putString("id", checklistId);
        args.putString("token", token);
        ChecklistDetailsFragment fragment = new ChecklistDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void showDetails(List<ChecklistDetails> checklistDetails) {
        // Only the first entry is shown; a null or empty list leaves every view unchanged.
        if (checklistDetails != null && !checklistDetails.isEmpty()) {
            titleView.setText(checklistDetails.get(0).getTitle());
            String imagePath = checklistDetails.get(0).getImageDetails();
            // For a path a.png, the loaded address becomes a.png?random= followed by any int,
            // possibly negative, so each display requests a different address.
            if (imagePath != null && !imagePath.isEmpty()) {
                // Random query parameter keeps a cached copy of the image from being shown
                imagePath = imagePath + "?random=" + (new SecureRandom()).nextInt();
                ImageLoader imageLoader = ImageLoader.getInstance();
                // The ImageLoader singleton must be initialised before displayImage, so it is set
                // up here on first use.
                if (!imageLoader.isInited()) {
                    WelcomeUtils.initImageLoader(context);
                }
                imageLoader.displayImage(imagePath, imageView);
            }
            descriptionView.setText(checklistDetails.get(0).getDescription());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_checklist_detail, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Order: context comes first because bindViews builds the dialog from it, then the arguments,
     * which loadDetails sends.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        context = getActivity();
        if (getArguments() != null) {
            checklistId = getArguments().getString("id");
            token = getArguments().getString("token");
        }
        bindViews(view);
        loadDetails();
    }
}
