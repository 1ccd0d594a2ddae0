package net.drarimex.welcome.dialog;

import android.content.Context;

import androidx.appcompat.app.d_2;

import net.drarimex.onboarding.R;

/**
 * Static helpers that build and show a single-button alert from either string resources or literal
 * text.
 */
public class DialogHelper {
    public DialogHelper() {
    }
    /**
     * Both ids must be valid string resources of the given context, or getString throws before any
     * dialog is built.
     */
    public static void showMessage(Context context, int titleId, int messageId){ showAlert(context, context.getString(titleId), context.getString(messageId)); }
    public static void showAlert(Context context, String title, String message){
        d_2.a_2 builder = new d_2.a_2(context);
        builder.m(title);
        builder.g(message);
        // The button takes no listener, so pressing it only closes the dialog.
        builder.j(R.string.ok, null);
        builder.d(true);
        builder.a().show();
    }
}
