package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Gives activities, services and notifications a context whose configuration carries the app's
 * locale (ContextLocalizer) and the matching layout direction.
 */
public final class ContextWrapperProvider {

    private static final ContextWrapperProvider INSTANCE = new ContextWrapperProvider();

    private ContextWrapperProvider() {
    }

    public static ContextWrapperProvider getInstance() {
        return INSTANCE;
    }

    public static ContextWrapperProvider get() {
        return INSTANCE;
    }

    /**
     * Returns base unchanged when no locale is known yet or base already uses it; otherwise a
     * configuration context with the locale applied.
     */
    public Context wrap(Context base) {
        Locale locale = ContextLocalizer.getLocale();
        if (base == null || locale == null) {
            return base;
        }
        Configuration current = base.getResources().getConfiguration();
        if (locale.equals(current.getLocales().get(0))) {
            return base;
        }
        Configuration config = new Configuration(current);
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        return base.createConfigurationContext(config);
    }

    public Context wrapContext(Context base) {
        return wrap(base);
    }

    public Context getLocalizedContext(Context context) {
        return wrap(context);
    }

    /** A context for reading strings in the app's locale. */
    public Context updateResources(Context context) {
        return wrap(context);
    }

    /**
     * Applies the app's locale to the activity's own resources, for screens that were created
     * before the locale was known.
     */
    @SuppressWarnings("deprecation")
    public void update(Activity activity) {
        Locale locale = ContextLocalizer.getLocale();
        if (locale == null) {
            return;
        }
        Resources resources = activity.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
