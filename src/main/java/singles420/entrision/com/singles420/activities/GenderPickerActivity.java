/*
 * Final step of sign-up: it collects the user's gender and who they relate to, then registers the
 * account using the credentials and profile fields handed over by earlier screens. onCreate reads
 * those extras, binds the five toggle buttons and selects male and straight. The click handlers
 * change the gender and orientation fields only through setGender and setOrientation, which keep
 * each button's selected state in step with the field. nextButtonPressed derives a preferred
 * gender from the two choices, shows a loading dialog and calls signUp. On success it opens the
 * photo prompt as the root of a fresh task.
 */
package singles420.entrision.com.singles420.activities;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import app.core.ActivityTransitions;
import app.core.DialogUtils;

import model.Gender;
import model.Orientation;

import singles420.entrision.com.singles420.PhotoPromptActivity;
import singles420.entrision.com.singles420.R;
import singles420.entrision.com.singles420.SinglesService;
import singles420.entrision.com.singles420.views.CustomGenderButton;
import singles420.entrision.com.singles420.views.LoadingDialog;

public final class GenderPickerActivity extends BaseActivity
{
    /**
     * The four string fields are filled from the launching intent's extras in onCreate and passed
     * unchanged to signUp; each is null when its extra is missing.
     */
    private String email;
    private String password;
    private Gender gender;
    private Orientation orientation;
    private String firstName;
    private String birthDate;

    private CustomGenderButton maleButton;
    private CustomGenderButton femaleButton;
    private CustomGenderButton straightButton;
    private CustomGenderButton transButton;
    private CustomGenderButton gayButton;

    /**
     * For MALE or FEMALE exactly one of the two gender buttons ends up selected; any other value
     * leaves both unselected.
     */
    private void setGender(Gender gender)
    {
        this.gender = gender;
        maleButton.setSelected(gender == Gender.MALE);
        femaleButton.setSelected(gender == Gender.FEMALE);
    }

    /**
     * A null orientation stands for straight, so the straight button is the one lit whenever
     * neither trans nor gay is chosen.
     */
    private void setOrientation(Orientation orientation)
    {
        this.orientation = orientation;
        straightButton.setSelected(orientation == null);
        transButton.setSelected(orientation == Orientation.TRANSGENDER);
        gayButton.setSelected(orientation == Orientation.GAY);
    }

    public void backButtonPressed(View view)
    {
        onBackPressed();
    }

    public void myGenderFemaleButtonClicked(View view)
    {
        setGender(Gender.FEMALE);
    }

    public void myGenderMaleButtonClicked(View view)
    {
        setGender(Gender.MALE);
    }

    public void nextButtonPressed(View view)
    {
        // ANDROID_ID is sent to signUp as the device id.
        String uniqueId =
            Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // This check runs before the loading dialog is shown, so returning here leaves no dialog
        // on screen.
        if (gender == null) {
            DialogUtils.showError(this, "Oops!", "Please select your gender.");
            return;
        }

        // The != in the preferred-gender expression acts as an exclusive or. For a gay male it is
        // true != true, which is false, giving MALE; for a straight female it is false != false,
        // also giving MALE.
        LoadingDialog.show(this, R.string.loading);

        // Gay users look for their own gender; everyone else looks for the other one
        Gender preferredGender =
            ((gender == Gender.MALE) != (orientation == Orientation.GAY)) ? Gender.FEMALE : Gender.MALE;

        // The loading dialog shown above stays up until one of the two callbacks dismisses it. A
        // male with TRANSGENDER or straight selected, or a gay female, gets FEMALE as
        // preferredGender; every other combination gets MALE.
        SinglesService.getInstance().signUp(
            this,
            uniqueId,
            firstName,
            gender,
            preferredGender,
            orientation,
            null,
            birthDate,
            email,
            password,
            new SinglesService.SignUpCallback() {
              @Override
              public void onSuccess() {
                  LoadingDialog.dismiss();

                  // NEW_TASK with CLEAR_TASK empties the current task, so pressing back from the
                  // photo prompt cannot return into the sign-up screens.
                  Intent intent = new Intent(GenderPickerActivity.this, PhotoPromptActivity.class);
                  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                  Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                  Intent.FLAG_ACTIVITY_CLEAR_TASK);
                  ActivityTransitions.putTransition(intent, ActivityTransitions.Transition.SLIDE_LEFT);
                  startActivity(intent);
              }

              @Override
              public void onFailure() {
                  // Only the dialog is closed; the user stays on this screen with both choices
                  // kept and can press next again.
                  LoadingDialog.dismiss();
              }
          });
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
        setContentView(R.layout.activity_gender_picker);

        maleButton = findViewById(R.id.my_gender_male_button);
        femaleButton = findViewById(R.id.my_gender_female_button);
        straightButton = findViewById(R.id.relating_straight_button);
        transButton = findViewById(R.id.relating_trans_button);
        gayButton = findViewById(R.id.relating_gay_button);

        Intent intent = getIntent();
        email = intent.getStringExtra("Email");
        password = intent.getStringExtra("Password");
        firstName = intent.getStringExtra("FirstName");
        birthDate = intent.getStringExtra("BirthDate");

        // Both choices are set before the user sees the screen, so a first tap on next already has
        // a gender and a straight orientation.
        setGender(Gender.MALE);
        setOrientation(null);

        // Plays whatever transition the previous screen stored in the launching intent.
        ActivityTransitions.applyIntentTransition(getIntent(), this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    //}}}

    public void relatingGayButtonClicked(View view)
    {
        setOrientation(Orientation.GAY);
    }

    public void relatingStraightButtonClicked(View view)
    {
        // Straight is stored as null, the same value onCreate starts with.
        setOrientation(null);
    }

    public void relatingTransButtonClicked(View view)
    {
        setOrientation(Orientation.TRANSGENDER);
    }
}
