package unnamed;

import android.location.Location;
import android.os.Parcel;

import com.google.android.gms.common.api.Status;

/**
 * Location status callback stub.
 */
public abstract class LocationStatusCallbackStub extends BinderStub implements TaskCompletionSource2 {
    // Interface descriptor
    private static final String DESCRIPTOR = "com.google.android.gms.location.internal.ILocationStatusCallback";

    /**
     * Binds the stub to the location status callback interface descriptor.
     */
    public LocationStatusCallbackStub() {
        super(DESCRIPTOR);
    }


    /**
     * Dispatches an incoming transaction
     *
     * @param code  transaction code
     * @param data  incoming data
     * @param reply reply parcel
     * @param flags transaction flags
     * @return whether the code was handled
     */
    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        // Code 1 reads a Status and then a Location, and this order must match the sender's. Any
        // other code returns false.
        switch (code) {
            case 1: {
                final Status status = ParcelHelper.readParcelable(data, Status.CREATOR);
                final Location location = ParcelHelper.readParcelable(data, Location.CREATOR);
                onStatusResult(status, location);
                return true;
            }
        }
        return false;
    }
}
