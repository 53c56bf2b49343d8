package unnamed;

import android.text.TextUtils;

import java.util.Locale;

public final class LocaleUtils {

    /**
     * Returns View.LAYOUT_DIRECTION_LTR (0) or View.LAYOUT_DIRECTION_RTL (1), as TextUtils decides
     * from the locale.
     */
    public static class LayoutDirectionHelper {
        public static int getLayoutDirectionFromLocale(Locale locale) {
            return TextUtils.getLayoutDirectionFromLocale(locale);
        }
    }

    /**
     * Returns the layout direction for the given locale.
     *
     * @param locale Locale to check layout direction of
     * @return one of {View.LAYOUT_DIRECTION_LTR, View.LAYOUT_DIRECTION_RTL}
     */
    public static int getLayoutDirection(Locale locale) {
        return LayoutDirectionHelper.getLayoutDirectionFromLocale(locale);
    }

    public static final Locale ROOT_LOCALE = new Locale("", "");
}
