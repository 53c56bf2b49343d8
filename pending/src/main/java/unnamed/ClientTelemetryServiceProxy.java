/*
 * Sends a request to a remote telemetry binder service: sendTelemetry writes the request into a
 * parcel from the base class and transacts it with code 1.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;

public final class ClientTelemetryServiceProxy extends ServiceProxyBase {
    public ClientTelemetryServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.common.internal.service.IClientTelemetryService");
    }

    public final void sendTelemetry(ServiceRequest request) {
        Parcel p = obtainParcel();
        ParcelCodec.writeParcelable(p, request);
        transact(1, p);
    }
}
