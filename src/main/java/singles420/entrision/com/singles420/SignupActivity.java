/*
 * Collects sign-up details, checks them on the device and sends them to SinglesApi. The gender and
 * relationship spinners copy their choice into text fields. A birthday dialog writes the date text
 * and an isOld flag into the shared PREFS file. signupButtonPressed then reads those fields and
 * that flag and lists every problem in one error dialog. If the form passes, it calls signUp with
 * the device's ANDROID_ID, and a successful sign-up replaces the whole task with the photo prompt.
 */
package singles420.entrision.com.singles420;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import app.core.ActivityTransitions;
import app.core.DialogUtils;

import java.util.Calendar;

import singles420.entrision.com.singles420.activities.BaseActivity;

public class SignupActivity extends BaseActivity {
    DialogFragment datePickerFragment;
    InputMethodManager inputMethodManager;
    /**
     * This is the same PREFS file that BirthdayDialogFragment commits isOld to, so reads through
     * this handle see the dialog's result.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    EditText firstNameField;
    EditText lastNameField;
    EditText genderField;
    EditText relatingGenderField;
    EditText dobField;
    EditText emailField;
    EditText passwordField;
    EditText confirmPasswordField;
    Spinner genderSpinner;
    Spinner relatingGenderSpinner;
    Button dobButton;

    /**
     * Both ways of leaving, the member link and the back key, play the slide-right transition
     * after the activity finishes.
     */
    private void slideRight(){
        ActivityTransitions.applyTransition(this, ActivityTransitions.Transition.SLIDE_RIGHT);
    }

    public void alreadyAMemberPressed(View v){
        this.finish();
        slideRight();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        slideRight();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up the user interface for this Activity
        setContentView(R.layout.activity_signup);

        // Initialize shared preferences
        prefs =  getSharedPreferences("PREFS", MODE_PRIVATE);
        // One editor is kept for the activity.
        prefsEditor = getSharedPreferences("PREFS", MODE_PRIVATE).edit();

        dobButton = findViewById(R.id.dob_button);
        dobField = findViewById(R.id.dob_edit_text);
        firstNameField = findViewById(R.id.first_name);
        lastNameField = findViewById(R.id.last_name);
        emailField = findViewById(R.id.email_address);
        passwordField = findViewById(R.id.password);
        confirmPasswordField = findViewById(R.id.confirm_password);
        genderSpinner = findViewById(R.id.gender_spinner);
        genderField = findViewById(R.id.gender_edit_text);
        relatingGenderSpinner = findViewById(R.id.signup_relating_gender_spinner);
        relatingGenderField = findViewById(R.id.signup_relating_gender_edit_text);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // Copying the spinner choice into a text field lets signupButtonPressed check it the same
        // way as the typed inputs.
        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                genderField.setText(genderSpinner.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        relatingGenderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                relatingGenderField.setText(relatingGenderSpinner.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        // Plays whatever transition the launching intent carried.
        ActivityTransitions.applyIntentTransition(getIntent(), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void setBirthdayPressed(View v) {
        showDatePickerDialog(v);
    }

    public void showDatePickerDialog(View v) {
        datePickerFragment = new BirthdayDialogFragment();
        datePickerFragment.show(getFragmentManager(), "datePicker");
    }

    /**
     * Date dialog whose result fills dobField and stores the isOld flag. It casts its host to
     * SignupActivity, so it has to be shown from that screen.
     */
    public static class BirthdayDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        int year;
        int month;
        int day;
        public SharedPreferences prefs;
        public SharedPreferences.Editor prefsEditor;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Remember the current date; the picker defaults to 18 years before it
            final Calendar calendar = Calendar.getInstance();
            // These fields keep today's date for the age check in onDateSet. The month from
            // Calendar is zero-based.
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
            prefs = getActivity().getSharedPreferences("PREFS", Context.MODE_PRIVATE);
            prefsEditor = getActivity().getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit();

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year - 18, month, day);
            datePickerDialog.getDatePicker().setCalendarViewShown(false);
            datePickerDialog.setTitle("Set Your Birthday");

            return datePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            // Converts the picker's zero-based month to 1-based for display, so year Y, March, day
            // 7 shows as Y-3-7 with no zero padding.
            month = month + 1;
            ((SignupActivity) getActivity()).dobField.setText(year + "-" + month + "-" + day);

            // A gap of more than 18 calendar years sets isOld. A gap of exactly 18 is decided by
            // comparing the month, then the day, with today's stored fields. Every other case
            // stores false, so picking a new date can overwrite an earlier true.
            if (this.year - year > 18) {
                prefsEditor.putBoolean("isOld",true);
            }else if (this.year - year == 18 && this.month - month > -1) {
                prefsEditor.putBoolean("isOld",true);
            }else if (this.year - year == 18 && this.month - month == -1 && this.day - day >= 0){
                prefsEditor.putBoolean("isOld",true);
            } else {
                prefsEditor.putBoolean("isOld",false);
            }
            // commit writes synchronously, so the flag is stored before the user can press sign
            // up.
            prefsEditor.commit();
        }
    }

    /**
     * Runs every check instead of stopping at the first one, adding one line per problem to
     * errorMessage. A password mismatch replaces the whole message instead of adding a line. Only
     * a form with no problems reaches the network call.
     */
    public void signupButtonPressed(View v){
        Boolean hasErrors = false;                   // Turn true if there are errors in the user's inputs
        String errorMessage = "Oops! Looks like something isn't quite right:\n\n";
        System.out.println("AGE STATUS" + prefs.getBoolean("isOld",false));

        /*
        Check the user's input before performing the sign up action, and display
        an alert dialog in the event a field does not meet the minimum requirements
         */
        if ((firstNameField.getText().toString().matches(""))){
            hasErrors = true;
            errorMessage += "First Name\n";
        }
        if ((lastNameField.getText().toString().matches(""))){
            hasErrors = true;
            errorMessage += "Last Name\n";
        }

        if ((genderField.getText().toString().trim().matches(""))) {
            hasErrors = true;
            errorMessage += "Gender\n";
        }

        if ((relatingGenderField.getText().toString().trim().matches(""))) {
            hasErrors = true;
            errorMessage += "Relatingship\n";
        }

        if ((dobField.getText().toString().trim().matches(""))) {
            hasErrors = true;
            errorMessage += "Date of Birth\n";
        }
        if (emailField.getText().toString().matches("")){
            hasErrors = true;
            errorMessage += "Email Address\n";
        } else if (!Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches()) {
            hasErrors = true;
            errorMessage += "Email Address is not formatted correctly\n";
        }
        if ((passwordField.getText().toString().matches(""))){
            hasErrors = true;
            errorMessage += "Password\n";
        }
        if ((confirmPasswordField.getText().toString().matches(""))){
            hasErrors = true;
            errorMessage += "Confirm Password\n\n";
        }
        // isOld defaults to false, so a user who never set a birthday also gets this line.
        if (!prefs.getBoolean("isOld",false)){
            hasErrors = true;
            errorMessage += "You must be 18 years or older to use this app\n";
        }
        // The passwords are compared only when both fields are filled, because empty ones are
        // already reported above.
        if (!passwordField.getText().toString().matches("") && !confirmPasswordField.getText().toString().matches("")
                && !passwordField.getText().toString().equals(confirmPasswordField.getText().toString())){
            hasErrors = true;
            errorMessage = "The passwords entered do not match.";
        }


        String deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (!hasErrors){
            // The gender values sent are taken from the spinners and lower-cased, not from the
            // mirrored text fields.
            SinglesApi.getInstance().signUp(
                    deviceId,
                    firstNameField.getText().toString(),
                    lastNameField.getText().toString(),
                    genderSpinner.getSelectedItem().toString().toLowerCase(),
                    relatingGenderSpinner.getSelectedItem().toString().toLowerCase(),
                    dobField.getText().toString(),
                    emailField.getText().toString(),
                    passwordField.getText().toString(),
                    "", "", SignupActivity.this,
                    new SinglesApi.ResponseCallback() {
                        @Override
                        public void onSuccess(int statusCode, String msg) {
                            // On to the photo prompt, as the newer sign-up flow goes, with an empty back stack.
                            Intent intent = new Intent(SignupActivity.this, PhotoPromptActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            ActivityTransitions.putTransition(intent, ActivityTransitions.Transition.SLIDE_LEFT);
                            startActivity(intent);
                        }

                        @Override
                        public void onFailure(int errorCode, String msg, Throwable t) {
                        }
                    });
        } else {
            DialogUtils.showError(this, "Input Error", errorMessage);
        }
    }
}
