/*
 * Shows the signed-in user's team as two lists, managers and peers, fetched from the remote API
 * once the view exists. onViewCreated captures the context, builds the recyclers and loading
 * dialog, reads the saved user and then starts the request. That order matters because the request
 * sends the user's email and token, and the dialog must exist before it is shown. The reply is
 * split by each entry's type, and each non-empty group gets its own adapter. The request callbacks
 * and onDestroyView share the loading dialog, and any of them may dismiss it.
 */
package net.drarimex.welcome.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

import net.drarimex.onboarding.R;
import net.drarimex.welcome.adapters.MeetTeamAdapter;
import net.drarimex.welcome.adapters.MeetTeamSecureAdapter;
import net.drarimex.welcome.api.RemoteApiClient;
import net.drarimex.welcome.dialog.LoadingDialog;
import net.drarimex.welcome.models.MeetTeamLeft;
import net.drarimex.welcome.models.User;
import net.drarimex.welcome.responses.GetMeetTeamLeftResponse;
import net.drarimex.welcome.utils.PreferenceUtils;
import net.drarimex.welcome.utils.WelcomeUtils;

public class MeetTeamFragment extends Fragment {

    /**
     * Set first in onViewCreated, then used for the layout managers, the dialog and the error
     * helpers in the callbacks.
     */
    private Context context;

    private RecyclerView managerRecycler;
    private RecyclerView peersRecycler;

    private LoadingDialog loadingDialog;
    private User currentUser;

    /**
     * Must run before loadTeamLeft, which shows the dialog created here and fills the two
     * recyclers found here.
     */
    private void initViews(View view) {
        managerRecycler = view.findViewById(R.id.rv_mt_manager);
        peersRecycler = view.findViewById(R.id.rv_mt_peers);

        managerRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        managerRecycler.setLayoutManager(layoutManager);

        peersRecycler.setHasFixedSize(true);
        // The peers list uses its own layout manager subclass overriding canScrollVertically() to return false; the
        // managers list keeps the plain one.
        LinearLayoutManager peersLayoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        peersRecycler.setLayoutManager(peersLayoutManager);

        // A new dialog is made each time the view is created, so onDestroyView dismisses the one
        // tied to the current view.
        loadingDialog = new LoadingDialog(context);
    }

    /**
     * Shows the loading dialog until either callback dismisses it; both callbacks do nothing when
     * isAdded() is false, and then the dialog stays up here.
     */
    private void loadTeamLeft() {
        loadingDialog.show();
        new RemoteApiClient().getMeetTeamLeft(currentUser.getEmail(), currentUser.getToken()).enqueue(new Callback<GetMeetTeamLeftResponse>() {
            @Override public void onFailure(Call<GetMeetTeamLeftResponse> call, Throwable t) {
                // isAdded() guards every UI touch in the callback, since the response can arrive after
                // the view it would update is gone.
                if (isAdded()) {
                    // The message depends on whether a network is reachable at failure time: no
                    // network gives the connectivity error, otherwise the generic one.
                    if (!WelcomeUtils.isNetworkAvailable(context)) {
                        WelcomeUtils.showConnectivityError(context);
                    } else {
                        WelcomeUtils.showGenericError(context);
                    }
                    loadingDialog.dismiss();
                }
            }

            @Override public void onResponse(Call<GetMeetTeamLeftResponse> call, Response<GetMeetTeamLeftResponse> response) {
                if (isAdded()) {
                    if (response.isSuccessful() && response.body() != null) {
                        // An unsuccessful reply, a null body or a null or empty table skips
                        // straight to dismissing the dialog and leaves both lists without
                        // adapters.
                        List<MeetTeamLeft> meetTeamLeftList = response.body().getTable();
                        if (meetTeamLeftList != null && !meetTeamLeftList.isEmpty()) {
                            List<MeetTeamLeft> peers = new ArrayList<>();
                            List<MeetTeamLeft> managers = new ArrayList<>();
                            for (MeetTeamLeft team : meetTeamLeftList) {
                                // Matching ignores case, so "Manager" and "MANAGER" both go to
                                // managers; every other type value lands in peers.
                                if (team.getType().equalsIgnoreCase("manager")) {
                                    managers.add(team);
                                } else {
                                    peers.add(team);
                                }
                            }

                            // An empty group sets no adapter, so that list stays blank.
                            if (!managers.isEmpty()) {
                                MeetTeamAdapter managerAdapter = new MeetTeamAdapter(getActivity(), currentUser, managers);
                                managerRecycler.setAdapter(managerAdapter);
                            }

                            if (!peers.isEmpty()) {
                                // Peers use a different adapter class from managers; both get the
                                // activity and the current user along with their list.
                                MeetTeamSecureAdapter peersAdapter = new MeetTeamSecureAdapter(getActivity(), currentUser, peers);
                                peersRecycler.setAdapter(peersAdapter);
                            }
                        }
                    }
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * The bundle is empty, so the fragment carries no parameters and reads the user from
     * preferences in onViewCreated.
     */
    public static MeetTeamFragment newInstance() {
        Bundle bundle = new Bundle();
        MeetTeamFragment fragment = new MeetTeamFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_meet_team, container, false);
    }

    /**
     * Dismisses a still-showing dialog so it is not left attached once the view is destroyed.
     */
    @Override public void onDestroyView() {
        super.onDestroyView();

        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        context = getContext();

        initViews(view);
        // Read on each view creation; its email and token are sent with the team request.
        currentUser = PreferenceUtils.getUser();
        loadTeamLeft();
    }
}
