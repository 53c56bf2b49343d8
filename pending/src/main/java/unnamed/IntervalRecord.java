/*
 * Records the time spans during which a name appears in a list of active names, and writes them
 * out as JSON. updateState is called with the current names and a time point. It opens an interval
 * when the name appears, calls stop on it with each new time point while the name stays, and
 * stores it once the name is gone. stop closes any open interval. Intervals that report isEmpty
 * are dropped. Only name and intervals are serialized, because running and currentInterval are
 * transient.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonWriter;

import java.util.LinkedList;
import java.util.List;

public class IntervalRecord {
    @SerializedName("name")
    private final String name;
    @SerializedName("intervals")
    private final LinkedList<Interval> intervals;
    public transient boolean running;
    public transient Interval currentInterval;

    public IntervalRecord(String name) {
        this.name = name;
        intervals = new LinkedList<>();
    }

    public synchronized void writeJson(JsonWriter writer) {
        writer.n();
        writer.j0("name").M0(name);
        writer.j0("intervals");
        writer.h();
        for (Interval interval : intervals) {
            interval.writeJson(writer);
        }
        writer.s();
        writer.y();
    }

    public synchronized void stop(long timestamp) {
        if (running) {
            currentInterval.stop(timestamp);
            if (!currentInterval.isEmpty()) {
                intervals.add(currentInterval);
            }
            running = false;
            currentInterval = null;
        }
    }

    public synchronized void updateState(List<String> activeNames, long currentTimePoint) {
        if (!running) {
            if (activeNames.contains(name)) {
                running = true;
                currentInterval = new Interval(System.currentTimeMillis(), currentTimePoint);
            }
        } else if (!activeNames.contains(name)) {
            running = false;
            if (!currentInterval.isEmpty()) {
                intervals.add(currentInterval);
            }
            currentInterval = null;
        } else {
            // Each call while the name is still active calls stop on the open interval with the
            // latest time point.
            currentInterval.stop(currentTimePoint);
        }
    }

   public String getName() { return name;}
}
