package unnamed

import io.reactivex.Completable
import io.reactivex.Observable

/**
 * A vehicle's recalls, and marking one done or not done on the server.
 */
interface RecallRepository {
    fun fetchRecalls(): Observable<List<Recall>>

    /** [timestamp] in milliseconds. */
    fun submitRecallState(recallId: String, state: Boolean, timestamp: Long): Completable
}
