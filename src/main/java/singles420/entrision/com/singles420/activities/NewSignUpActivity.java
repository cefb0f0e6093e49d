/*
 * Collects a first name and a birthday as the sign-up step after email and password, then passes
 * all four to the gender picker. The nested dialog fragment reads and writes the activity's
 * birthday field directly, so it only works when shown from this activity. Birthday stores the
 * month 1-based and converts to and from the 0-based months used by Calendar and the picker. The
 * next button validates the inputs and requires the terms box before it starts the next screen
 * with a slide transition.
 */
package singles420.entrision.com.singles420.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import app.core.ActivityTransitions;
import app.core.DialogUtils;

import java.util.Calendar;

import singles420.entrision.com.singles420.R;

public final class NewSignUpActivity extends BaseActivity {

	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			// Reads the host activity's last chosen birthday so that reopening the picker starts
			// on that date instead of the default.
			final Birthday birthday = ((NewSignUpActivity)getActivity()).birthday;

			int year;
			int month;
			int day;
			if (birthday != null) {
				// Birthday months are 1-based, and the dialog takes 18 off the year.
				year = birthday.getYear() + 18;
				month = birthday.getMonth() - 1;
				day = birthday.getDay();
			}
			else {
				// Use the current date as the default date in the picker
				final Calendar c = Calendar.getInstance();
				// With no birthday yet, the picker opens 18 years before today, because the year -
				// 18 below applies to both branches.
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DAY_OF_MONTH);
			}

			// Create a new instance of DatePickerDialog and return it
			final DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year - 18, month, day);
			dialog.getDatePicker().setCalendarViewShown(false);
			dialog.setTitle("Set Your Birthday");
			return dialog;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// The picker reports months 0-based, so picker month 2 becomes 3 in both the
			// month/day/year text and the stored Birthday.
			month++;
			final NewSignUpActivity activity = (NewSignUpActivity)getActivity();
			((EditText) activity.findViewById(R.id.et_birthday)).setText(month + "/" + day + "/" + year);
            // Replaces any earlier choice. validateInputs and nextButtonPressed read this field.
            activity.birthday = new Birthday(year, month, day);
		}
	}

	protected DialogFragment datePickerFragment;
	protected Birthday birthday;
	CheckBox termsCheckBox;
	/**
	 * Taken from the launching intent's extras and passed unchanged to the next screen.
	 */
	private String email;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_new_signup);
		termsCheckBox = findViewById(R.id.termsCheckBox);

		ActivityTransitions.applyIntentTransition(getIntent(), this);

		final Bundle extras = getIntent().getExtras();
		// Expects the launching intent to carry extras. A missing key falls back to an empty
		// string.
		email = extras.getString("Email", "");
		password = extras.getString("Password", "");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void showDatePicker() {
		datePickerFragment = new DatePickerFragment();
		datePickerFragment.show(getFragmentManager(), "datePicker");
	}

	/**
	 * Checks the birthday first and the first name last, keeping a single message: if both fail,
	 * the empty-name message replaces the birthday one and only that dialog appears. Returns true
	 * only when a birthday is set, it is at least 18 years back, and the name is non-empty.
	 */
	boolean validateInputs(String firstName) {
		String error = null;

        if (birthday == null) {
            error = "Please enter your birthday.";
        }
        else if (!birthday.isAtLeast18()) {
            error = "You must be at least 18 years of age.";
        }

		if (firstName.length() == 0){
			error = "First Name must not be empty.";
		}

		if (error != null) {
			DialogUtils.showError(this, "Oops!", error);
		}

		return (error == null);
	}

	static class Birthday {
		private final int year;
		private final int month;
		private final int day;

		Birthday(int year, int month, int day) {
			this.year = year;
			this.month = month;
			this.day = day;
		}

		int getYear() {
			return year;
		}

		int getMonth() {
			return month;
		}

		int getDay() {
			return day;
		}

		String formatDate() {
			// No zero padding is added, so year Y, month 3, day 7 gives Y-3-7.
			return year + "-" + month + "-" + day;
		}

		boolean isAtLeast18() {
			final Calendar calendar = Calendar.getInstance();
			final int currentYear = calendar.get(Calendar.YEAR);
			final int currentMonth = calendar.get(Calendar.MONTH);
			final int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

			// month is 1-based but currentMonth is 0-based. So currentMonth - month > -1 means the
			// current month is past the birth month, and == -1 means it is the same month, where
			// the day decides. Example, born month 5 day 10 exactly 18 years back: in June
			// currentMonth is 5, and 5-5=0 passes; on May 9 currentMonth is 4, 4-5=-1 and 9-10<0
			// fails; on May 10 it passes.
			return (currentYear - year > 18) ||
					(currentYear - year == 18) && (currentMonth - month > -1) ||
					(currentYear - year == 18) && (currentMonth - month == -1) && (currentDay - day >= 0);
		}
	}

	public void backButtonPressed(View v)
	{
		onBackPressed();
	}

	public void birthdayButtonClicked(View v) {
		showDatePicker();
	}

	public void nextButtonPressed(View v) {
		final String firstName = ((EditText) findViewById(R.id.et_firstname)).getText().toString();

		if (!validateInputs(firstName)) {
			return;
		}

		// The intent is built before the terms check. An unchecked box only shows a toast and
		// leaves the user on this screen.
		Intent genderPickerIntent = new Intent(this, GenderPickerActivity.class);

		// pass on info entered until this point.
		genderPickerIntent.putExtra("Email", email);
		genderPickerIntent.putExtra("Password", password);
		genderPickerIntent.putExtra("FirstName", firstName);
		// birthday is non-null here because validateInputs has already passed.
		genderPickerIntent.putExtra("BirthDate", birthday.formatDate());

		if (!termsCheckBox.isChecked()) {
			Toast.makeText(getApplicationContext(), "Please accept the terms.", Toast.LENGTH_SHORT).show();
		}
		else {
			ActivityTransitions.putTransition(genderPickerIntent, ActivityTransitions.Transition.SLIDE_LEFT);
			startActivity(genderPickerIntent);
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super.onBackPressed so the closing screen asks for a slide to the right,
		// the reverse of the slide-left used going forward.
		ActivityTransitions.applyTransition(this, ActivityTransitions.Transition.SLIDE_RIGHT);
	}
}
