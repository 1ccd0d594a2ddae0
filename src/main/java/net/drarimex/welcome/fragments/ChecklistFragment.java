package net.drarimex.welcome.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.i_2;
import androidx.fragment.app.n;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import j.b_2;
import j.d_2;
import j.r;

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

    private Activity activity;
    private User user;
    private ChecklistAdapter adapter;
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
        checklistView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        checklistView.setLayoutManager(layoutManager);
        progressDialog.show();

        RemoteApiClient client = new RemoteApiClient();
        client.getCheckList(user.getToken())
                .Y(new d_2<GetChecklistResponse>() {
                    @Override
                    public void a(b_2<GetChecklistResponse> call, Throwable t) {
                        handleLoadError();
                    }

                    @Override
                    public void b(b_2<GetChecklistResponse> call, r<GetChecklistResponse> response) {
                        if (O() && response.d()
                                && response.a() != null) {
                            List<Checklist> checklists = response.a().getTable();
                            if (checklists != null && !checklists.isEmpty()) {
                                loadChecklistLogs(checklists);
                            }
                        }
                    }
                });
    }

    public ChecklistFragment() {
    }

    public static ChecklistFragment newInstance() {
        Bundle args = new Bundle();
        ChecklistFragment fragment = new ChecklistFragment();
        fragment.h1(args);
        return fragment;
    }

    /**
     * load checklist logs
     *
     * @param checklists checklists
     */
    private void loadChecklistLogs(final List<Checklist> checklists) {
        RemoteApiClient client = new RemoteApiClient();
        client.getCheckListLogs(user.getEmail(), user.getToken())
                .Y(new d_2<GetChecklistLogsResponse>() {
                    @Override
                    public void a(b_2<GetChecklistLogsResponse> call, Throwable t) {
                        handleLoadError();
                    }

                    @Override
                    public void b(b_2<GetChecklistLogsResponse> call, r<GetChecklistLogsResponse> response) {
                        if (response.d()
                                && response.a() != null) {
                            List<ChecklistLogs> checklistLogs = response.a().getTable();

                            StringCallback callback = (checklistId) -> {
                                i_2 fragmentManager = ((MainActivity) activity).t();
                                ChecklistDetailsFragment checklistDetailsFragment = ChecklistDetailsFragment.newInstance(checklistId, user.getToken());
                                n fragmentTransaction = fragmentManager.a();
                                fragmentTransaction.i(R.id.home_content, checklistDetailsFragment);
                                fragmentTransaction.d("tag");
                                fragmentTransaction.e();

                            };

                            if (checklistLogs != null && !checklistLogs.isEmpty()) {
                                adapter = new ChecklistAdapter(activity, user, checklists, checklistLogs, callback);
                            } else {
                                adapter = new ChecklistAdapter(activity, user, checklists, null, callback);
                            }

                            checklistView.setAdapter(adapter);
                        }
                        progressDialog.dismiss();
                    }
                });
    }

    private void handleLoadError() {
        if (O()) {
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
    public void f0() {
        super.f0();
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        activity = h();
        initViews(view);

        user = PreferenceUtils.getUser();

        loadChecklist();
    }
}
