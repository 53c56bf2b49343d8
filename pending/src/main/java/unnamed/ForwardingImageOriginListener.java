/*
 * Fans each image-loaded event out to a list of listeners. Null entries are skipped, and an
 * exception from one listener is logged so the rest still run. Dispatch, add and remove all lock
 * this instance, so the list cannot change during a dispatch.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ForwardingImageOriginListener implements EventListener4 {
    public final List<EventListener4> listeners;

    public ForwardingImageOriginListener(EventListener4... internalListeners) {
        this.listeners = new ArrayList<>(internalListeners.length);
        Collections.addAll(this.listeners, internalListeners);
    }

    @Override
    public synchronized void onImageLoaded(String url, int responseCode, boolean loadedFromCache, String requestType) {
        // The size is read once, which stays valid because add and remove need the same lock.
        int size = this.listeners.size();
        for (int i = 0; i < size; i++) {
            EventListener4 listener = this.listeners.get(i);
            if (listener != null) {
                try {
                    listener.onImageLoaded(url, responseCode, loadedFromCache, requestType);
                } catch (Exception e) {
                    ImageLog.error("ForwardingImageOriginListener", "InternalListener exception in onImageLoaded", e);
                }
            }
        }
    }

    public synchronized void addListener(EventListener4 listener) {
        this.listeners.add(listener);
    }

    public synchronized void removeListener(EventListener4 listener) {
        this.listeners.remove(listener);
    }
}
