package net.drarimex.welcome.activities.onboarding;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import net.drarimex.welcome.api.RemoteApiClient;
import net.drarimex.welcome.models.User;

/**
 * Re-queries the languages each time a location is picked, using that location's label.
 */
class LanguageSpinnerListener implements AdapterView.OnItemSelectedListener {
    final User user;


    final List codes;


    final ArrayAdapter adapter;


    final Spinner spinner;

    LanguageSpinnerListener(LocationPickerActivity locationPickerActivity, User user,
        List list, ArrayAdapter arrayAdapter, Spinner spinner) {
        this.user = user;
        this.codes = list;
        this.adapter = arrayAdapter;
        this.spinner = spinner;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        // A new list is made for each selection, so responses from earlier selections never add to
        // it.
        ArrayList arrayList = new ArrayList();
        // Position i indexes the same list that backs the location spinner, so the two must stay
        // in the same order.
        new RemoteApiClient().getLanguages(this.user.getToken(),
            (String) codes.get(i)).enqueue(new LanguageListCallback(this, arrayList));
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {}
}
