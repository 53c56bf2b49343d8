/*
 * Broadcasts trip start, stop and invalidation to registered listeners, each held through a weak
 * reference in a synchronized set that keeps insertion order. Adding and removing lock the set,
 * purge collected references and compare listeners by identity, so each listener appears at most
 * once. The notifier never keeps a listener alive.
 */
package unnamed

import com.pririvia.sdk.TripStateListener
import com.pririvia.sdk.model.TripData
import com.pririvia.sdk.model.TripEndReason
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.LinkedHashSet

internal class TripStateNotifier {
    private val listeners =
        Collections.synchronizedSet(LinkedHashSet<WeakReference<TripStateListener?>>())

    fun addListener(listener: TripStateListener?) {
        if (listener == null) return
        synchronized(listeners) {
            purgeCleared()
            if (!containsListener(listener)) {
                listeners.add(WeakReference(listener))
            }
        }
    }

    /**
     * Iterating a synchronized set needs its lock; addListener and removeListener call this while
     * already holding it.
     */
    fun purgeCleared() {
        val it = listeners.iterator()
        while (it.hasNext()) {
            if (it.next().get() == null) {
                it.remove()
            }
        }
    }

    fun containsListener(listener: TripStateListener?): Boolean {
        if (listener == null) return false
        for (ref in listeners) {
            val cur = ref.get()
            if (cur != null && cur === listener) return true
        }
        return false
    }

    fun notifyTripInvalidated() {
        synchronized(listeners) {
            // Callbacks run on the calling thread while the lock is held, in the order listeners
            // were added. References that were already collected are skipped.
            for (ref in listeners) {
                val listener = ref.get()
                listener?.onTripInvalidated()
            }
        }
    }

    fun notifyTripStarted() {
        synchronized(listeners) {
            for (ref in listeners) {
                val listener = ref.get()
                listener?.onTripStarted()
            }
        }
    }

    fun notifyTripStopped(tripInfo: TripData, endReason: TripEndReason) {
        synchronized(listeners) {
            for (ref in listeners) {
                val listener = ref.get()
                listener?.onTripStopped(tripInfo, endReason)
            }
        }
    }

    fun removeListener(listener: TripStateListener?) {
        if (listener == null) return
        synchronized(listeners) {
            purgeCleared()
            val it = listeners.iterator()
            while (it.hasNext()) {
                val ref = it.next()
                val l = ref.get()
                if (l != null && l === listener) {
                    // Clearing the reference as well ensures no notification can reach this
                    // listener through it afterwards.
                    ref.clear()
                    listeners.remove(ref)
                    break
                }
            }
        }
    }
}
