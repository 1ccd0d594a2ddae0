/*
 * Shared base for the onboarding screens: it moves the user between the three onboarding steps
 * and, at the end, creates the campus profile on the server. Each step start first calls the
 * subclass's prepareNavigation, then opens the next screen as the only activity in a fresh task
 * and finishes itself. createProfile sends the user's details; only on success does it save the
 * user, mark onboarding as done and open the next screen, while failures show an error through
 * WelcomeUtils and keep the user on this screen.
 */
package net.drarimex.welcome.activities.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import net.drarimex.welcome.activities.CompletedOnBoardingActivity;
import net.drarimex.welcome.activities.MainActivity;
import net.drarimex.welcome.activities.OnBoarding2Activity;
import net.drarimex.welcome.activities.OnBoarding3Activity;
import net.drarimex.welcome.activities.OnBoardingActivity;
import net.drarimex.welcome.api.RemoteApiClient;
import net.drarimex.welcome.models.User;
import net.drarimex.welcome.utils.PreferenceUtils;
import net.drarimex.welcome.utils.WelcomeUtils;

public abstract class OnboardingFlowActivity extends LocationPickerActivity {

    /**
     * Set to this in onCreate; the network callbacks use it for error messages and intents, so it
     * must be set before createProfile or any step method runs.
     */
    protected Context context;
    /**
     * Not assigned in this class; subclasses must fill it before createProfile, which reads its
     * token and profile fields.
     */
    protected User user;

    /**
     * openMain selects where the user goes afterwards: MainActivity when true,
     * CompletedOnBoardingActivity otherwise.
     */
    protected void createProfile(final boolean openMain) {
        new RemoteApiClient().createCampusProfile(this.user.getToken(), this.user.getFirstName(), this.user.getLastName(), this.user.getCountry(), this.user.getUniversity(), this.user.getPhone()).enqueue(new Callback<ResponseBody>() {

            @Override
            public void onFailure(final Call<ResponseBody> call, final Throwable t) {
                // Offline failures show a connectivity error and every other failure a generic
                // one, as does an unsuccessful HTTP response.
                if (!WelcomeUtils.isNetworkAvailable(OnboardingFlowActivity.this.context)) {
                    WelcomeUtils.showConnectivityError(OnboardingFlowActivity.this.context);
                }
                else {
                    WelcomeUtils.showGenericError(OnboardingFlowActivity.this.context);
                }
            }

            @Override
            public void onResponse(final Call<ResponseBody> call, final Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    WelcomeUtils.showGenericError(OnboardingFlowActivity.this.context);
                    return;
                }
                // The user and the onboarding flag are stored before the next activity starts and
                // this one finishes.
                PreferenceUtils.saveUser(OnboardingFlowActivity.this.user);
                PreferenceUtils.putValue("onboarding", true);
                final Intent intent = new Intent(OnboardingFlowActivity.this.context, openMain ? MainActivity.class : CompletedOnBoardingActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every earlier activity from the task,
                // so Back cannot lead back into onboarding.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                OnboardingFlowActivity.this.startActivity(intent);
                OnboardingFlowActivity.this.finish();
            }
        });
    }

    /**
     * Hook that each startOnboardingStep method calls before it switches screens.
     */
    protected abstract void prepareNavigation();

    protected void startOnboardingStep1() {
        this.prepareNavigation();
        final Intent intent = new Intent(this.context, OnBoardingActivity.class);
        // The same flags as after profile creation, so each step opens as the only activity in its
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.startActivity(intent);
        this.finish();
    }

    protected void startOnboardingStep2() {
        this.prepareNavigation();
        final Intent intent = new Intent(this.context, OnBoarding2Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.startActivity(intent);
        this.finish();
    }

    protected void startOnboardingStep3() {
        this.prepareNavigation();
        final Intent intent = new Intent(this.context, OnBoarding3Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.startActivity(intent);
        this.finish();
    }

    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Runs after LocationPickerActivity.onCreate, so both the activity and context fields are
        // set before any step method or createProfile can use them.
        this.context = this;
    }
}
