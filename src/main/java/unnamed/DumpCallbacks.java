package unnamed;

import java.util.ArrayList;

/**
 * The high-frequency sensor dump as its sensor histories see it (DumpManager): each history
 * registers itself, and asks for a write run when its buffer is full (flush false) or when the
 * trip stops (flush true, the run closes and zips the file).
 */
public interface DumpCallbacks {

    /** Posts a write run of every registered history; flush also closes the file. */
    void start(boolean flush);

    /** Registers a history whose samples every write run writes. */
    void addEvent(SensorHistory data);

    /** Told when the write run in progress (or none) has finished. */
    interface Callback {
        void onDone();
    }

    /** Lists the recorded sensors for the file's "sensor_details". */
    interface ItemsSupplier {
        ArrayList<SensorSpec> getItems();
    }
}
