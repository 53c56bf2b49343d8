/*
 * Lets a thread block until a task finishes. One instance is registered as both the success and
 * the failure listener, and either callback counts the single-count latch down, which releases
 * await.
 */
package unnamed;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.concurrent.CountDownLatch;

public final class BlockingResultHolder implements OnSuccessListener<Object>, OnFailureListener {
    public final CountDownLatch latch;

    public BlockingResultHolder(byte[] unused) {
        latch = new CountDownLatch(1);
    }

    public final void await() throws InterruptedException {
        latch.await();
    }

    @Override
    public final void onFailure(Exception exception) {
        latch.countDown();
    }

    @Override
    public final void onSuccess(Object result) {
        latch.countDown();
    }
}
