/*
 * Second onboarding step: edits country and university, starting from the stored User, and writes
 * them back before leaving. onCreate binds the views, fills them from preferences and then wires
 * the listeners. Next and the step-three tab open step three, the step-one tab goes back to step
 * one, skip calls createProfile(true), and back rebuilds step one as the root of a new task.
 * prepareNavigation stores the input twice: as plain preference values that step three reads when
 * finishing, and inside the saved User.
 */
package net.drarimex.welcome.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import net.drarimex.onboarding.R;
import net.drarimex.welcome.activities.onboarding.OnboardingFlowActivity;
import net.drarimex.welcome.models.User;
import net.drarimex.welcome.utils.PreferenceUtils;

public class OnBoarding2Activity extends OnboardingFlowActivity {

    private EditText countryField;
    private EditText universityField;
    private Button nextButton;
    private TextView skipButton;
    private FrameLayout tabOneLayout;
    private FrameLayout tabThreeLayout;
    private ImageView backButton;

    private void bindViews() {
        countryField = findViewById(R.id.et_onboarding_country);
        universityField = findViewById(R.id.et_onboarding_university);
        nextButton = findViewById(R.id.btn_onboarding2_next);
        // The skip label is searched for only inside the toolbar view, so it must be a child of
        // that view for the click listener to be attached.
        skipButton = findViewById(R.id.toolbar).findViewById(R.id.tv_toolbar_skip2);
        tabOneLayout = findViewById(R.id.fl_onboarding2_tab1);
        tabThreeLayout = findViewById(R.id.fl_onboarding2_tab3);
        backButton = findViewById(R.id.iv_toolbar_back2);
    }

    private void populateFields() {

        // Fills the inherited user field; if no user is stored, a new User is used so the fields
        // and later saves always have an object to work on.
        user = PreferenceUtils.getUser();
        if (user == null) {
            user = new User();
        }
        countryField.setText(user.getCountry());
        universityField.setText(user.getUniversity());
    }

    private void setListeners() {

        setupKeyboard(findViewById(R.id.ll_onboarding2));
        backButton.setOnClickListener(view -> onBackPressed());
        nextButton.setOnClickListener(view -> onNextClicked());
        skipButton.setOnClickListener(view -> createProfile(true));
        tabOneLayout.setOnClickListener(view -> startOnboardingStep1());
        tabThreeLayout.setOnClickListener(view -> startOnboardingStep3());
    }


    /**
     * The ob_country and ob_university keys are what step three's onFinishClicked reads back. The
     * User is reloaded from preferences before the edit, so fields saved by the other steps are
     * kept and only these two are replaced.
     */
    @Override
    protected void prepareNavigation() {
        PreferenceUtils.putValue("ob_country", countryField.getText().toString());
        PreferenceUtils.putValue("ob_university", universityField.getText().toString());
        user = PreferenceUtils.getUser();
        if (user == null) {
            user = new User();
        }
        user.setCountry(countryField.getText().toString());
        user.setUniversity(universityField.getText().toString());
        PreferenceUtils.saveUser(user);
    }

    /**
     * Next only hands off to the inherited step-three navigation.
     */
    protected void onNextClicked() {
        startOnboardingStep3();
    }

    @Override
    public void onBackPressed() {
        // Saves the current input before leaving, so populateFields shows the same text when this
        // step is reopened.
        prepareNavigation();
        Intent intent = new Intent(context, OnBoardingActivity.class);
        // NEW_TASK together with CLEAR_TASK clears the current task and makes step one its new
        // root, so going back never stacks the steps.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding2);

        // Views must be bound before populateFields and setListeners use them.
        bindViews();
        populateFields();
        setListeners();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putString("country", countryField.getText().toString());
        outState.putString("university", universityField.getText().toString());
    }
}
