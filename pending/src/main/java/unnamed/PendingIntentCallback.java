/*
 * Treats its first argument as a service client and its second as a completion callback, registers
 * the held PendingIntent on the client, then reports success with a null result. Arguments of
 * other types fail at the casts with ClassCastException.
 */
package unnamed;

import android.app.PendingIntent;

public final class PendingIntentCallback implements BiConsumerCallback {
    
    public final PendingIntent pendingIntent;
    
    @Override
    public final void accept(Object apiContext, Object apiCallback) {
        PendingIntent intent = pendingIntent;
        ServiceClient client = (ServiceClient) apiContext;
        CompletionCallback callback = (CompletionCallback) apiCallback;
        // Registration comes first, so if it throws, success is never reported.
        client.addPendingIntent(intent);
        
        callback.onSuccess(null);
    }
    
    public PendingIntentCallback(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }
}
