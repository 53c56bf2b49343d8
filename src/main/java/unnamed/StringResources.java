package unnamed;

import android.content.Context;

import com.earnix.android.drive_it.R;

/** String resources the SDK reads (values/strings_core.xml), and formatting of string resources. */
public final class StringResources {
    public static final int SDK_VERSION_NAME = R.string.sdk_version_name;

    private StringResources() {
    }

    /** The string resource with its format arguments filled in. */
    public static String format(Context context, int resId, Object... args) {
        return context.getString(resId, args);
    }
}
