/*
 * Adds a loading dialog and a LoginHandler to the location picker; both are created in onCreate,
 * so showLoading and hideLoading must not be called before it has run.
 */
package net.drarimex.welcome.activities.onboarding;

import android.os.Bundle;

import net.drarimex.welcome.dialog.LoadingDialog;
import net.drarimex.welcome.handlers.LoginHandler;

public class ProgressActivity extends LocationPickerActivity {

    protected LoginHandler activityHelper;
    protected LoadingDialog loadingDialog;

    /**
     * Does nothing here; subclasses may override it, as they may showEmailError.
     */
    public void onLoginFailed() {

    }

    public void showEmailError() {

    }

    public void showLoading() {
        this.loadingDialog.show();
    }

    public void hideLoading() {
        this.loadingDialog.dismiss();
    }

    protected void onCreate(Bundle  bundle) {
        super.onCreate(bundle);
        this.activityHelper = new LoginHandler(this);
        this.loadingDialog = new LoadingDialog(this);
    }
}
