/*
 * Shows a platform date picker opened on a given date and hands the picked day back to the
 * fragment set as its target. newInstance puts the date in the arguments, onCreateDialog reads it
 * back to seed one Calendar, and the picker's callback writes year, month and day into that same
 * Calendar before sendResult wraps it in an Intent. The time of day of the seed date, or of now,
 * carries over into the result.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks the accident's date; the choice goes back to the target fragment's onActivityResult as
 * EXTRA_DATE (a Date).
 */
public class DatePickerFragment extends DialogFragment {

    private static final String ARG_DATE = "date";

    public static DatePickerFragment newInstance(Date date) {
        DatePickerFragment fragment = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_DATE, date);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A missing argument or a null date leaves the Calendar at the current time, so the picker
        // opens on today.
        Date date = getArguments() != null ? (Date) getArguments().getSerializable(ARG_DATE) : null;
        final Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        // The picker's month is zero-based like Calendar.MONTH, so it passes through unchanged.
        return new DatePickerDialog(requireContext(), (picker, year, month, day) -> {
            calendar.set(year, month, day);
            sendResult(calendar.getTime());
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    private void sendResult(Date date) {
        // With no target fragment the picked date is dropped without notice.
        Fragment target = getTargetFragment();
        if (target != null) {
            target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent().putExtra("EXTRA_DATE", date));
        }
    }
}
