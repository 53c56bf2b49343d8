package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the call state changes of a CallMonitor into PhoneCallEvents: one per change, noted with
 * its state, lasting until the next change (the last one until now), with the audio outputs
 * connected at the change as accessories.
 */
public class CallEventReader {

    public ArrayList<PhoneCallEvent> readCallEvents(List<CallMonitor.StateChange> changes) {
        ArrayList<PhoneCallEvent> events = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (int i = 0; i < changes.size(); i++) {
            CallMonitor.StateChange change = changes.get(i);
            PhoneCallEvent event = new PhoneCallEvent(change.time);
            event.setNote(change.state);
            long end = i + 1 < changes.size() ? changes.get(i + 1).time : now;
            event.setDuration(Math.max(0L, end - change.time));
            for (int type : change.outputs) {
                event.addAccessory(type);
            }
            events.add(event);
        }
        return events;
    }
}
