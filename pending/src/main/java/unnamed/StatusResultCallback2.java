/*
 * Completes a TaskCompletionSource2 with a Status. On a result it passes the status from res.g()
 * only when L() on it returns false, and on error it passes Status.r.
 */
package unnamed;

import com.google.android.gms.common.api.Status;

public final class StatusResultCallback2 extends BaseTaskCallback {
    public final TaskCompletionSource2 completionSource;

    @Override
    public final void onResult(pv3 res) {
        if (!res.g().L()) {
            this.completionSource.complete(res.g(), null);
        }
    }

    public StatusResultCallback2(ApiContext apiContext, TaskCompletionSource2 taskCompletionSource2) {
        super();
        this.completionSource = taskCompletionSource2;
    }

    @Override
    public final void onError() {
        this.completionSource.complete(Status.r, null);
    }
}
