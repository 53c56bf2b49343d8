package unnamed;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/** How the crash kit writes the accident's day and time, in the user's locale. */
public final class DateFormats {

    private DateFormats() {
    }

    public static String formatDate(Date date) {
        return date == null ? "" : DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(date);
    }

    public static String formatTime(Date date) {
        return date == null ? "" : DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(date);
    }
}
