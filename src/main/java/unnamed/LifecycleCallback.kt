package unnamed

import android.content.Context

/**
 * onAttach receives a Context; onStart receives nothing.
 */
interface LifecycleCallback{

    fun onStart()

    fun onAttach(context: Context)

}
