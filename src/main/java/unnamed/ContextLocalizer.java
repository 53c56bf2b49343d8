package unnamed;

import android.content.Context;

import java.util.Locale;

/**
 * Holds the locale the app shows its texts in. init takes it from the context the application
 * starts with, so every later wrapped context uses the same locale.
 */
public final class ContextLocalizer {

    private static volatile Locale locale;

    private ContextLocalizer() {
    }

    public static void init(Context context) {
        locale = context.getResources().getConfiguration().getLocales().get(0);
    }

    /** Null until init has run. */
    public static Locale getLocale() {
        return locale;
    }
}
