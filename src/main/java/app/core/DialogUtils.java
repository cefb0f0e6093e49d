package app.core;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class DialogUtils {

    /** An alert with the title, the message and an OK button that closes it. */
    public static void showError(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
