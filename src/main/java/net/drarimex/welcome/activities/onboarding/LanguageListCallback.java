/*
 * Fills the language spinner once the language request for a chosen location returns, turning each
 * language into its international name followed by its code in parentheses.
 */
package net.drarimex.welcome.activities.onboarding;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

import net.drarimex.welcome.models.Language;
import net.drarimex.welcome.responses.GetLanguagesResponse;

class LanguageListCallback implements Callback<GetLanguagesResponse> {
    final LanguageSpinnerListener listener;
    final List<String> languages;

    LanguageListCallback(LanguageSpinnerListener languageSpinnerListener, List<String> languages) {
        this.listener = languageSpinnerListener;
        this.languages = languages;
    }

    @Override
    public void onFailure(final Call<GetLanguagesResponse> call, final Throwable t) {}

    @Override
    public void onResponse(final Call<GetLanguagesResponse> call, final Response<GetLanguagesResponse> response) {
        if (response.isSuccessful() && response.body() != null) {
            for (final Language language : response.body().getTable()) {
                // This name (code) form is what saveSelection in LocationPickerActivity later cuts
                // back to the code alone.
                languages.add(language.getName_International() + " (" + language.getGMS_Code() + ")");
            }
        }
        // The adapter is cleared and refilled even when the response failed or had no body; the
        // listener passes a fresh list each time, so in that case the spinner ends up empty.
        this.listener.adapter.clear();
        this.listener.adapter.addAll(this.languages);
        this.listener.spinner.setAdapter(this.listener.adapter);
    }
}
