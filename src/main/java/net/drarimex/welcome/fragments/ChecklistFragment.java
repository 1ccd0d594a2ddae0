/*
 * Shows the signed-in user's onboarding checklist in a vertical list, chaining two backend calls.
 * Setup runs from onViewCreated: initViews binds the list and builds the loading dialog, the
 * stored user is read, then loadChecklist fetches the checklist items and, only if there are any,
 * loadChecklistLogs fetches the user's logs and builds the adapter from both lists. Every outcome
 * path dismisses the shared loading dialog, and handleLoadError is the common failure exit for
 * both requests. Tapping a row swaps in a details fragment for that checklist id.
 */
package net.drarimex.welcome.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

import net.drarimex.onboarding.R;
import net.drarimex.welcome.activities.MainActivity;
import net.drarimex.welcome.adapters.ChecklistAdapter;
import net.drarimex.welcome.api.RemoteApiClient;
import net.drarimex.welcome.dialog.LoadingDialog;
import net.drarimex.welcome.callbacks.StringCallback;
import net.drarimex.welcome.models.Checklist;
import net.drarimex.welcome.models.ChecklistLogs;
import net.drarimex.welcome.models.User;
import net.drarimex.welcome.responses.GetChecklistLogsResponse;
import net.drarimex.welcome.responses.GetChecklistResponse;
import net.drarimex.welcome.utils.PreferenceUtils;
import net.drarimex.welcome.utils.WelcomeUtils;

public class ChecklistFragment extends Fragment {

    /**
     * Host activity captured in onViewCreated; every network callback and dialog uses it, so it
     * must be set before loadChecklist runs.
     */
    private Activity activity;
    private User user;
    private ChecklistAdapter adapter;
    /**
     * Shown when the first request starts and dismissed by whichever callback ends the chain, or
     * by onDestroyView if the view goes first.
     */
    private LoadingDialog progressDialog;
    private RecyclerView checklistView;

    /**
     * initiate objects
     */
    private void initViews(View view) {
        checklistView = view.findViewById(R.id.rv_checklist);
        progressDialog = new LoadingDialog(activity);
    }

    /**
     * load checklist items
     * first get checklist from backend then get checklist logs
     */
    private void loadChecklist() {
        // The layout manager is attached here, before any adapter exists; the adapter is only set
        // once the logs request succeeds.
        checklistView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        checklistView.setLayoutManager(layoutManager);
        progressDialog.show();

        RemoteApiClient client = new RemoteApiClient();
        // The token authorises the call; the response arrives asynchronously on the callback
        // below.
        client.getCheckList(user.getToken())
                .enqueue(new Callback<GetChecklistResponse>() {
                    @Override
                    public void onFailure(Call<GetChecklistResponse> call, Throwable t) {
                        handleLoadError();
                    }

                    @Override
                    public void onResponse(Call<GetChecklistResponse> call, Response<GetChecklistResponse> response) {
                        // Checking isAdded first keeps a late response from touching views of a
                        // detached fragment; in that case handleLoadError runs but does nothing
                        // because it repeats the same check.
                        if (isAdded() && response.isSuccessful()
                                && response.body() != null) {
                            List<Checklist> checklists = response.body().getTable();
                            // With no checklist items the logs call is skipped, the list stays
                            // without an adapter and only the dialog is closed.
                            if (checklists != null && !checklists.isEmpty()) {
                                loadChecklistLogs(checklists);
                            } else {
                                progressDialog.dismiss();
                            }
                        } else {
                            handleLoadError();
                        }
                    }
                });
    }

    public ChecklistFragment() {
    }

    public static ChecklistFragment newInstance() {
        Bundle args = new Bundle();
        ChecklistFragment fragment = new ChecklistFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * load checklist logs
     *
     * @param checklists checklists
     */
    private void loadChecklistLogs(final List<Checklist> checklists) {
        RemoteApiClient client = new RemoteApiClient();
        // The logs are looked up by the user's email plus the token, and the checklists from the
        // first call are carried into this callback through the final parameter.
        client.getCheckListLogs(user.getEmail(), user.getToken())
                .enqueue(new Callback<GetChecklistLogsResponse>() {
                    @Override
                    public void onFailure(Call<GetChecklistLogsResponse> call, Throwable t) {
                        handleLoadError();
                    }

                    @Override
                    public void onResponse(Call<GetChecklistLogsResponse> call, Response<GetChecklistLogsResponse> response) {
                        if (!isAdded()) return;
                        if (response.isSuccessful()
                                && response.body() != null) {
                            List<ChecklistLogs> checklistLogs = response.body().getTable();

                            // Row click handler: the adapter passes back a checklist id, which
                            // becomes a details fragment built with the same token. The cast
                            // requires the host to be MainActivity.
                            StringCallback callback = (checklistId) -> {
                                FragmentManager fragmentManager = ((MainActivity) activity).getSupportFragmentManager();
                                ChecklistDetailsFragment checklistDetailsFragment = ChecklistDetailsFragment.newInstance(checklistId, user.getToken());
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.replace(R.id.home_content, checklistDetailsFragment);
                                // Adding to the back stack lets the back button return from the
                                // details screen to this list.
                                fragmentTransaction.addToBackStack("tag");
                                fragmentTransaction.commit();

                            };

                            // Null and empty logs are treated the same: the adapter receives null
                            // instead of an empty list.
                            if (checklistLogs != null && !checklistLogs.isEmpty()) {
                                adapter = new ChecklistAdapter(activity, user, checklists, checklistLogs, callback);
                            } else {
                                adapter = new ChecklistAdapter(activity, user, checklists, null, callback);
                            }

                            checklistView.setAdapter(adapter);
                        }
                        // Reached for both successful and unsuccessful responses; an unsuccessful
                        // logs response closes the dialog without showing an error or setting an
                        // adapter.
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * Shared failure path: shows the generic error only when WelcomeUtils.checkConnection returns
     * true, and does nothing at all once the fragment is detached.
     */
    private void handleLoadError() {
        if (isAdded()) {
            if (WelcomeUtils.checkConnection(activity)) {
                WelcomeUtils.showGenericError(activity);
            }
            progressDialog.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_checklist, container, false);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Prevents the loading dialog from staying on screen after the fragment's view has been
        // destroyed.
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        activity = getActivity();
        initViews(view);

        user = PreferenceUtils.getUser();

        loadChecklist();
    }
}
