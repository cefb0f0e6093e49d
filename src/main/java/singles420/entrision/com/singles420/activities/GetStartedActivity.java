/*
 * First sign-up screen: it reads an email and password, checks them, and forwards both to
 * NewSignUpActivity, or sends the user to the login screen instead. A single onClick handles both
 * buttons, builds the matching intent and adds a slide-left transition before starting it.
 */
package singles420.entrision.com.singles420.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import app.core.ActivityTransitions;
import app.core.DialogUtils;

import singles420.entrision.com.singles420.R;

public final class GetStartedActivity
    extends BaseActivity
    implements View.OnClickListener
{
    /**
     * Both checks always run and the email check comes second, so when both fail only the email
     * message is shown. An empty email also fails the pattern. It returns true only when neither
     * check set an error; otherwise it shows the error dialog and returns false.
     */
    boolean validateInput(String email, String password)
    {
        String error = null;

        if (password.length() == 0) {
            error = "Password must not be empty.";
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            error = "Please enter a valid email address.";
        }

        if (error != null) {
            DialogUtils.showError(this, "Oops!", error);
        }

        return error == null;
    }

    public void backButtonPressed(View button)
    {
        onBackPressed();
    }

    //{{{ Activity lifecycle

    protected void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        setContentView(R.layout.activity_get_started);

        // Applied before the buttons are wired, using the transition stored in the launching
        // intent.
        ActivityTransitions.applyIntentTransition(getIntent(), this);

        View button = findViewById(R.id.btn_login);
        button.setOnClickListener(this);

        button = findViewById(R.id.btn_next);
        button.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // super runs first so the slide-right transition goes with the screen being closed.
        ActivityTransitions.applyTransition(this, ActivityTransitions.Transition.SLIDE_RIGHT);
    }

    //}}}

    public void onClick(View v)
    {
        Intent intent;

        switch(v.getId()) {
            case R.id.btn_next: {
                String email =
                    ((EditText)findViewById(R.id.et_email)).getText().toString();
                String password =
                    ((EditText)findViewById(R.id.et_password)).getText().toString();

                // Invalid input ends the click here; validateInput has already shown the error,
                // and no screen is started.
                if (!validateInput(email, password)) {
                    return;
                }

                intent = new Intent(this, NewSignUpActivity.class);
                // GenderPickerActivity reads extras under these same two keys.
                intent.putExtra("Email", email);
                intent.putExtra("Password", password);
                break;
            }

            case R.id.btn_login: {
                intent = new Intent(this, NewLoginActivity.class);
                break;
            }

            // Any other view id returns without building or starting an intent.
            default: {
                return;
            }
        }

        // Both branches reach this shared step, so the forward slide is set in one place.
        ActivityTransitions.putTransition(intent, ActivityTransitions.Transition.SLIDE_LEFT);
        startActivity(intent);
    }
}
