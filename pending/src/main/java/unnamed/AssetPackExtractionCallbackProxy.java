/*
 * Forwards extraction start, progress and completion callbacks through a Binder to a remote
 * callback. Each method takes a parcel from the base proxy's obtainData, writes its Bundle
 * arguments into it and sends it with a fixed transaction code.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

public final class AssetPackExtractionCallbackProxy extends RemoteProxy implements AssetPackExtractionCallback {

    public AssetPackExtractionCallbackProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.play.core.assetpacks.protocol.IAssetPackExtractionServiceCallback");
    }

    @Override
    public final void onExtractionProgress(Bundle bundle) {
        Parcel parcel = obtainData();
        ParcelWriter.writeParcelable(parcel, bundle);
        transact(3, parcel);
    }

    @Override
    public final void onExtractionStarted(Bundle bundle, Bundle bundle2) {
        Parcel parcel = obtainData();
        ParcelWriter.writeParcelable(parcel, bundle);
        // The two bundles are written in argument order, and the receiving side must read them in
        // that same order.
        ParcelWriter.writeParcelable(parcel, bundle2);
        transact(2, parcel);
    }

    @Override
    public final void onExtractionCompleted(Bundle bundle) {
        Parcel parcel = obtainData();
        ParcelWriter.writeParcelable(parcel, bundle);
        transact(4, parcel);
    }
}
