package unnamed;

import android.app.Activity;

public class ActivityHolder {
    public final Object target;

    public ActivityHolder(Activity activity) {
        Preconditions2.checkNotNull(activity, "Activity must not be null");
        target = activity;
    }

    /** Returns true if the held object is an Activity. */
    public final boolean hasActivity() {
        return target instanceof Activity;
    }

    /** Returns true if the held object is an {@link AppActivity}. */
    public final boolean hasFragment() {
        return target instanceof AppActivity;
    }

    /**
     * Returns the Activity. Causes a {@link ClassCastException} if not an Activity.
     */
    public final Activity getActivity() {
        return (Activity) target;
    }

    /**
     * Returns the held object as an {@link AppActivity}. Causes a {@link ClassCastException} if it is not one.
     */
    public final AppActivity getFragment() {
        return (AppActivity) target;
    }
}
