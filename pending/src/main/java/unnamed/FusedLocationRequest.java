/*
 * Parcelable that carries a version, a ph4 request and two optional binder-backed interfaces. The
 * constructor turns the raw IBinders into interface objects, and writeToParcel turns them back
 * into binders under field ids 1 to 4, in the same order as the constructor's arguments; CREATOR
 * is a po4.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

public final class FusedLocationRequest extends x {
    public static final Parcelable.Creator<FusedLocationRequest> CREATOR = new po4();
    public final int version;
    public final ph4 request;
    public final gx3 callback;
    public final v14 sessionClient;

    public FusedLocationRequest(int version, ph4 request, IBinder iBinder, IBinder iBinder2) {
        this.version = version;
        this.request = request;
        gx3 callbackInterface = null;
        if (iBinder == null) {
            this.sessionClient = null;
        } else {
            this.sessionClient = r14.q(iBinder);
        }
        // A binder in this process yields its local gx3 directly, and a remote one is wrapped in a
        // ww3. A null binder leaves callback null.
        if (iBinder2 != null) {
            IInterface queryLocalInterface = iBinder2.queryLocalInterface("com.google.android.gms.location.internal.IFusedLocationProviderCallback");
            callbackInterface = queryLocalInterface instanceof gx3 ? (gx3) queryLocalInterface : new ww3(iBinder2);
        }
        this.callback = callbackInterface;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        int a = ej2.a(parcel);
        ej2.l(parcel, 1, this.version);
        ej2.q(parcel, 2, this.request, i, false);
        v14 client = this.sessionClient;
        IBinder iBinder = null;
        // Absent interfaces are written as null binders, so they come back null after a round
        // trip.
        ej2.k(parcel, 3, client == null ? null : client.asBinder(), false);
        gx3 callbackInterface = this.callback;
        if (callbackInterface != null) {
            iBinder = callbackInterface.asBinder();
        }
        ej2.k(parcel, 4, iBinder, false);
        ej2.b(parcel, a);
    }
}
