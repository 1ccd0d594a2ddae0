package net.drarimex.welcome.fragments;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.android.material.navigation.NavigationView;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import net.drarimex.onboarding.R;
import net.drarimex.welcome.activities.MainActivity;
import net.drarimex.welcome.utils.WelcomeUtils;

/**
 * Handles the survey submit reply for its owning fragment and sends the user back to the home page
 * when it succeeds.
 */
class SurveySubmitCallback implements Callback<ResponseBody> {
    final SurveyFragment surveyFragment;

    SurveySubmitCallback(SurveyFragment surveyFragment) {
        this.surveyFragment = surveyFragment;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // The reply can arrive after the fragment is gone, so UI work only runs while isAdded() holds.
        if (!surveyFragment.isAdded()) {
            return;
        }
        // Any non-successful reply is dropped without a message to the user.
        if (response.isSuccessful()) {
            Toast.makeText(surveyFragment.activity, "Survey has been sent", Toast.LENGTH_SHORT).show();
            // The keyboard is closed before the fragment is replaced so it is not left over the
            // new page.
            View view = surveyFragment.activity.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) surveyFragment.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            // Return to the home page after a successful submission, through the activity's own
            // navigation, so that it records home as its screen. This cast fails if the fragment
            // is hosted by any activity other than MainActivity.
            NavigationView navigationView = surveyFragment.activity.findViewById(R.id.navigation_view);
            MenuItem newItem = navigationView.getMenu().findItem(R.id.nav_home);
            ((MainActivity) surveyFragment.activity).onNavigationItemSelected(newItem);
            // Marks Home in the drawer so it matches the page that was just shown.
            newItem.setChecked(true);
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // A generic error is shown only when checkConnection passes; other failures give no
        // feedback here.
        if (surveyFragment.isAdded()) {
            if (WelcomeUtils.checkConnection(surveyFragment.activity)) {
                WelcomeUtils.showGenericError(surveyFragment.activity);
            }
        }
    }
}
