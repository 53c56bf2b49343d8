/*
 * A time dialog seeded from the Date given to newInstance, or from the current time when none was
 * given. Picking a time sets only the hour and minute of that calendar, so the date's day, seconds
 * and milliseconds carry over into the result.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks the accident's time; the choice goes back to the target fragment's onActivityResult as
 * EXTRA_TIME (a Date).
 */
public class TimePickerFragment extends DialogFragment {

    private static final String ARG_DATE = "date";

    public static TimePickerFragment newInstance(Date date) {
        TimePickerFragment fragment = new TimePickerFragment();
        Bundle args = new Bundle();
        // The Date is stored in the fragment arguments as a Serializable, so the dialog can be
        // rebuilt with the same seed after the fragment is recreated.
        args.putSerializable(ARG_DATE, date);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With no arguments or no stored date, the calendar keeps the current time, and that time
        // seeds the picker.
        Date date = getArguments() != null ? (Date) getArguments().getSerializable(ARG_DATE) : null;
        final Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        // The 24-hour mode follows the device setting, and the listener writes into the same
        // calendar the dialog was seeded from.
        return new TimePickerDialog(requireContext(), (picker, hour, minute) -> {
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            sendResult(calendar.getTime());
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), android.text.format.DateFormat.is24HourFormat(requireContext()));
    }

    private void sendResult(Date date) {
        // With no target fragment, the chosen time is dropped; only RESULT_OK is ever sent, and
        // this code sends nothing when the dialog is cancelled.
        Fragment target = getTargetFragment();
        if (target != null) {
            target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent().putExtra("EXTRA_TIME", date));
        }
    }
}
