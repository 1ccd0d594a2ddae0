/*
 * Builds a dialog that cannot be cancelled and holds only a centered indeterminate spinner tinted
 * with a fixed color. The dialog is themed by the TransparentProgressDialog style resource.
 */
package net.drarimex.welcome.dialog;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;

import net.drarimex.onboarding.R;

public class LoadingDialog extends AlertDialog {

    public LoadingDialog(Context ctx) {
        super(ctx, R.style.TransparentProgressDialog);
        LinearLayout rl = new LinearLayout(ctx);
        ProgressBar progressBar = new ProgressBar(ctx);
        // SRC_ATOP paints the color only where the spinner's drawable already has pixels, so the
        // spinner keeps its shape.
        progressBar.getIndeterminateDrawable().setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(0xFF7CCBC4, BlendModeCompat.SRC_ATOP));
        rl.setGravity(Gravity.CENTER);
        rl.addView(progressBar);
        setView(rl);
        // Back presses and outside taps cannot close it, so the code that shows it must also
        // dismiss it.
        setCancelable(false);
    }
}
