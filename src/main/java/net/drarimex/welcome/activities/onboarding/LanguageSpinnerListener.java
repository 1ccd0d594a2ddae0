/*
 * Reloads the language list each time the user picks a location: the chosen position is looked up
 * in the location list, a language request is sent for that location, and LanguageListCallback
 * refills the shared adapter and spinner when the answer arrives.
 */
package net.drarimex.welcome.activities.onboarding;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import net.drarimex.welcome.api.RemoteApiClient;
import net.drarimex.welcome.models.User;

class LanguageSpinnerListener implements AdapterView.OnItemSelectedListener {
    final User user;


    final List<String> locations;


    /**
     * The adapter and spinner are kept so the callback can refill the adapter and reattach it.
     */
    final ArrayAdapter<String> adapter;


    final Spinner spinner;

    LanguageSpinnerListener(User user, List<String> locations, ArrayAdapter<String> languageAdapter, Spinner languageSpinner) {
        this.user = user;
        this.locations = locations;
        this.adapter = languageAdapter;
        this.spinner = languageSpinner;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // A new list for each selection keeps the results of earlier selections out of the
        // spinner's new contents.
        List<String> languages = new ArrayList<>();
        // The position indexes the same list that backs the location spinner, so the two must stay
        // in the same order.
        new RemoteApiClient().getLanguages(this.user.getToken(),
            locations.get(position)).enqueue(new LanguageListCallback(this, languages));
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {}
}
