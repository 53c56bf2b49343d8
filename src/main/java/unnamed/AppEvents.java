/*
 * Hooks one activity lifecycle listener into the application so crash reports carry the screen
 * flow. Create, resume and destroy each add a breadcrumb naming the activity's simple class name,
 * and resume also overwrites a custom key with that name. init must run once per process; later
 * calls return at once.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Adds the app's screen flow to crash reports: the screen in front is kept as a Crashlytics key
 * and each screen change as a breadcrumb log line.
 */
public final class AppEvents {

    private static boolean started;

    private AppEvents() {
    }

    /**
     * Synchronized with the started flag so that two threads calling at once still register only
     * one listener; a second listener would write each breadcrumb twice.
     */
    public static synchronized void init(Application application) {
        if (started) {
            return;
        }
        started = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                FirebaseCrashlytics.getInstance().log("created " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                String screen = activity.getClass().getSimpleName();
                // Overwritten on every resume, so a report shows the screen resumed last.
                FirebaseCrashlytics.getInstance().setCustomKey("drw_screen", screen);
                FirebaseCrashlytics.getInstance().log("resumed " + screen);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                FirebaseCrashlytics.getInstance().log("destroyed " + activity.getClass().getSimpleName());
            }
        });
    }
}
