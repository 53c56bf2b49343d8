/*
 * Runnable that holds an owner and a result and calls ReadyOwner.deliverResult with them once an
 * executor or handler runs it.
 */
package unnamed;

public final class ReadyCallbackRunnable implements Runnable {
    public final ReadyOwner owner;
    public final TaskResult result;

    public ReadyCallbackRunnable(ReadyOwner owner, TaskResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ReadyOwner.deliverResult(this.owner, this.result);
    }
}
