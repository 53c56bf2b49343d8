package unnamed

import android.content.Context

/**
 * stopUpdates removes the updates and the receiver; complete ends the result stream.
 */
interface LifecycleCallback{

    fun complete()

    fun stopUpdates(context: Context)

}
