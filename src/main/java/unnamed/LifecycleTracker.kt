package unnamed

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log

/**
 * Logs the lifecycle of the activities handed to track(), from the call until they are destroyed.
 */
object LifecycleTracker {
    private const val TAG = "LifecycleTracker"

    fun track(activity: Activity) {
        activity.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(a: Activity, savedInstanceState: Bundle?) = log(a, "created")
            override fun onActivityStarted(a: Activity) = log(a, "started")
            override fun onActivityResumed(a: Activity) = log(a, "resumed")
            override fun onActivityPaused(a: Activity) = log(a, "paused")
            override fun onActivityStopped(a: Activity) = log(a, "stopped")
            override fun onActivitySaveInstanceState(a: Activity, outState: Bundle) = log(a, "saving state")
            override fun onActivityDestroyed(a: Activity) {
                log(a, "destroyed")
                a.unregisterActivityLifecycleCallbacks(this)
            }
        })
        log(activity, "tracked")
    }

    private fun log(activity: Activity, event: String) {
        Log.d(TAG, activity.javaClass.simpleName + " " + event)
    }
}
