/*
 * Keeps the service, chunk id, both paths, chunk count and callback given at construction, and
 * makes one remote call with them when a() runs. The task argument goes only to the ik3
 * constructor and is not stored here.
 */
package unnamed;

import android.os.RemoteException;

public final class ChunkTransferNotifier extends ik3 {
    public final bl3 service;
    public final int chunkId;
    public final String remotePath;
    public final String localPath;
    public final int chunkCount;
    public final gp3 callback;

    public ChunkTransferNotifier(bl3 service, gp3 task, int chunkId, String remotePath, String localPath, int chunkCount, gp3 callback) {
        super(task);
        this.service = service;
        this.chunkId = chunkId;
        this.remotePath = remotePath;
        this.localPath = localPath;
        this.chunkCount = chunkCount;
        this.callback = callback;
    }

    @Override
    public final void a() {
        try {
            ((cq3) bl3.t(this.service).g()).q0(bl3.f(this.service), bl3.s(this.chunkId, this.remotePath, this.localPath, this.chunkCount), bl3.p(), new rk3<>(this.service, this.callback, (char[]) null));
        } catch (RemoteException e) {
            // A RemoteException is handed to bl3.k().d with the label notifyChunkTransferred and
            // is not rethrown, so a() returns normally.
            bl3.k().d(e, "notifyChunkTransferred");
        }
    }
}
