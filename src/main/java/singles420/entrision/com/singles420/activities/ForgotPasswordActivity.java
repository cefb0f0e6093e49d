/*
 * Collects an email address and a birth year, then asks SinglesApi to send a password reset. A
 * loading dialog is shown while the request runs. On success a confirmation layout is revealed,
 * and the close button hides it again. Failures show the server's response text in an error
 * dialog. onCreate pre-fills the email from the launching intent's EmailAddress extra when it is
 * not empty.
 */
package singles420.entrision.com.singles420.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.core.ActivityTransitions;
import app.core.DialogUtils;

import singles420.entrision.com.singles420.R;
import singles420.entrision.com.singles420.SinglesApi;
import singles420.entrision.com.singles420.views.LoadingDialog;

public class ForgotPasswordActivity extends BaseActivity
{
    private EditText emailField;
    private EditText birthYearField;
    private LinearLayout dialogLayout;

    private void finishWithTransition()
    {
        ActivityTransitions.applyTransition(this, ActivityTransitions.Transition.SLIDE_RIGHT);
    }

    public void backButtonPressed(View view)
    {
        onBackPressed();
    }

    public void closeButtonPressed(View view)
    {
        dialogLayout.setVisibility(View.GONE);
    }

    /**
     * Nothing is sent unless the birth year parses as an integer and the email is non-empty.
     * "19x9" or a blank year makes parseInt throw, and the method returns with no message.
     */
    public void nextButtonPressed(View view)
    {
        String emailAddress = emailField.getText().toString();
        int year;
        try
        {
            year = Integer.parseInt(birthYearField.getText().toString());
        }
        catch (NumberFormatException e)
        {
            return;
        }
        if (emailAddress.length() > 0)
        {
            LoadingDialog.show(this, R.string.loading);
            // The loading dialog is dismissed in both callbacks, so it closes whether the reset
            // succeeds or fails.
            SinglesApi.getInstance().resetPassword(emailAddress, year, new SinglesApi.ResponseCallback()
            {
                @Override
                public void onSuccess(int statusCode, String content)
                {
                    LoadingDialog.dismiss();
                    dialogLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailure(int statusCode, String content, Throwable error)
                {
                    LoadingDialog.dismiss();
                    // The response body is shown as the error message as it stands.
                    DialogUtils.showError(ForgotPasswordActivity.this, "Oops!", content);
                }
            });
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finishWithTransition();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        dialogLayout = findViewById(R.id.dialog_layout);
        emailField = findViewById(R.id.email_address);
        birthYearField = findViewById(R.id.birth_year);

        // The confirmation starts out invisible; closeButtonPressed later sets it to GONE.
        dialogLayout.setVisibility(View.INVISIBLE);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The email typed on the screen that launched this one is carried over, so the user need
        // not enter it again.
        String emailAddress = extras.getString("singles420.entrision.com.singles420.EmailAddress");
        if (emailAddress != null && emailAddress.length() > 0)
        {
            emailField.setText(emailAddress);
        }

        ActivityTransitions.applyIntentTransition(intent, this);
    }

}
