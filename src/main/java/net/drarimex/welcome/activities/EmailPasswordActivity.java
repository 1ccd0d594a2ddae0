/*
 * Password sign-in screen that branches on the "guest" boolean extra read in onCreate. Guests log
 * in through activityHelper.guestLogin with the email passed in the intent; everyone else logs in
 * through activityHelper.login with the email saved under the "email" preference. An empty
 * password stops with a toast, and back returns to LoginActivity.
 */
package net.drarimex.welcome.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import net.drarimex.onboarding.R;
import net.drarimex.welcome.activities.onboarding.ProgressActivity;
import net.drarimex.welcome.utils.PreferenceUtils;

public class EmailPasswordActivity extends ProgressActivity {

    private Context context;
    private boolean guestMode;
    private EditText passwordInput;
    private Button signInButton;
    private TextView backButton;

    private void bindViews() {
        passwordInput = findViewById(R.id.password_et);
        signInButton = findViewById(R.id.sign_in_code_btn);
        backButton = findViewById(R.id.back_btn);
    }

    private void setListeners() {
        backButton.setOnClickListener(view -> {
            onBackPressed();
        });

        signInButton.setOnClickListener(view -> {
            signInWithPassword();
        });
    }

    private void signInWithPassword() {
        String email = PreferenceUtils.getValueOrDefault("email",  "", String.class);
        String password = passwordInput.getText().toString();
        if (!password.isEmpty()) {
            // guestMode is set in onCreate before the listeners are attached, so it is already
            // known whenever this button is tapped.
            if (guestMode) {
                String guestEmail = getIntent().getStringExtra("email");
                activityHelper.guestLogin(guestEmail,password);
            } else {
                activityHelper.login(email, password);
            }
        } else {
            Toast.makeText(context, "The password can not be empty", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both the system back key and the on-screen back link come here. LoginActivity is started
     * fresh and this screen is finished, rather than returning to whatever was below it.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_password);
        context = this;
        // Defaults to false, so an intent without the extra takes the regular login path.
        guestMode = getIntent().getBooleanExtra("guest", false);
        bindViews();
        setListeners();
    }
}
