/*
 * Robolectric tests for account creation. Get Started passes Email and Password extras to
 * NewSignUpActivity. That screen adds FirstName and BirthDate and opens GenderPickerActivity,
 * which creates the account on the server and opens the photo prompt. The older SignupActivity
 * does all of this on one form. Validation failures appear as dialogs read with dialogText, or as
 * a toast for the terms check. Accounts are checked by logging in through logIn and reading the
 * server's user and preferences. pickBirthday drives each screen's real DatePickerDialog, so dates
 * go through the same path a user takes.
 */
package singles420.entrision.com.singles420;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static singles420.entrision.com.singles420.EntryTest.press;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import app.prefs.UserPrefs;
import singles420.entrision.com.singles420.activities.GenderPickerActivity;
import singles420.entrision.com.singles420.activities.GetStartedActivity;
import singles420.entrision.com.singles420.activities.NewLoginActivity;
import singles420.entrision.com.singles420.activities.NewSignUpActivity;

/** Get started, the sign-up step, gender + orientation, and the older sign-up form. */
public class SignUpTest extends JobTestBase {

    // ---- get started

    @Test
    public void getStartedPassesCredentialsToSignUp() {
        Activity started = start(GetStartedActivity.class, null);
        type(started, R.id.et_email, "ann@example.com");
        type(started, R.id.et_password, "pw");
        click(started, R.id.btn_next);
        // Next carries both credentials forward as intent extras; nothing reaches the server yet.
        Intent next = nextStarted(started);
        assertEquals(NewSignUpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ann@example.com", next.getStringExtra("Email"));
        assertEquals("pw", next.getStringExtra("Password"));
        click(started, R.id.btn_login);
        assertEquals(NewLoginActivity.class.getName(), nextStarted(started).getComponent().getClassName());
    }

    @Test
    public void getStartedRejectsEmptyPasswordAndMalformedEmail() {
        Activity started = start(GetStartedActivity.class, null);
        type(started, R.id.et_email, "ann@example.com");
        click(started, R.id.btn_next);
        // With an email but no password, the empty-password check fires.
        assertTrue(dialogText().contains("Password must not be empty."));
        // An address with no dot after the @ is rejected as invalid.
        type(started, R.id.et_email, "ann@example");
        type(started, R.id.et_password, "pw");
        click(started, R.id.btn_next);
        assertTrue(dialogText().contains("Please enter a valid email address."));
        // Neither failed attempt may start the next screen.
        assertNull(nextStarted(started));
    }

    // ---- sign-up step

    @Test
    public void signUpStepPassesDetailsToGenderPicker() {
        Activity step = startSignUpStep();
        type(step, R.id.et_firstname, "Ann");
        pickBirthday(step, R.id.et_birthday, LocalDate.of(1990, 4, 15));
        ((CheckBox) step.findViewById(R.id.termsCheckBox)).setChecked(true);
        press(step, "Next");
        Intent next = nextStarted(step);
        assertEquals(GenderPickerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ann@example.com", next.getStringExtra("Email"));
        assertEquals("pw", next.getStringExtra("Password"));
        assertEquals("Ann", next.getStringExtra("FirstName"));
        // The birth date is passed as year-month-day with a 1-based month and no zero padding, so
        // April 15 becomes "1990-4-15".
        assertEquals("1990-4-15", next.getStringExtra("BirthDate"));
    }

    @Test
    public void signUpStepNeedsNameAndAnAdultBirthday() {
        Activity step = startSignUpStep();
        ((CheckBox) step.findViewById(R.id.termsCheckBox)).setChecked(true);
        // The birthday is valid here, so the only missing piece is the first name, which is
        // reported first.
        pickBirthday(step, R.id.et_birthday, LocalDate.now().minusYears(20));
        press(step, "Next");
        assertTrue(dialogText().contains("First Name must not be empty."));
        type(step, R.id.et_firstname, "Ann");
        // A birthday one day short of 18 years is refused. The birthday exactly 18 years ago,
        // picked further down, is accepted, so the 18th birthday itself counts as adult.
        pickBirthday(step, R.id.et_birthday, LocalDate.now().minusYears(18).plusDays(1));
        press(step, "Next");
        assertTrue(dialogText().contains("You must be at least 18 years of age."));
        assertNull(nextStarted(step));
        pickBirthday(step, R.id.et_birthday, LocalDate.now().minusYears(18));
        press(step, "Next");
        assertEquals(GenderPickerActivity.class.getName(), nextStarted(step).getComponent().getClassName());
    }

    @Test
    public void signUpStepNeedsTermsAccepted() {
        Activity step = startSignUpStep();
        type(step, R.id.et_firstname, "Ann");
        // With no birthday picked, that is reported before the terms are checked.
        press(step, "Next");
        assertTrue(dialogText().contains("Please enter your birthday."));
        pickBirthday(step, R.id.et_birthday, LocalDate.of(1990, 4, 15));
        press(step, "Next");
        // The terms check is reported as a toast, not a dialog.
        assertEquals("Please accept the terms.", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(step));
    }

    @Test
    public void birthdayPickerReopensOnThePickedDate() {
        Activity step = startSignUpStep();
        pickBirthday(step, R.id.et_birthday, LocalDate.of(1990, 4, 15));
        step.findViewById(R.id.et_birthday).performClick();
        idle();
        DatePicker picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        // DatePicker months run from 0, so the April date picked earlier reads back as month 3.
        assertEquals("1990-3-15", picker.getYear() + "-" + picker.getMonth() + "-" + picker.getDayOfMonth());
    }

    private Activity startSignUpStep() {
        // Supplies the same extras Get Started passes, so the step can start on its own.
        return start(NewSignUpActivity.class, new Intent().putExtra("Email", "ann@example.com").putExtra("Password", "pw"));
    }

    // ---- gender + orientation

    @Test
    public void genderPickerCreatesTheAccount() throws Exception {
        // System.nanoTime keeps each run's email unique, so the server never rejects it as already
        // taken.
        String email = "gus" + System.nanoTime() + "@example.com";
        Activity picker = startGenderPicker(email);
        // Only the relating choice is clicked, so the gender stays at the screen's default, which
        // the server records as male.
        click(picker, R.id.relating_gay_button);
        press(picker, "Next");
        Intent[] next = new Intent[1];
        waitFor("photo prompt", () -> (next[0] = nextStarted(picker)) != null);
        assertEquals(PhotoPromptActivity.class.getName(), next[0].getComponent().getClassName());
        JSONObject me = logIn(email, "pw1");
        // The token the app saved must be the one the server issues for this account, showing the
        // sign-up signed the user in.
        assertEquals(me.getString("authentication_token"), new UserPrefs().getAuthToken(app));
        assertEquals("Gus", me.getString("first_name"));
        assertEquals("male", me.getString("sex"));
        assertEquals("gay", me.getString("relating"));
        // The server returns the birthday zero-padded, while the app sent it as "1990-4-15".
        assertEquals("1990-04-15", me.getString("birthday"));
        JSONObject pref = call("GET", "preferences", me.getString("authentication_token"), null).getJSONObject("match_preference");
        assertEquals("male", pref.getString("sex"));
        assertEquals("", pref.getString("relating")); // the app's preference replaced the server's default ("gay")
    }

    @Test
    public void genderPickerMatchesAGayWomanWithWomen() throws Exception {
        String email = "gia" + System.nanoTime() + "@example.com";
        Activity picker = startGenderPicker(email);
        // A woman choosing gay must end up with a match preference for women.
        click(picker, R.id.my_gender_female_button);
        click(picker, R.id.relating_gay_button);
        press(picker, "Next");
        waitFor("photo prompt", () -> nextStarted(picker) != null);
        JSONObject me = logIn(email, "pw1");
        JSONObject pref = call("GET", "preferences", me.getString("authentication_token"), null).getJSONObject("match_preference");
        assertEquals("female", pref.getString("sex"));
    }

    @Test
    public void genderPickerShowsTheServerError() throws Exception {
        // Creating Hal first makes his email already taken, so sign-up with it must fail on the
        // server.
        TestUser taken = newUser("Hal", "male", "");
        Activity picker = startGenderPicker(taken.email);
        click(picker, R.id.my_gender_female_button);
        press(picker, "Next");
        waitFor("sign-up error", () -> dialogText().contains("Sign up error"));
        // The server's own message is shown inside the sign-up error dialog.
        assertTrue(dialogText().contains("Email has already been taken"));
        assertNull(nextStarted(picker));
        // After a failed sign-up no auth token is saved.
        assertEquals("", new UserPrefs().getAuthToken(app));
    }

    private static Activity startGenderPicker(String email) {
        // Supplies every extra the sign-up step passes, with the birth date in that step's
        // unpadded format.
        return start(GenderPickerActivity.class, new Intent().putExtra("Email", email).putExtra("Password", "pw1")
                .putExtra("FirstName", "Gus").putExtra("BirthDate", "1990-4-15"));
    }

    // ---- older sign-up form

    @Test
    public void olderFormSignsUp() throws Exception {
        String email = "ivy" + System.nanoTime() + "@example.com";
        // fillOlderForm fills every field with valid values, so pressing Sign Up should create the
        // account.
        Activity form = fillOlderForm(email, "pw2", LocalDate.of(1991, 6, 2));
        press(form, "Sign Up");
        Intent[] next = new Intent[1];
        waitFor("photo prompt", () -> (next[0] = nextStarted(form)) != null);
        assertEquals(PhotoPromptActivity.class.getName(), next[0].getComponent().getClassName());
        JSONObject me = logIn(email, "pw2");
        assertEquals(me.getString("authentication_token"), new UserPrefs().getAuthToken(app));
        assertEquals("Ivy", me.getString("first_name"));
        // Gender spinner index 2, set in fillOlderForm, is stored as female.
        assertEquals("female", me.getString("sex"));
        assertEquals("1991-06-02", me.getString("birthday"));
    }

    @Test
    public void olderFormListsEveryMissingFieldInOneMessage() {
        Activity form = start(SignupActivity.class, null);
        press(form, "Sign Up");
        // One dialog lists every problem; each expected entry below is matched as a substring,
        // "Relatingship" spelled as shown.
        String text = dialogText();
        for (String field : new String[]{"First Name", "Last Name", "Gender", "Relatingship", "Date of Birth",
                "Email Address", "Password", "Confirm Password", "You must be 18 years or older"}) {
            assertTrue(field, text.contains(field));
        }
    }

    @Test
    public void olderFormChecksAgeAndMatchingPasswords() {
        Activity form = fillOlderForm("kim@example.com", "pw3", LocalDate.now().minusYears(18).plusDays(1));
        press(form, "Sign Up");
        String text = dialogText();
        assertTrue(text.contains("You must be 18 years or older"));
        // Once the other fields are filled, only the age problem is listed.
        assertTrue(!text.contains("First Name") && !text.contains("Email Address"));
        pickBirthday(form, R.id.dob_button, LocalDate.now().minusYears(18));
        // The age is now valid, so the mismatched confirmation is the remaining error.
        type(form, R.id.confirm_password, "pw4");
        press(form, "Sign Up");
        assertTrue(dialogText().contains("The passwords entered do not match."));
        // Neither refused attempt saves an auth token.
        assertEquals("", new UserPrefs().getAuthToken(app));
    }

    /**
     * Posts {"user":{"email","password"}} to sessions without a token and returns the server's
     * user object, which holds the authentication_token.
     */
    private static JSONObject logIn(String email, String password) throws Exception {
        JSONObject user = new JSONObject().put("email", email).put("password", password);
        return call("POST", "sessions", null, new JSONObject().put("user", user).toString()).getJSONObject("user");
    }

    private Activity fillOlderForm(String email, String password, LocalDate birthday) {
        // Fills every field in the order the form shows them; the spinner indices choose gender
        // and relating by position, not by label.
        Activity form = start(SignupActivity.class, null);
        type(form, R.id.first_name, "Ivy");
        type(form, R.id.last_name, "Lee");
        ((Spinner) form.findViewById(R.id.gender_spinner)).setSelection(2);
        ((Spinner) form.findViewById(R.id.signup_relating_gender_spinner)).setSelection(1);
        pickBirthday(form, R.id.dob_button, birthday);
        type(form, R.id.email_address, email);
        type(form, R.id.password, password);
        type(form, R.id.confirm_password, password);
        return form;
    }

    /** Opens the screen's birthday picker, sets the date and presses OK, as the user does. */
    private static void pickBirthday(Activity activity, int field, LocalDate date) {
        activity.findViewById(field).performClick();
        idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // LocalDate months run 1 to 12 but DatePickerDialog months run 0 to 11, so April (4) is
        // passed as 3.
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        pressDialog(DialogInterface.BUTTON_POSITIVE);
    }
}
