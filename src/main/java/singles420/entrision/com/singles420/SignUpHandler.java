/*
 * Handles the server's reply to the sign-up POST that SinglesApi.signUp sends. On failure it first
 * passes the decoded body to the caller's callback. It then shows a non-cancelable alert whose
 * text is the server's error_message when the body is JSON carrying one, and a fixed fallback
 * otherwise. On success it clears stored preferences, saves the login response and starts
 * uploading the chosen image through SinglesService. SignUpProceedListener then reports success
 * whatever the upload result. A failure to decode or store the success body goes to the callback
 * with status -1 and stops before the upload.
 */
package singles420.entrision.com.singles420;

import android.app.Activity;
import android.app.AlertDialog;

import app.prefs.UserPrefs;
import com.loopj.android.http.AsyncHttpResponseHandler;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class SignUpHandler extends AsyncHttpResponseHandler {
    final Activity activity;
    final String imageUrl;
    final SinglesApi.ResponseCallback callback;
    final SinglesApi api;
    SignUpHandler(SinglesApi api, SinglesApi.ResponseCallback callback, Activity activity, String imageUrl) {
        this.api = api;
        this.callback = callback;
        this.activity = activity;
        this.imageUrl = imageUrl;
    }
    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

        String response = SinglesApi.bytesToString(responseBody);
        callback.onFailure(statusCode, response, error);

        String msg = "There was a problem signing you up. Please check your information and try again.";
        if (response != null && !response.isEmpty()) {
            try {
                JSONObject json = new JSONObject(response);
                // getString throws JSONException when the key is missing, and the catch below
                // absorbs it, so the fallback message stays.
                String theMessage = json.getString("error_message");
                if (theMessage != null && !theMessage.isEmpty()) {
                    msg = theMessage;
                }
            } catch (JSONException je) {
                // No-op
            }
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.activity);
        alertDialogBuilder.setTitle("Sign up error");
        alertDialogBuilder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK", new SignUpDismissListener(this));

        // Skips the dialog when the activity is finishing, since the reply can arrive after the
        // user has left the screen.
        if(!this.activity.isFinishing()){
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }

    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            String response = new String(responseBody, "UTF-8");
            UserPrefs prefs = new UserPrefs();
            prefs.clearPreferences(this.api.context);
            prefs.saveLoginResponse(this.api.context, response);
        } catch (Exception e) {
            callback.onFailure(-1, "", e);
            return;
        }

        // Upload the image; sign-up finishes whatever the upload result
        int userId = new UserPrefs().getUserId(activity);
        SinglesService.getInstance().uploadImageFromUrl(
            imageUrl,
            activity,
            new SignUpProceedListener(this)
        );
    }
}
