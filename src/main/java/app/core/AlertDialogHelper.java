/*
 * Shows a titled message dialog at once, with a caller-supplied positive button and a fixed
 * "Cancel" button that cancels the dialog.
 */
package app.core;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class AlertDialogHelper {


    public static void showAlert(Context context, String title, String message, String buttonText, DialogInterface.OnClickListener buttonOnClick) {

        // The builder is not kept, so the caller gets no handle to the dialog; the positive
        // listener is passed on unchanged.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonText, buttonOnClick)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }
}
