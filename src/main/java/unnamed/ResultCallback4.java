/*
 * Result callback whose two methods default to doing nothing, so implementers override only what
 * they need.
 */
package unnamed;

public interface ResultCallback4 {
    default void onSuccess(ResultStatus resultStatus) {
    }

    default void onFailure(ResultStatus resultStatus) {
    }
}
