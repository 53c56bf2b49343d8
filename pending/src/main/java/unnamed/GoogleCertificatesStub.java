/*
 * Base for the binder-side certificates interface; asInterface turns an IBinder into that
 * interface, giving back the local object when one is registered in this process and otherwise
 * wrapping the binder in a proxy.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public abstract class GoogleCertificatesStub extends BinderStubBase implements GoogleCertificatesApi {

    public static GoogleCertificatesApi asInterface(IBinder binder) {
        if (binder == null) return null;
        // Standard Binder lookup by descriptor, which finds the object only when the binder lives
        // in this process.
        IInterface iface = binder.queryLocalInterface("com.google.android.gms.common.internal.IGoogleCertificatesApi");
        if (iface instanceof GoogleCertificatesApi) return (GoogleCertificatesApi) iface;
        return new GoogleCertificatesProxy(binder);
    }

    protected GoogleCertificatesStub() {
        super(null);
    }
}
