/*
 * Lets the user choose a location and a language before continuing. fetchLocations loads and sorts
 * the location names, fetchLanguages loads the languages for the first one, and showPickerDialog
 * then opens a dialog that closes only through OK; changing the location reloads the languages
 * through LanguageSpinnerListener. On OK, saveSelection stores both choices as preferences, and
 * the callback built in fetchLanguages reads them back and passes them to
 * WelcomeUtils.updateLanguageAndLocation. Separately, setupKeyboard makes touches outside text
 * fields hide the soft keyboard.
 */
package net.drarimex.welcome.activities.onboarding;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.drarimex.onboarding.R;
import net.drarimex.welcome.activities.WebViewLoginSSOActivity;
import net.drarimex.welcome.api.RemoteApiClient;
import net.drarimex.welcome.models.Language;
import net.drarimex.welcome.models.Location;
import net.drarimex.welcome.models.User;
import net.drarimex.welcome.responses.GetLanguagesResponse;
import net.drarimex.welcome.responses.GetLocationsResponse;
import net.drarimex.welcome.utils.PreferenceUtils;
import net.drarimex.welcome.utils.WelcomeUtils;

public class LocationPickerActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Set to this in onCreate and passed to updateLanguageAndLocation from inside an anonymous
     * callback; it is null until onCreate has run.
     */
    private LocationPickerActivity activity;

    /**
     * Called from the OK button with the language spinner first and the location spinner second.
     */
    private void saveSelection(Spinner languageSpinner, Spinner locationSpinner, final DialogInterface dialogInterface, final WebViewLoginSSOActivity.Callback callback) {
        // Keep only the code written in parentheses, e.g. "English (EN)" -> "EN"
        Matcher matcher = Pattern.compile("\\(([^)]+)\\)").matcher(languageSpinner.getSelectedItem().toString());
        // The full label is the fallback: with no parenthesised part it is stored unchanged, and
        // with several the loop keeps the last one, so A (B) (C) becomes C.
        String language = languageSpinner.getSelectedItem().toString();
        while (matcher.find()) {
            language = matcher.group(1);
        }
        // The location is stored exactly as shown, because its entries are the plain names from
        // getLocation.
        PreferenceUtils.putValue("location", locationSpinner.getSelectedItem().toString());
        PreferenceUtils.putValue("language", language);
        // Preferences are written before the callback runs, because the callback reads them back.
        dialogInterface.dismiss();
        callback.call();
    }

    /**
     * The window token comes from the focused view, so when nothing has focus no keyboard is
     * hidden.
     */
    private void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && activity.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Ties the location spinner's selections to reloading the language spinner; locations must be
     * the same list, in the same order, that backs the location adapter.
     */
    private AdapterView.OnItemSelectedListener newLanguageListener(final User user, final List<String> locations, final ArrayAdapter<String> languageAdapter, final Spinner languageSpinner) {
        return new LanguageSpinnerListener(user, locations, languageAdapter, languageSpinner);
    }

    /**
     * First step of the picker flow. Only a successful, non-empty reply leads on to
     * fetchLanguages, so a failed or empty request opens no dialog.
     */
    public void fetchLocations(final User user) {
        RemoteApiClient remoteApiClient = new RemoteApiClient();
        remoteApiClient.getLocations(user.getToken()).enqueue(new Callback<GetLocationsResponse>() {
            @Override
            public void onFailure(final Call<GetLocationsResponse> call, final Throwable t) {
            }


            @Override
            public void onResponse(final Call<GetLocationsResponse> call, final Response<GetLocationsResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    List<Location> table = response.body().getTable();
                    List<String> locations = new ArrayList<>();
                    for (Location location : table) {
                        locations.add(location.getLocation());
                    }
                    // The same sorted list later backs the location spinner and is indexed by the
                    // listener, so one order holds for display, lookup and the first request.
                    Collections.sort(locations);
                    // With no locations, fetchLanguages is never called, so locations.get(0)
                    // there cannot run on an empty list.
                    if (!locations.isEmpty()) {
                        fetchLanguages(locations, user);
                    }
                }
            }
        });
    }

    /**
     * Expects the sorted, non-empty location list; the dialog opens only after the first language
     * reply succeeds.
     */
    protected void fetchLanguages(final List<String> locations, final User user) {
        final List<String> languages = new ArrayList<>();
        // The first language request uses the first sorted location, the one the picker shows
        // selected.
        new RemoteApiClient().getLanguages(user.getToken(), locations.get(0)).enqueue(new Callback<GetLanguagesResponse>() {

            @Override
            public void onFailure(final Call<GetLanguagesResponse> call, final Throwable t) {
            }


            @Override
            public void onResponse(final Call<GetLanguagesResponse> call, final Response<GetLanguagesResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    for (final Language language : response.body().getTable()) {
                        languages.add(language.getName_International() + " (" + language.getGMS_Code() + ")");
                    }
                    // This callback runs after saveSelection has stored both values, so the
                    // preferences read here hold the language code and location name just picked.
                    showPickerDialog(user, languages, locations, new WebViewLoginSSOActivity.Callback() {
                        @Override
                        public void call() {
                            WelcomeUtils.updateLanguageAndLocation(user,
                                PreferenceUtils.getValueOrDefault("language", "", String.class),
                                PreferenceUtils.getValueOrDefault("location", "", String.class),
                                activity);
                        }
                    });
                }
            }
        });
    }

    /**
     * Both lists are handed straight to the adapters, and locations also goes to the listener,
     * which relies on the adapter and the list having the same order.
     */
    public void showPickerDialog(final User user, final List<String> languages, final List<String> locations, final WebViewLoginSSOActivity.Callback callback) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_sso_picker, null);
        builder.setTitle("");
        Spinner languageSpinner = dialogView.findViewById(R.id.langSpinner);
        final Spinner locationSpinner = dialogView.findViewById(R.id.locationSpinner);
        final ArrayAdapter<String> locationAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, locations);
        locationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        locationSpinner.setAdapter(locationAdapter);
        final ArrayAdapter<String> languageAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, languages);
        languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languageSpinner.setAdapter(languageAdapter);
        // Starts on the first language, which belongs to the list fetched for the first location.
        languageSpinner.setSelection(0);
        locationSpinner.setOnItemSelectedListener(newLanguageListener(user, locations, languageAdapter, languageSpinner));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialogInterface, final int which) {
                // The spinners are read when OK is clicked, so the saved values are whatever is
                // selected at that moment.
                saveSelection(languageSpinner, locationSpinner, dialogInterface, callback);
            }
        });
        builder.setView(dialogView);
        final Dialog dialog = builder.create();
        // With no cancel path, the dialog closes only through OK, which always saves the choices
        // and runs the callback.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.activity = this;
    }

    /**
     * Walks the view tree recursively: every view that is not an EditText hides the keyboard when
     * touched, and the children of every ViewGroup are visited too.
     */
    @SuppressLint({"ClickableViewAccessibility"})
    public void setupKeyboard(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    hideKeyboard(LocationPickerActivity.this);
                    // Returning false leaves the touch unconsumed, so buttons and other views
                    // still react to it as usual.
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                setupKeyboard(viewGroup.getChildAt(i));
            }
        }
    }
}
