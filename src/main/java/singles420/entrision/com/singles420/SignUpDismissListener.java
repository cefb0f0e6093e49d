/*
 * Cancels the sign-up error dialog that SignUpHandler.onFailure builds, when the user presses its
 * OK button.
 */
package singles420.entrision.com.singles420;

import android.content.DialogInterface;

class SignUpDismissListener implements DialogInterface.OnClickListener {
    final SignUpHandler handler;
    SignUpDismissListener(SignUpHandler handler) {
        this.handler = handler;
    }
    @Override
    public void onClick(DialogInterface dialog,int id) {
        dialog.cancel();
    }
}
