/*
 * Client side of a Binder interface. createRequest gives a Parcel headed by the interface
 * descriptor, and the caller writes its arguments into it and passes it to transactVoid or
 * transactForReply. Both methods recycle the request Parcel, read back any exception the remote
 * side reported, and rethrow a RemoteException unchecked. transactForReply returns the reply
 * Parcel, which then belongs to the caller.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteInterfaceProxy implements IInterface {
    public final IBinder remote;
    public final String descriptor;


    public RemoteInterfaceProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    public final void transactVoid(int transactionId, Parcel dataIn) {
        Parcel dataOut = Parcel.obtain();
        try {
            /*noinspection unused*/
            boolean ignore = remote.transact(transactionId, dataIn, dataOut, 0);
            // readException throws here if the remote side wrote an exception into the reply.
            dataOut.readException();
        } catch (RemoteException e) {
            // rethrowUnchecked throws e itself; the outer throw only marks that control does not
            // go on past this point.
            throw rethrowUnchecked(e);
        } finally {
            dataIn.recycle();
            dataOut.recycle();
        }
    }

    public final Parcel createRequest() {
        Parcel dataIn = Parcel.obtain();
        dataIn.writeInterfaceToken(descriptor);
        return dataIn;
    }

    public final Parcel transactForReply(int transactionId, Parcel dataIn) {
        Parcel dataOut = Parcel.obtain();
        try {
            /*noinspection unused*/
            boolean ignore = remote.transact(transactionId, dataIn, dataOut, 0);
            dataOut.readException();
        } catch (RuntimeException e) {
            // The reply is recycled here because it will not be returned to the caller.
            dataOut.recycle();
            throw e;
        } catch (RemoteException e) {
            throw rethrowUnchecked(e);
        } finally {
            dataIn.recycle();
        }
        return dataOut;
    }

    // Throws the given exception as is, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
