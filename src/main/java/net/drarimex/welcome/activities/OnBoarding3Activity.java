/*
 * Final onboarding step: collects a phone number with a country-code picker. It finishes by
 * copying the values gathered in earlier steps into the user and calling createProfile(false). A
 * phone number is stored as the country code, a space and the local text. prepareNavigation and
 * onFinishClicked build it in that form, and populateFields splits it apart again. onCreate binds
 * the views and sets the listeners before populateFields runs, and back rebuilds step two as the
 * root of a new task.
 */
package net.drarimex.welcome.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.hbb20.CountryCodePicker;
import com.hbb20.InternationalPhoneTextWatcher;

import net.drarimex.onboarding.R;
import net.drarimex.welcome.activities.onboarding.OnboardingFlowActivity;
import net.drarimex.welcome.models.User;
import net.drarimex.welcome.utils.PreferenceUtils;
import net.drarimex.welcome.utils.WelcomeUtils;

public class OnBoarding3Activity extends OnboardingFlowActivity {

    private EditText phoneField;
    private Button nextButton;
    private CountryCodePicker countryCodePicker;
    private TextView skipButton;
    private FrameLayout tabOneLayout;
    private FrameLayout tabTwoLayout;
    private ImageView backButton;
    private void bindViews() {
        phoneField = findViewById(R.id.et_onboarding_phone);
        nextButton = findViewById(R.id.btn_onboarding3_next);
        countryCodePicker = findViewById(R.id.ccp);
        skipButton = findViewById(R.id.toolbar).findViewById(R.id.tv_toolbar_skip3);
        tabOneLayout = findViewById(R.id.fl_onboarding3_tab1);
        tabTwoLayout = findViewById(R.id.fl_onboarding3_tab2);
        backButton = findViewById(R.id.iv_toolbar_back3);
    }

    private void populateFields() {

        user = PreferenceUtils.getUser();
        if (user == null) {
            user = new User();
        }
        // The phone input type brings up the phone keypad.
        phoneField.setInputType(InputType.TYPE_CLASS_PHONE);
        if (user.getPhone() != null) {
            // Lets the picker select the country from the stored full number; the text watcher
            // below and the prefix stripping both read the country selected here.
            countryCodePicker.setFullNumber(user.getPhone().trim());
        }
        // The formatter is built for the country selected at this point.
        phoneField.addTextChangedListener(new InternationalPhoneTextWatcher(this.context, countryCodePicker.getSelectedCountryNameCode(), countryCodePicker.getSelectedCountryCodeAsInt()));

        // Show the stored number without its country code prefix.
        if(user.getPhone() != null) {
            // Worked example: a stored "49 1512345" with selected code "49" keeps offset 0, so
            // substring(2) gives " 1512345". A stored "+49 1512345" sets offset 1, so substring(3)
            // gives the same result. The space written by prepareNavigation stays at the front of
            // the field text.
            int offset = 0;
            if (user.getPhone().startsWith("+") || user.getPhone().startsWith(" ")) offset++;
            String pastPhone = user.getPhone().substring(countryCodePicker.getSelectedCountryCode().length() + offset);
            phoneField.setText(pastPhone);
        }

    }

    private void setListeners() {

        setupKeyboard( findViewById(R.id.ll_onboarding3));
        nextButton.setOnClickListener(view -> onFinishClicked());
        backButton.setOnClickListener(view -> onBackPressed());
        skipButton.setOnClickListener(view -> createProfile(true));
        tabOneLayout.setOnClickListener(view -> startOnboardingStep1());
        tabTwoLayout.setOnClickListener(view -> startOnboardingStep2());
        // A country change empties the number, so digits are never paired with a code they were
        // not typed for. The keyboard is then reopened after 50 ms on the main thread.
        countryCodePicker.setOnCountryChangeListener(() -> {
            phoneField.setText("");
            new Handler(getMainLooper()).postDelayed(() -> WelcomeUtils.showKeyboard(context, phoneField), 50);
        });
    }


    @Override
    protected void prepareNavigation() {
        // Builds the code, a space and the local text; for example, code 49 and field 1512345 give
        // "49 1512345". No ob_ preference is written here, only the saved User.
        user.setPhone(countryCodePicker.getSelectedCountryCode() + " " + phoneField.getText());
        PreferenceUtils.saveUser(user);
    }

    protected void onFinishClicked() {
        // The names, country and university come from the ob_ keys written by steps one and two.
        // Each defaults to an empty string if its step never saved it.
        String university = PreferenceUtils.getValueOrDefault("ob_university", "", String.class);
        String firstname = PreferenceUtils.getValueOrDefault("ob_firstname", "", String.class);
        String lastname = PreferenceUtils.getValueOrDefault("ob_lastname", "", String.class);
        String country = PreferenceUtils.getValueOrDefault("ob_country", "", String.class);
        String phone = countryCodePicker.getSelectedCountryCode() + " " + phoneField.getText();
        PreferenceUtils.putValue("ob_phone", phone);
        // createProfile(false) is the normal finishing path, in contrast to the toolbar skip's
        // createProfile(true). The phone string is also saved under ob_phone just above.
        if (this.user != null) {
            this.user.setFirstName(firstname);
            this.user.setLastName(lastname);
            this.user.setCountry(country);
            this.user.setUniversity(university);
            this.user.setPhone(phone);
            createProfile(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Saves the phone number first so that step three can show it again when reopened.
        prepareNavigation();
        Intent intent = new Intent(context, OnBoarding2Activity.class);
        // Step two becomes the root of a fresh task, replacing this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding3);

        bindViews();
        // Listeners are attached before populateFields sets the picker's number and the field
        // text.
        setListeners();
        populateFields();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putString("phone", phoneField.getText().toString());
    }


}
