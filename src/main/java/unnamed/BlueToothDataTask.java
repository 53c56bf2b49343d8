/*
 * Keeps Bluetooth device events in a queue stored as one JSON list, and uploads the queue as a
 * work task. queueEvent, loadQueue and removeSent each read the whole list and rewrite it. They
 * are synchronized on the class, so these read-modify-write steps do not interleave. run sends a
 * snapshot of the queue; on code 200 it drops that many events from the head and saves the reply's
 * device lists, and any other code asks for a retry.
 */
package unnamed;

import android.content.Context;

import androidx.work.Data;

import com.google.gson.reflect.TypeToken;
import com.valrazo.infrastructure.workers.WorkerOutcomeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Uploads the queued Bluetooth connection events (gzip POST client/bt/events). The reply carries
 * the server's car/non-car device lists, stored under "pref_bt_dev_list" for car detection.
 */
public class BlueToothDataTask implements WorkTask {

    public static final String QUEUE_KEY = "bt_ev_upl_q";
    public static final String DEVICE_LIST_KEY = "pref_bt_dev_list";

    /** Adds one event to the upload queue (called on every connect and disconnect). */
    public static synchronized void queueEvent(TripDevicesEvent event) {
        List<TripDevicesEvent> queue = loadQueue();
        queue.add(event);
        ServiceLocator3.storageManager.putString(QUEUE_KEY, ServiceLocator3.gson.toJson(queue), false);
    }

    static synchronized List<TripDevicesEvent> loadQueue() {
        String raw = ServiceLocator3.storageManager.getString(QUEUE_KEY, null);
        if (raw == null || raw.isEmpty()) {
            return new ArrayList<>();
        }
        // A stored JSON null parses to null, which falls back to an empty list.
        List<TripDevicesEvent> list = ServiceLocator3.gson.fromJson(raw, new TypeToken<ArrayList<TripDevicesEvent>>() {
        }.getType());
        return list != null ? list : new ArrayList<>();
    }

    static synchronized void removeSent(int count) {
        List<TripDevicesEvent> queue = loadQueue();
        // Removal goes by count, not by content, so events queued during the upload are appended
        // after the sent ones and survive. Example: the queue grows from 3 to 5 during the upload,
        // removeSent(3) runs, and the last 2 remain. The min guards against a count larger than
        // the queue.
        List<TripDevicesEvent> rest = new ArrayList<>(queue.subList(Math.min(count, queue.size()), queue.size()));
        ServiceLocator3.storageManager.putString(QUEUE_KEY, ServiceLocator3.gson.toJson(rest), false);
    }

    @Override
    public void run(Context context, Data inputData, final WorkerOutcomeListener listener) {
        final List<TripDevicesEvent> events = loadQueue();
        // An empty queue reports success without any network request.
        if (events.isEmpty()) {
            listener.onOutcome(WorkerOutcomeListener.Outcome.SUCCESS);
            return;
        }
        BluetoothEventsApi api = new BluetoothEventsApi(ServiceLocator3.networkManager.createRequest(CompressionType.GZIP));
        api.sendEvents(events, (code, response) -> {
            if (code == 200) {
                removeSent(events.size());
                // The saved device lists are replaced only when the reply carries data; otherwise
                // the previous lists stay.
                if (response != null && response.getData() != null) {
                    ServiceLocator3.storageManager.putString(DEVICE_LIST_KEY,
                            ServiceLocator3.gson.toJson(response.getData()), false);
                }
                listener.onOutcome(WorkerOutcomeListener.Outcome.SUCCESS);
            } else {
                // The queue is left untouched, so a retry resends the same events plus any added
                // since.
                listener.onOutcome(WorkerOutcomeListener.Outcome.RETRY);
            }
        });
    }

    @Override
    public void stop() {
    }
}
