/*
 * LiveData that delivers each set value at most once. setValue raises a pending flag, and the
 * wrapping observer forwards a value only if it can atomically clear that flag. With several
 * observers, the first wrapper to run takes the value and the rest skip it, which is why a warning
 * is logged.
 */
package unnamed

import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

class SingleLiveEvent<T> : MutableLiveData<T>() {

    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {

        if (hasObservers()) {
            Log.w(TAG, "Multiple observers registered but only one will be notified of changes.")
        }

        super.observe(owner, Observer { t ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(t)
            }
        })
    }

    override fun setValue(t: T?) {
        pending.set(true)
        // The flag is raised before super.setValue, so the wrapper sees it when dispatch runs.
        super.setValue(t)
    }

    /**
     * Emits a null value.
     */
    fun call() {
        value = null
    }

    companion object {
        private const val TAG = "SingleLiveEvent"
    }
}
