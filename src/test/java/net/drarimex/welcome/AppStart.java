package net.drarimex.welcome;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The README's start command: runs the app in its host as a device would, from the launcher, and
 * prints the screen it reached with the texts it shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Device.reportNetwork();
        // Runs for the seconds in system property start.seconds, 4 if unset; -Dstart.seconds=10
        // allows a slower start.
        Device device = new Device().launch().run(Duration.ofSeconds(Long.getLong("start.seconds", 4)));
        System.out.println("Screen: " + device.activity().getClass().getSimpleName());
        print(device.activity().getWindow().getDecorView());
        // Only the most recent dialog is printed, and only while it is still open.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView());
        }
    }

    private static void print(View view) {
        // Hidden views are skipped together with everything beneath them.
        if (view.getVisibility() != View.VISIBLE) return;
        // EditText is tested first because it is also a TextView; this way its hint is printed
        // beside its text.
        if (view instanceof EditText) {
            System.out.println("  [" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
