/*
 * Static helpers for performance monitoring: a cached manifest flag that turns logcat output on,
 * URL sanitizing and truncation with okhttp's HttpUrl, an argument check and a long-to-int clamp.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.firebase.perf.logging.AndroidLogger;

import okhttp3.HttpUrl;

public class PerfUtils {
    public static Boolean cachedLogEnabled = null;

    public static boolean isLogcatEnabled(Context context) {
        Boolean bool = cachedLogEnabled;
        if (bool != null) {
            return bool.booleanValue();
        }
        // Only a successful read is cached; a missing package, or a null meta-data bundle that
        // raises NullPointerException, returns false and is looked up again on the next call.
        try {
            return cachedLogEnabled = Boolean.valueOf(context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getBoolean("firebase_performance_logcat_enabled", false));
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            AndroidLogger.getInstance().debug("No perf logcat meta data found " + e.getMessage());
            return false;
        }
    }

    public static String sanitizeUrl(String str) {
        HttpUrl url = HttpUrl.parse(str);
        // Strips user name, password, query and fragment; a string HttpUrl cannot parse is
        // returned unchanged.
        return url != null ? url.newBuilder().username("").password("").query(null).fragment(null).toString() : str;
    }

    public static String truncateUrl(String str, int i) {
        int lastIndexOf;
        if (str.length() <= i) {
            return str;
        }
        if (str.charAt(i) == '/') {
            return str.substring(0, i);
        }
        HttpUrl url = HttpUrl.parse(str);
        if (url == null) {
            return str.substring(0, i);
        }
        if (url.encodedPath().lastIndexOf(47) >= 0 && (lastIndexOf = str.lastIndexOf(47, i - 1)) >= 0) {
            return str.substring(0, lastIndexOf);
        }
        return str.substring(0, i);
    }

    public static void checkArgument(boolean z, String str) {
        if (!z) {
            throw new IllegalArgumentException(str);
        }
    }

    /**
     * Clamps to the int range instead of wrapping: 3000000000L gives Integer.MAX_VALUE.
     */
    public static int toIntSafe(long value) {
        if (value > 2147483647L) { // Integer.MAX_VALUE
            return Integer.MAX_VALUE;
        }
        if (value < -2147483648L) { // Integer.MIN_VALUE
            return Integer.MIN_VALUE;
        }
        return (int) value;
    }
}
