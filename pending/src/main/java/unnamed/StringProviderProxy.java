/*
 * Wraps an IBinder as a proxy for the remote IStringProvider interface, using its full descriptor
 * string.
 */
package unnamed;

import android.os.IBinder;

public final class StringProviderProxy extends RemoteInterfaceProxy implements StringProviderInterface {
    public StringProviderProxy(IBinder binder) {
        super(binder, "com.google.android.gms.measurement.api.internal.IStringProvider");
    }
}
