/*
 * Final onboarding screen. Tapping the enter area opens MainActivity as the root of a new task and
 * closes this screen, while the back arrow reopens the third onboarding step on top of it.
 */
package net.drarimex.welcome.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import net.drarimex.onboarding.R;

public class CompletedOnBoardingActivity extends AppCompatActivity {

    private Context context;

    private RelativeLayout enterLayout;
    private ImageView backImage;

    private void initViews() {
        enterLayout = findViewById(R.id.rl_completed_enter);
        backImage = findViewById(R.id.iv_congratulations_back);
    }

    private void setListeners () {
        enterLayout.setOnClickListener(view -> {
            Intent i = new Intent(this.context, MainActivity.class);
            // NEW_TASK with CLEAR_TASK drops every activity already in the task, so pressing Back
            // from MainActivity cannot return into the onboarding screens.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        });
        backImage.setOnClickListener(view -> {
            startActivity(new Intent(this.context, OnBoarding3Activity.class));
        });
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_completed_on_boarding);
        this.context = this;
        initViews();
        setListeners();
    }
}
