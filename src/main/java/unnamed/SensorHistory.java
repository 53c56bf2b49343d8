/*
 * Collects timestamped sample bins for one named sensor into a bounded buffer and writes them as a
 * named JSON entry. It registers itself with the manager on construction. It calls start(false)
 * when the buffer fills and start(true) on requestFlush.
 */
package unnamed;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class SensorHistory {
    public final String name;
    public final SampleBuffer2 buffer;
    public final DumpCallbacks manager;

    public SensorHistory(String name, String id, DumpCallbacks mgr, int binCount, int maxSamples) {
    if (mgr == null) throw new IllegalArgumentException("null manager");
        this.name = name;
        this.manager = mgr;
        // Registration happens before buffer is assigned, so addEvent() must not touch the buffer.
        this.manager.addEvent(this);

        // Capacity is binCount times maxSamples; for example, 3 bins and 100 samples give 300.
        buffer = new SampleBuffer2(binCount * maxSamples, binCount, id);
    }

    public void writeTo(JsonWriter wr) throws IOException {
        // A buffer holding one sample or none writes nothing, not even the name.
        if (buffer.size() > 1) {
            wr.name(name);
            buffer.writeTo(wr);
        }
    }

    public void addSample(float[] bins, long timestamp, long timeReceived) {
        buffer.add(new Sample<>(bins, timestamp, timeReceived));
        if (buffer.isFull()) {
            if (this.manager != null) this.manager.start(false);
        }
    }

    public void requestFlush() {
        // let the manager flush for us
        if (this.manager != null) this.manager.start(true);
    }

}
