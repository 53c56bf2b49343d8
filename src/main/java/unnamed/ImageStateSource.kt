package unnamed

import io.reactivex.Observable

/**
 * Exposes image states as an Observable of alert lists, plus reset().
 */
interface ImageStateSource {
    fun getImageStates(): Observable<List<Alert>>
    fun reset()
}
