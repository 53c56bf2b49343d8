/*
 * Acts as the client-side binder proxy for the remote marker delegate interface named in the
 * constructor. Each method fills a request parcel and sends it with a fixed transaction code: 1
 * remove, 3 set position, 4 get position, 12 hide info window, 16 equality and 17 hash code. Calls
 * that return a value read it from the reply parcel and then recycle that reply, and the codes
 * must match the ones the remote side dispatches on.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

public final class MarkerDelegateProxy extends ParcelableStub implements MarkerDelegate {
    public MarkerDelegateProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.model.internal.IMarkerDelegate");
    }

    @Override
    public final void setPosition(LatLng latLng) throws RemoteException {
        Parcel data = obtainRequest();
        ParcelUtils.writeParcelable(data, latLng);
        transactNoReply(3, data);
    }

    @Override
    public final boolean equalsMarker(MarkerDelegate markerDelegate) throws RemoteException {
        Parcel data = obtainRequest();
        ParcelUtils.writeInterface(data, markerDelegate);
        Parcel reply = transactWithReply(16, data);
        boolean result = ParcelUtils.readBoolean(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final LatLng getPosition() throws RemoteException {
        Parcel reply = transactWithReply(4, obtainRequest());
        LatLng latLng = (LatLng) ParcelUtils.readParcelable(reply, LatLng.CREATOR);
        reply.recycle();
        return latLng;
    }

    @Override
    public final int hashCodeRemote() throws RemoteException {
        Parcel reply = transactWithReply(17, obtainRequest());
        int readInt = reply.readInt();
        reply.recycle();
        return readInt;
    }

    @Override
    public final void remove() throws RemoteException {
        transactNoReply(1, obtainRequest());
    }

    @Override
    public final void hideInfoWindow() throws RemoteException {
        transactNoReply(12, obtainRequest());
    }
}
