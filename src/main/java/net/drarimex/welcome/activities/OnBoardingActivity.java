/*
 * First onboarding step: edits first and last name, starting from the stored User. Before leaving,
 * it writes them to the ob_firstname and ob_lastname preferences and to the saved User. onCreate
 * binds the views, sets the listeners and then fills the fields. Next and the step-two tab open
 * step two, the step-three tab jumps ahead, and skip calls createProfile(true).
 */
package net.drarimex.welcome.activities;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.drarimex.onboarding.R;
import net.drarimex.welcome.activities.onboarding.OnboardingFlowActivity;
import net.drarimex.welcome.models.User;
import net.drarimex.welcome.utils.PreferenceUtils;

public class OnBoardingActivity extends OnboardingFlowActivity {

    private EditText firstNameField;
    private EditText lastNameField;
    private Button nextButton;
    private TextView skipButton;
    private FrameLayout tabTwoLayout;
    private FrameLayout tabThreeLayout;

    private void bindViews() {
        firstNameField = findViewById(R.id.et_onboarding_firstname);
        lastNameField = findViewById(R.id.et_onboarding_lastname);
        nextButton = findViewById(R.id.btn_onboarding1_next);
        skipButton = findViewById(R.id.toolbar).findViewById(R.id.tv_toolbar_skip1);
        tabTwoLayout = findViewById(R.id.fl_onboarding1_tab2);
        tabThreeLayout = findViewById(R.id.fl_onboarding1_tab3);
    }

    private void populateFields() {

        // If no user is stored, a new User is created, so the inherited user field is non-null
        // once onCreate has run.
        user = PreferenceUtils.getUser();
        if (user == null) {
            user = new User();
        }
        firstNameField.setText(user.getFirstName());
        lastNameField.setText(user.getLastName());
    }

    private void setListeners() {

        setupKeyboard(findViewById(R.id.ll_onboarding1));
        nextButton.setOnClickListener(view -> onNextClicked());
        skipButton.setOnClickListener(view -> createProfile(true));
        tabTwoLayout.setOnClickListener(view -> startOnboardingStep2());
        tabThreeLayout.setOnClickListener(view -> startOnboardingStep3());
    }

    /**
     * Writes into the user object set by populateFields during onCreate, without reloading it from
     * preferences. The ob_ keys written here are the names that step three's onFinishClicked
     * copies into the profile.
     */
    @Override
    protected void prepareNavigation() {
        PreferenceUtils.putValue("ob_firstname", firstNameField.getText().toString());
        PreferenceUtils.putValue("ob_lastname", lastNameField.getText().toString());
        user.setFirstName(firstNameField.getText().toString());
        user.setLastName(lastNameField.getText().toString());
        PreferenceUtils.saveUser(user);
    }

    /**
     * Next only hands off to the inherited step-two navigation.
     */
    protected void onNextClicked() {
        startOnboardingStep2();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_onboarding);

        bindViews();
        // Both setListeners and populateFields need only the bound views, so their order here does
        // not matter.
        setListeners();
        populateFields();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {

        super.onSaveInstanceState(outState, outPersistentState);
        outState.putString("firstname", firstNameField.getText().toString());
        outState.putString("lastname", lastNameField.getText().toString());
    }
}
