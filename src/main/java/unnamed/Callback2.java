/*
 * Single-method callback that receives a CompletionResult when work finishes.
 */
package unnamed;

public interface Callback2 {
    void onCompleted(CompletionResult completionResult);
}
