package singles420.entrision.com.singles420.views;

import android.app.ProgressDialog;
import android.content.Context;

import androidx.annotation.StringRes;

/** The one "please wait" dialog: show replaces any that is open; dismiss is safe when none is. */
public class LoadingDialog {

    private static ProgressDialog dialog;

    public static void show(Context context, @StringRes int messageResId) {
        dismiss();
        dialog = ProgressDialog.show(context, null, context.getString(messageResId), true, false);
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
