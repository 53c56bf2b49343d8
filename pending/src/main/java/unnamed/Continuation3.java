package unnamed;

/**
 * Maps a finished task to a result of another type.
 */
public interface Continuation3<TTaskResult, TContinuationResult> {
    TContinuationResult continueWith(ty2<TTaskResult> task);
}
