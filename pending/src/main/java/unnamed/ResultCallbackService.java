/*
 * Binder interface whose one call sends a ServiceRequest together with a ConnectionConfig.
 */
package unnamed;

import android.os.IInterface;

public interface ResultCallbackService extends IInterface {
    public abstract void sendRequest(ServiceRequest request, ConnectionConfig callback);
}
