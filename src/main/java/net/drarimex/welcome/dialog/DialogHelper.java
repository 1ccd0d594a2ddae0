/*
 * Shows simple alerts with a title, a message and one OK button. showMessage looks up its string
 * resource ids through the context and passes the resulting text to showAlert.
 */
package net.drarimex.welcome.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import net.drarimex.onboarding.R;

public class DialogHelper {
    public DialogHelper() {
    }
    public static void showMessage(Context context, int titleId, int messageId){ showAlert(context, context.getString(titleId), context.getString(messageId)); }
    public static void showAlert(Context context, String title, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        // A null listener means the OK button just closes the dialog, with no other action.
        builder.setPositiveButton(R.string.ok, null);
        builder.setCancelable(true);
        builder.create().show();
    }
}
