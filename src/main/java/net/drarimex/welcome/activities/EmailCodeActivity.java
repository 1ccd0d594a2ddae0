/*
 * Screen for signing in with an emailed code. The user types the code and must tick the privacy
 * checkbox; the code and the email stored under the "email" preference then go to the inherited
 * activityHelper for verification. Both the on-screen back link and the system back key return to
 * LoginActivity and finish this screen, and the resend link asks activityHelper to send a new
 * code.
 */
package net.drarimex.welcome.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import net.drarimex.onboarding.R;
import net.drarimex.welcome.activities.onboarding.ProgressActivity;
import net.drarimex.welcome.utils.PreferenceUtils;

public class EmailCodeActivity extends ProgressActivity {

    private Context context;

    private EditText codeInput;
    private Button signInButton;
    private TextView backButton, resendButton;
    private CheckBox campusCheckBox;

    /**
     * Finishing here removes the code screen from the back stack, so leaving LoginActivity later
     * does not land back on it.
     */
    private void goToLogin() {
        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);
        finish();
    }

    private void bindViews() {
        codeInput = findViewById(R.id.code_et);
        signInButton = findViewById(R.id.sign_in_code_btn);
        backButton = findViewById(R.id.back_btn);
        resendButton = findViewById(R.id.tv_resend_code);
        campusCheckBox = findViewById(R.id.checkbox_campus);
    }

    private void setListeners() {
        backButton.setOnClickListener(view -> {
            goToLogin();
        });

        resendButton.setOnClickListener(view -> {
            resendCode();
        });

        signInButton.setOnClickListener(view -> {
            signInWithCode();
        });
    }

    private void resendCode() {
            activityHelper.sendEmailCode(true);
    }

    private void signInWithCode() {
    // The checkbox is tested before the code, so an unticked box shows the privacy message even
    // when the code is empty.
    if (campusCheckBox.isChecked()) {
            String code = codeInput.getText().toString();
            // The email comes from preferences, defaulting to an empty string when none was
            // stored, and not from any field on this screen.
            String email = PreferenceUtils.getValueOrDefault("email", "", String.class);
            if (!code.isEmpty()) {
                activityHelper.verifyCode(code, email);
            } else {
                Toast.makeText(context, "The code can not be empty", Toast.LENGTH_SHORT).show();
            }
    }  else {
        Toast.makeText(context, "You need to accept Privacy Policy.", Toast.LENGTH_SHORT).show();
    }
    }

    @Override
    public void onBackPressed() {
        goToLogin();
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_code);
        context = this;
        bindViews();
        setListeners();
    }
}
