/*
 * Gives a fixed-length read view over a cq<cl1> reference. The view holds its own clone, so
 * close() gives up only this view's hold and then nulls the field. Every method is synchronized on
 * the instance, and reads and size() throw ClosedException once isClosed() reports true.
 */
package unnamed;

import com.facebook.common.memory.PooledByteBuffer;

public class CloseableByteBuffer implements PooledByteBuffer {
    public final int length;
    public cq<cl1> reference;

    public CloseableByteBuffer(cq<cl1> closeableReference, int i) {
        m22.g(closeableReference);
        // The length is checked to lie from 0 up to the value that z0().c() reports.
        m22.b(i >= 0 && i <= closeableReference.z0().c());
        this.reference = closeableReference.clone();
        this.length = i;
    }

    @Override 
    public synchronized int a(int offset, byte[] buffer, int bufferOffset, int count) {
        throwIfClosed();
        // Only the end of the range is checked here: with length 10, offset 4 and count 6 pass,
        // while count 7 fails.
        m22.b(offset + count <= this.length);
        return this.reference.z0().a(offset, buffer, bufferOffset, count);
    }

    public synchronized void throwIfClosed() {
        if (isClosed()) {
            throw new PooledByteBuffer.ClosedException();
        }
    }

    @Override 
    public synchronized void close() {
        cq.m0(this.reference);
        this.reference = null;
    }

    @Override 
    public synchronized byte f(int i) {
        throwIfClosed();
        boolean z = true;
        m22.b(i >= 0);
        if (i >= this.length) {
            z = false;
        }
        m22.b(z);
        return this.reference.z0().f(i);
    }

    @Override 
    public synchronized int size() {
        throwIfClosed();
        return this.length;
    }

    @Override 
    public synchronized boolean isClosed() {
        return !cq.C0(this.reference);
    }
}
