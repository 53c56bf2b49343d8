/*
 * Fetches the DAO once, on first use, and forwards lookups and inserts to it. A null result is
 * cached too, so every later call then does nothing.
 */
package unnamed

import android.os.Handler
import android.os.Looper

object ImageStateManager {
    private val daoLazy = lazy(ImageStateDaoFactory)

    val dao by daoLazy
    private var mainHandler = Handler(Looper.getMainLooper())
    fun findItem(id: String): FileTask? = dao?.findById(id)

    fun insertItem(item: FileTask) {
        dao?.insert(item)
    }
}
