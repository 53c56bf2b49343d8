/*
 * A client-side proxy for a remote polyline interface over Binder. Each method writes its
 * arguments into a fresh data parcel and transacts with a fixed code. The getters read their
 * result from the reply and then recycle it. The codes used here must match the ones the remote
 * side dispatches on.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public final class PolylineDelegateProxy extends ParcelableStub implements
        PolylineDelegate {
    public PolylineDelegateProxy(IBinder binder) {
        super(binder, "com.google.android.gms.maps.model.internal.IPolylineDelegate");
    }

    @Override
    public final void setFloatValue(float f) throws RemoteException {
        Parcel data = obtainData();
        data.writeFloat(f);
        // No reply parcel is read for setters, so nothing is returned from the remote side.
        transactNoReply(5, data);
    }

    @Override
    public final float getFloatValue() throws RemoteException {
        Parcel reply = transactForReply(10, obtainData());
        float readFloat = reply.readFloat();
        // The value is read before recycle(), since the parcel must not be used after it returns
        // to the pool.
        reply.recycle();
        return readFloat;
    }

    @Override
    public final int getIntValue() throws RemoteException {
        Parcel reply = transactForReply(16, obtainData());
        int readInt = reply.readInt();
        reply.recycle();
        return readInt;
    }

    @Override
    public final void setListValue(List list) throws RemoteException {
        Parcel data = obtainData();
        data.writeTypedList(list);
        transactNoReply(25, data);
    }

    @Override
    public final boolean isEqualTo(PolylineDelegate polylineDelegate) throws RemoteException {
        Parcel data = obtainData();
        // The other delegate is written as an interface, so the comparison runs on the remote side
        // and comes back as a boolean.
        ParcelUtils.writeInterface(data, polylineDelegate);
        Parcel reply = transactForReply(15, data);
        boolean f = ParcelUtils.readBoolean(reply);
        reply.recycle();
        return f;
    }
}
