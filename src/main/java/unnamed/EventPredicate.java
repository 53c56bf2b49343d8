/*
 * Three yes/no checks a caller applies to a Disposable2 event.
 */
package unnamed;

public interface EventPredicate {
    boolean isEligible(Disposable2 event);
    boolean isBlocked(Disposable2 event);
    boolean isDeferred(Disposable2 event);
}
