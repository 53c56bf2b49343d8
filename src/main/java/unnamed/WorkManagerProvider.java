package unnamed;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.WorkManager;

/**
 * Initialises WorkManager once for the SDK (the manifest has no startup initializer) and hands out
 * the instance.
 */
public final class WorkManagerProvider {

    private WorkManagerProvider() {
    }

    public static synchronized void initialize(Context context) {
        try {
            WorkManager.initialize(context.getApplicationContext(), new Configuration.Builder().build());
        } catch (IllegalStateException alreadyInitialized) {
            // Initialised before (by an earlier start or by a test driver): keep that instance.
        }
    }

    public static WorkManager getInstance(Context context) {
        return WorkManager.getInstance(context.getApplicationContext());
    }
}
