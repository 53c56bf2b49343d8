/*
 * Forms a base Binder that serves as its own IInterface. Subclasses supply handleTransaction.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderStub extends Binder implements IInterface {

    public BinderStub(String descriptor) {
        // Registers this object for the descriptor, so a client in the same process can look it up
        // as a local interface.
        this.attachInterface(this, descriptor);
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
        // System codes above LAST_CALL_TRANSACTION first go to Binder's built-in handling. Call
        // codes have their descriptor token checked, and a mismatch throws before any subclass
        // code runs.
        if (code > LAST_CALL_TRANSACTION) {
            // this is not an AIDL call
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            data.enforceInterface(getInterfaceDescriptor());
        }
        return handleTransaction(code, data, reply, flags);
    }

    public boolean handleTransaction(int code, Parcel data, Parcel reply, int flags){
        // The base version throws a NullPointerException; subclasses override it.
        throw null;
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }
}
