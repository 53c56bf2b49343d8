/*
 * Base class for a broadcast-driven state source: a receiver is registered with the application
 * context only while it is needed. It stays registered while keepRegistered is set or the listener
 * set is non-empty, and updateRegistration brings the registration in line after either of these
 * changes. Subclasses implement onReceive, and notifyListeners sends a state to every current
 * listener.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashSet;
import java.util.Set;

public abstract class BroadcastStateListener<StateT> {

    public final StateProvider source;
    public final IntentFilter filter;
    public final Context context;
    public final Set<StateListener<StateT>> listeners = new HashSet<>();

    public RegistrationReceiver receiver = null;
    public volatile boolean keepRegistered = false;

    public BroadcastStateListener(StateProvider src, IntentFilter filter, Context context) {
        this.source = src;
        this.filter = filter;
        this.context = ContextHelper.getApplicationContext(context);
    }

    public abstract void onReceive(Context context, Intent intent);

    public final synchronized void notifyListeners(StateT state) {
        // Iterating over a copy lets a listener add or remove listeners during its callback
        // without a ConcurrentModificationException.
        final Set<StateListener<StateT>> copy = new HashSet<>(listeners);
        for (StateListener<StateT> listener : copy) {
            listener.onStateChanged(state);
        }
    }

    public final synchronized void setKeepRegistered(boolean b) {
        keepRegistered = b;
        updateRegistration();
    }

    public final synchronized boolean isRegistered() {
        return receiver != null;
    }

    /**
     * Safe to call again with nothing changed: it registers only when a receiver is needed and
     * absent, and unregisters only when one exists and is no longer needed.
     */
    public final void updateRegistration() {
        if (keepRegistered || !listeners.isEmpty()) {
            if (receiver == null) {
                receiver = new RegistrationReceiver(this);
                context.registerReceiver(receiver, filter);
            }
        }
        if (!keepRegistered && listeners.isEmpty()) {
            if (receiver != null) {
                context.unregisterReceiver(receiver);
                receiver = null;
            }
        }
    }
}
