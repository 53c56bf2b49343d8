package unnamed;

import android.content.Context;

/**
 * Formats a string resource whose arguments are themselves string resources: each argument id is
 * resolved to its text before it is filled in.
 */
public final class ResourceFormatter {

    private ResourceFormatter() {
    }

    public static CharSequence format(Context context, int resId, int... argResIds) {
        Object[] args = new Object[argResIds.length];
        for (int i = 0; i < argResIds.length; i++) {
            args[i] = context.getString(argResIds[i]);
        }
        return context.getString(resId, args);
    }
}
