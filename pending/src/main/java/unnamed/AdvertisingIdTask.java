/*
 * Reads ad info from the client currently held in the shared reference and, when the client
 * returns non-null info, sends it to the callback with a null second argument; a RemoteException
 * from that send is ignored.
 */
package unnamed;

import android.os.RemoteException;

import java.util.concurrent.atomic.AtomicReference;

public final class AdvertisingIdTask implements Task {
    public final ApiContext callback;
    public final AtomicReference<AdIdClient> adInfoRef;

    @Override
    public final void run() {
        AdIdClient.AdInfo adInfo = Preconditions2.checkNotNull(this.adInfoRef.get()).getInfo();
        if (adInfo != null) {
            try {
                this.callback.sendAdInfo(adInfo, null);
            } catch (RemoteException unused) {
            }
        }
    }

    public AdvertisingIdTask(ApiContext context, AtomicReference<AdIdClient> adIdClient) {
        adInfoRef = adIdClient;
        callback = context;
    }
}
