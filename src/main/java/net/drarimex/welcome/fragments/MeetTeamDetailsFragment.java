/*
 * Shows one team member's details in a fragment. newInstance puts the email, token and range into
 * the arguments, and onViewCreated binds the views, shows a loading dialog and starts an
 * asynchronous details request. A non-empty reply fills the text fields from the first table entry
 * and shows either a loaded photo or the person's initials. It also sets the icons to send an
 * email or to place a call. The call path shares the details field with
 * onRequestPermissionsResult, so a call blocked for lack of the CALL_PHONE permission (request
 * code 102) is retried once the permission is granted.
 */
package net.drarimex.welcome.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.joanzapata.iconify.widget.IconTextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.security.SecureRandom;
import java.util.List;

import net.drarimex.onboarding.R;
import net.drarimex.welcome.api.RemoteApiClient;
import net.drarimex.welcome.dialog.LoadingDialog;
import net.drarimex.welcome.models.MeetTeamLeftDetails;
import net.drarimex.welcome.responses.GetMeetTeamLeftDetailsResponse;
import net.drarimex.welcome.utils.WelcomeUtils;

public class MeetTeamDetailsFragment extends Fragment {

    private Context context;
    private LoadingDialog progressDialog;

    /**
     * Set only when the phone icon is tapped, so callPhone can read the first entry here both from
     * the tap and when re-entered after a permission grant.
     */
    private List<MeetTeamLeftDetails> details;

    private TextView nameView, rangeView, roleView;
    private EditText emailView, phoneView;
    private ImageView photoView;

    /**
     * Gets the person's initials when there is no photo URL.
     */
    public TextView nameText;
    private IconTextView emailIconView, phoneIconView;

    /**
     * Loading a photo changes only photoView's visibility, and showing initials changes only
     * nameText, so the other view keeps its layout state.
     */
    private void loadPhoto(MeetTeamLeftDetails details) {
        String photo = details.getPhoto();

        if (photo != null && !photo.isEmpty()) {
            photoView.setVisibility(View.VISIBLE);

            // Random query parameter avoids a cached image
            SecureRandom random = new SecureRandom();
            String imageUrl = photo + "?random=" + random.nextInt();

            ImageLoader imageLoader = ImageLoader.getInstance();
            // The image loader is set up on first use with the fragment's context.
            if (!imageLoader.isInited()) WelcomeUtils.initImageLoader(context);
            imageLoader.displayImage(imageUrl, photoView);

        } else {
            String text = WelcomeUtils.toCombinedInitials(details.getFirstName(), details.getLastName());
            nameText.setText(text);
        }
    }

    /**
     * Reads only the first entry, so the caller must pass a non-empty list; the displayed email is
     * the one the request was made with, not one from the reply.
     */
    private void bindDetails(List<MeetTeamLeftDetails> list, String email) {
        // Falls back to an empty range when the fragment has no arguments.
        String range = getArguments() != null ? getArguments().getString("range") : "";
        MeetTeamLeftDetails details = list.get(0);

        nameView.setText(details.getFirstName() + " " + details.getLastName());
        rangeView.setText(range);
        roleView.setText(details.getRole());

        emailView.setText(email);
        phoneView.setText(details.getPhone());

        loadPhoto(details);

        phoneIconView.setOnClickListener(view -> {
            this.details = list;
            callPhone();
        });

        emailIconView.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", email, null));
            startActivity(Intent.createChooser(intent, "Send email..."));
        });
    }

    /**
     * The keys set here are the ones loadDetails and bindDetails read back.
     */
    public static MeetTeamDetailsFragment newInstance(String email, String token, String range) {
        Bundle bundle = new Bundle();
        MeetTeamDetailsFragment fragment = new MeetTeamDetailsFragment();

        bundle.putString("email", email);
        bundle.putString("token", token);
        bundle.putString("range", range);
        fragment.setArguments(bundle);

        return fragment;
    }

    private void callPhone() {
        String phone = details.get(0).getPhone();
        // A number such as "4915551234" is dialled as "+4915551234"; a number that already starts
        // with "+" is kept as it is.
        if (!phone.startsWith("+")) phone = "+".concat(phone);

        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));

        // With the permission, the call starts only after the user confirms in a dialog; without
        // it, the permission is requested and onRequestPermissionsResult calls back in here.
        if (context.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("Do you want to call?");

            builder.setNegativeButton("No", null);
            builder.setPositiveButton("Yes", (dialogInterface, i) -> startActivity(intent));

            AlertDialog dialog = builder.create();
            dialog.show();

            // The dialog buttons exist only after show(), so they are restyled after that call.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(16);

            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(16);

        } else {
            String[] permissions = {Manifest.permission.CALL_PHONE};
            // Runtime permission requests apply only above API 22; on older versions this branch
            // does nothing.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
                requestPermissions(permissions, 102);
        }
    }

    private void initViews(View mainView) {
        nameView = mainView.findViewById(R.id.tv_mtd_name);
        rangeView = mainView.findViewById(R.id.tv_mtd_range);
        roleView = mainView.findViewById(R.id.tv_mtd_role);

        emailView = mainView.findViewById(R.id.et_mtd_email);
        phoneView = mainView.findViewById(R.id.et_mtd_mobile);

        photoView = mainView.findViewById(R.id.iv_mtd_image);
        phoneIconView = mainView.findViewById(R.id.itv_mobile_ic);
        emailIconView = mainView.findViewById(R.id.itv_email_ic);

        nameText = mainView.findViewById(R.id.tv_nameText);
    }

    /**
     * The loading dialog stays up until the request succeeds or fails; both callbacks return early
     * if the fragment is detached, so the views are not touched after it has left.
     */
    private void loadDetails() {
        progressDialog.show();

        String email = getArguments() != null ? getArguments().getString("email") : "";
        String token = getArguments().getString("token");

        new RemoteApiClient()
                .getMeetTeamLeftDetails(email, token).enqueue(new Callback<GetMeetTeamLeftDetailsResponse>() {
            @Override
            public void onResponse(Call<GetMeetTeamLeftDetailsResponse> call, Response<GetMeetTeamLeftDetailsResponse> response) {
                if (!isAdded()) return;

                if (response.isSuccessful() && response.body() != null) {
                    List<MeetTeamLeftDetails> list = response.body().getTable();

                    // A null or empty table leaves the views as they were, but the dialog is still
                    // dismissed below.
                    if (list != null && !list.isEmpty())
                        bindDetails(list, email);
                }

                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<GetMeetTeamLeftDetailsResponse> call, Throwable t) {
                if (!isAdded()) return;
                // Picks between a connectivity error and a generic one based on the current
                // network state.
                if (!WelcomeUtils.isNetworkAvailable(context))
                    WelcomeUtils.showConnectivityError(context);
                else WelcomeUtils.showGenericError(context);

                progressDialog.dismiss();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_meet_team_details, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissed here so the dialog does not outlive the view; it is created in onViewCreated
        // before any request starts.
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Retries the call only for request 102 with a granted first result; details is already
        // set, because the request came from a phone icon tap.
        if (requestCode == 102 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            callPhone();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // context must be set before the LoadingDialog is built and before loadPhoto may use it,
        // and the views must be bound before loadDetails, whose callback writes into them.
        context = getActivity();

        initViews(view);
        progressDialog = new LoadingDialog(context);
        loadDetails();
    }
}
