package unnamed

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Remembers the app's hub activities while they live, so other parts can reach the current one.
 */
object ActivityRegistry {

    private val activities = ArrayList<WeakReference<Activity>>()

    @JvmStatic
    @Synchronized
    fun register(activity: Activity) {
        activities.removeAll { it.get() == null || it.get() === activity }
        activities.add(WeakReference(activity))
    }

    @JvmStatic
    @Synchronized
    fun unregister(activity: Activity) {
        activities.removeAll { it.get() == null || it.get() === activity }
    }

    /** The last registered activity that is still alive and not finishing. */
    @JvmStatic
    @Synchronized
    fun current(): Activity? =
        activities.asReversed().mapNotNull { it.get() }.firstOrNull { !it.isFinishing }
}
