/*
 * Login screen: when next is pressed it sends the typed email and password to the login API behind
 * a loading dialog. The forgot button opens the password-reset screen with a slide-left
 * transition. The activity registers itself as the click listener for both buttons in onCreate and
 * dispatches on the view id.
 */
package singles420.entrision.com.singles420.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.core.ActivityTransitions;

import singles420.entrision.com.singles420.R;
import singles420.entrision.com.singles420.SinglesApi;
import singles420.entrision.com.singles420.views.LoadingDialog;

public final class NewLoginActivity extends BaseActivity
    implements View.OnClickListener
{
    public void backButtonPressed(View view)
    {
        onBackPressed();
    }

    //{{{ Activity lifecycle

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // super runs first so the slide-right transition goes with the screen being closed.
        ActivityTransitions.applyTransition(this, ActivityTransitions.Transition.SLIDE_RIGHT);
    }

    @Override
    protected void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        setContentView(R.layout.activity_new_login);

        ActivityTransitions.applyIntentTransition(getIntent(), this);

        View button = findViewById(R.id.btn_forgot);
        button.setOnClickListener(this);

        button = findViewById(R.id.btn_next);
        button.setOnClickListener(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    //}}}

    @Override
    public void onClick(View v)
    {
        switch(v.getId()) {
            case R.id.btn_next: {
                String email =
                    ((EditText)findViewById(R.id.et_email)).getText().toString();
                String password =
                    ((EditText)findViewById(R.id.et_password)).getText().toString();

                // The dialog is shown before the request starts and both callback paths dismiss
                // it, so it stays up for as long as the request runs. The input is sent as typed,
                // with no checks here.
                LoadingDialog.show(this, R.string.loading);
                SinglesApi.getInstance().logIn(
                    email,
                    password,
                    this,
                    new SinglesApi.ResponseCallback() {
                        @Override
                        public void onSuccess(int statusCode, String body) {
                            // Only the dialog is closed; the status code and body are not read in
                            // this callback.
                            LoadingDialog.dismiss();
                        }

                        @Override
                        public void onFailure(
                            int statusCode,
                            String errorMsg,
                            Throwable error) {

                            // As on success, only the dialog is closed; the status, message and
                            // throwable are not read here.
                            LoadingDialog.dismiss();
                        }
                    });
                
                break;
            }

            case R.id.btn_forgot: {
                Intent intent = new Intent(this, ForgotPasswordActivity.class);
                // The forward slide is stored on the intent for the reset screen to apply.
                ActivityTransitions.putTransition(intent, ActivityTransitions.Transition.SLIDE_LEFT);
                startActivity(intent);
                break;
            }
        }
    }
}
