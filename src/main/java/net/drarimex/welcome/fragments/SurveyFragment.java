/*
 * Loads the stored user's survey into a RecyclerView and submits the answers. onViewCreated sets
 * up the activity, loading dialog, views and submit button, reads the user and then requests the
 * survey. A non-empty reply is sorted with SurveyComparator and given to a new SurveyAdapter,
 * together with any answers saved by onSaveInstanceState. Submitting checks each answer against
 * the surveyList entry at the same index, joins the given answers into one string and sends it,
 * with SurveySubmitCallback handling the reply. Both saving and submitting read the answers from
 * the adapter, so before the survey loads, saving keeps nothing and submitting shows an error.
 */
package net.drarimex.welcome.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.drarimex.onboarding.R;
import net.drarimex.welcome.adapters.SurveyAdapter;
import net.drarimex.welcome.api.RemoteApiClient;
import net.drarimex.welcome.dialog.LoadingDialog;
import net.drarimex.welcome.models.Survey;
import net.drarimex.welcome.models.User;
import net.drarimex.welcome.responses.GetSurveyResponse;
import net.drarimex.welcome.utils.PreferenceUtils;
import net.drarimex.welcome.utils.SurveyComparator;
import net.drarimex.welcome.utils.WelcomeUtils;

public class SurveyFragment extends Fragment {
    User user;
    /**
     * Package-private because SurveySubmitCallback reads it directly for its toast, the keyboard
     * and navigation.
     */
    Activity activity;
    private RecyclerView recyclerView;
    private Button submitButton;
    /**
     * Holds the survey in sorted order; answer index i refers to surveyList entry i.
     */
    private List<Survey> surveyList;
    private LoadingDialog progressDialog;

    private void setupSubmitButton() {
        submitButton.setOnClickListener(v -> {
            if (recyclerView.getAdapter() != null) {
                String[] answers = ((SurveyAdapter) recyclerView.getAdapter()).getAnswers();
                // Answers are joined with " || "; a missing mandatory answer blocks the submission
                StringBuilder result = new StringBuilder();
                boolean mandatoryAnswered = true;
                // Example: A is mandatory with "x", B optional with null, C optional with "z",
                // which gives "x || z". If A were empty, the flag would clear and nothing would be
                // sent.
                for (int i = 0; i < answers.length; i++) {
                    // Only a value equal to "True", ignoring case, marks a question mandatory; any
                    // other value treats it as optional.
                    if (surveyList.get(i).getIsMandatory().equalsIgnoreCase("True")) {
                        if (answers[i] == null || answers[i].equals("")) {
                            mandatoryAnswered = false;
                            continue;
                        }
                    }
                    if (answers[i] != null) {
                        if (result.length() == 0) {
                            result = new StringBuilder(answers[i]);
                        } else {
                            result.append(" || ").append(answers[i]);
                        }
                    }
                }
                // The loop still runs to the end, but nothing is sent when any mandatory answer is
                // missing.
                if (!mandatoryAnswered) {
                    Toast.makeText(activity, "Please answer all the mandatory questions to submit", Toast.LENGTH_SHORT).show();
                } else {
                    RemoteApiClient remoteApiClient = new RemoteApiClient();
                    // The email, the joined answers and the token go to RemoteApiClient in that
                    // order. The callback gets this fragment so it can check isAdded and reach
                    // activity.
                    Call<ResponseBody> surveyCall = remoteApiClient.setSurveyResult(user.getEmail(), result.toString(), user.getToken());
                    surveyCall.enqueue(new SurveySubmitCallback(this));
                }
            } else {
                // With no adapter the survey never loaded, so an error is shown instead of sending
                // anything.
                if (!WelcomeUtils.isNetworkAvailable(activity)) {
                    WelcomeUtils.showConnectivityError(activity);
                } else {
                    WelcomeUtils.showGenericError(activity);
                }
            }
        });
    }

    public static SurveyFragment newInstance() {
        Bundle args = new Bundle();
        SurveyFragment fragment = new SurveyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.rv_survey);
        submitButton = view.findViewById(R.id.btn_submit);
        // Hidden when offline at view creation; nothing in this class shows it again.
        if (!WelcomeUtils.isNetworkAvailable(activity)) {
            submitButton.setVisibility(View.GONE);
        }
    }

    private void loadSurvey(Bundle savedInstanceState) {
        progressDialog.show();
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        RemoteApiClient remoteApiClient = new RemoteApiClient();
        Call<GetSurveyResponse> surveyCall = remoteApiClient.getSurvey(user.getToken(), user.getEmail());
        surveyCall.enqueue(new Callback<GetSurveyResponse>() {
            @Override
            public void onResponse(Call<GetSurveyResponse> call, Response<GetSurveyResponse> response) {
                if (!isAdded()) {
                    return;
                }
                // On a failed or empty reply no adapter is set, so a later submit takes the error
                // branch.
                if (response.isSuccessful() && response.body() != null) {
                    surveyList = response.body().getTable();
                    if (surveyList != null && !surveyList.isEmpty()) {
                        recyclerView.scrollToPosition(0);
                        // Sorting before the adapter is built keeps the saved and the submitted
                        // indices in the same sorted order.
                        Collections.sort(surveyList, new SurveyComparator());
                        SurveyAdapter surveyAdapter;
                        // Saved answers come in the "index--value" form written in onSaveInstanceState.
                        if (savedInstanceState != null) {
                            ArrayList<String> savedAnswers = savedInstanceState.getStringArrayList("answers");
                            surveyAdapter = new SurveyAdapter(activity, surveyList, savedAnswers);
                        } else {
                            surveyAdapter = new SurveyAdapter(activity, surveyList, null);
                        }
                        recyclerView.setAdapter(surveyAdapter);
                    }
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<GetSurveyResponse> call, Throwable t) {
                if (!isAdded()) {
                    return;
                }
                // A generic error appears only when checkConnection returns true.
                if (WelcomeUtils.checkConnection(activity)) {
                    WelcomeUtils.showGenericError(activity);
                }
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_survey, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (recyclerView != null) {
            if (recyclerView.getAdapter() != null) {
                String[] answers = ((SurveyAdapter) recyclerView.getAdapter()).getAnswers();
                // Each given answer is kept as "index--value"
                List<String> savedAnswers = new ArrayList<>();
                // Example: the answers "1 ** Yes", null and "3 ** " are saved as "0--Yes" and
                // "2--".
                for (int i = 0; i < answers.length; i++) {
                    if (answers[i] != null) {
                        // Every non-null answer must contain " ** "; the part after the first
                        // match is kept, an empty one as empty, and an answer without it throws.
                        savedAnswers.add(i + "--" + answers[i].split(" \\*\\* ", -1)[1]);
                    }
                }
                // No key is written when nothing was answered, and loadSurvey then passes null to
                // the adapter.
                if (!savedAnswers.isEmpty()) {
                    // The cast holds because savedAnswers was created as an ArrayList.
                    outState.putStringArrayList("answers", (ArrayList<String>) savedAnswers);
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // activity and progressDialog must exist before bindViews and loadSurvey use them, and
        // user is read before loadSurvey needs its token and email.
        activity = getActivity();
        progressDialog = new LoadingDialog(activity);
        bindViews(view);
        setupSubmitButton();
        user = PreferenceUtils.getUser();
        loadSurvey(savedInstanceState);
    }
}
