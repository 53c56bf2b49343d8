/*
 * Formats a duration given in seconds as mm:ss, or as h:mm:ss once it reaches one hour.
 */
package unnamed;

public class TimeFormatter {
    private static final long SECONDS_PER_HOUR = 60 * 60L;
    private static final long SECONDS_PER_MINUTE = 60L;

    // Param is expected in seconds
    public static String formatDuration(long durationTime) {
        // For example, 3725 splits into 1 hour, 2 minutes and 5 seconds and gives 1:02:05, while
        // 59 gives 00:59.
        long hours = (durationTime / SECONDS_PER_HOUR);
        long minutes = (durationTime % SECONDS_PER_HOUR) / SECONDS_PER_MINUTE;
        long seconds = durationTime % SECONDS_PER_MINUTE;

        String secondsFormatted = String.valueOf(seconds);
        if (seconds < 10)
            secondsFormatted = "0" + seconds;

        String minutesFormatted = String.valueOf(minutes) + ":";
        if (minutes < 10)
            minutesFormatted = "0" + minutes + ":";

        // Hours are left unpadded and omitted when zero, so 36000 becomes 10:00:00.
        String hoursFormatted = hours > 0 ? (String.valueOf(hours) + ":") : "";
        return hoursFormatted + minutesFormatted + secondsFormatted;
    }
}
