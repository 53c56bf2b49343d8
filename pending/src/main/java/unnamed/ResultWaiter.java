/*
 * Computes a value from the owner and stores it in the shared AtomicReference while holding that
 * reference's monitor.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class ResultWaiter implements Runnable {
    public final xk4 owner;
    public final AtomicReference result;

    public ResultWaiter(xk4 owner, AtomicReference atomicReference) {
        this.owner = owner;
        this.result = atomicReference;
    }

    @Override 
    public final void run() {
        synchronized (this.result) {
            try {
                this.result.set(this.owner.a.z().k(this.owner.a.B().s(), cb4.P));
            } finally {
                // Runs in finally, so one waiter wakes even when the computation throws and the
                // old value is left in place.
                this.result.notify();
            }
        }
    }
}
