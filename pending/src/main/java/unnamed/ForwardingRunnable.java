/*
 * Runnable that, when run, passes its stored owner and id to the static ApiClient2.dispatch, so
 * the call can be handed to any executor.
 */
package unnamed;

public final class ForwardingRunnable implements Runnable {
    public final ApiClient2 owner;
    public final int id;

    public ForwardingRunnable(ApiClient2 owner, int id) {
        this.owner = owner;
        this.id = id;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ApiClient2.dispatch(this.owner, this.id);
    }
}
