/*
 * Shows a date picker dialog for choosing a birthday and passes the chosen date on to an
 * OnBirthdaySetListener. The picker opens eighteen years before the current year and cannot go
 * later than this moment eighteen years ago. setListener must be called before a date is set,
 * because onDateSet calls the listener without a check.
 */
package premium;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

public class BirthdayPickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    private OnBirthdaySetListener listener;

    /**
     * Epoch milliseconds for the current date and time minus eighteen years, used as the picker's
     * upper bound.
     */
    private static long getMaxBirthDate() {
        Calendar max = Calendar.getInstance();
        max.add(Calendar.YEAR, -18);
        return max.getTime().getTime();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog d = new DatePickerDialog(getActivity(), this,
                year - 18, 0, 0);
        // Turns off the picker's calendar view.
        d.getDatePicker().setCalendarViewShown(false);
        d.getDatePicker().setMaxDate(getMaxBirthDate());
        d.setTitle("Set Your Birthday");
        d.setMessage("This helps us match you with other singles! Don't worry, we won't show your actual birthday to anyone.");
        d.setButton(DialogInterface.BUTTON_NEGATIVE, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        return d;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The month follows DatePicker's convention of 0 for January and is passed on unchanged.
        listener.onBirthdaySet(year, month, day);
    }

    public void setListener(OnBirthdaySetListener listener) {
        this.listener = listener;
    }

    public interface OnBirthdaySetListener {
        void onBirthdaySet(int year, int month, int day);
    }
}
