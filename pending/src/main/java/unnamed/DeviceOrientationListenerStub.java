package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

/**
 * Base stub implementation for com.google.android.gms.location.IDeviceOrientationListener
 */
public class DeviceOrientationListenerStub extends BinderBase implements DeviceOrientationCallback {
    protected DeviceOrientationListenerStub() {
        super(null);
    }

    /**
     * Cast an IBinder object into a DeviceOrientationCallback interface to be
     * used remotely.
     * @param obj The binder to convert.
     * @return Returns the local DeviceOrientationCallback if there is one, otherwise
     * constructs a wrapper object that interfaces with the binder.
     */
    public static DeviceOrientationCallback asInterface(IBinder obj) {
        // Within the same process the local object is returned. Otherwise a proxy wraps the
        // binder. The descriptor must match the remote side exactly.
        IInterface ii = obj.queryLocalInterface("com.google.android.gms.location.IDeviceOrientationListener");
        if (ii instanceof DeviceOrientationCallback) {
            return ((DeviceOrientationCallback)ii);
        }
        return new DeviceOrientationCallbackProxy(obj);
    }

    @Override
    public final boolean sendRemoteRequest(int transactionCode, Parcel codeIn, Parcel dataOut, int flags) {
        throw null;
    }
}
