/*
 * Maps a finished Google Play services Task to a result of another type in one call.
 */
package unnamed;

import com.google.android.gms.tasks.Task;

public interface Continuation3<TTaskResult, TContinuationResult> {
    TContinuationResult continueWith(Task<TTaskResult> task);
}
