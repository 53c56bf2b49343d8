/*
 * Listener that wraps each incoming FlightEvent in a WrappedEvent and emits it to the sink given
 * at construction.
 */
package unnamed;

public final class EventForwarder extends BaseListener {
    public final EventSink3 delegate;

    public EventForwarder(ScriptParent scriptParent, EventSink3 sink) {
        this.delegate = sink;
    }

    @Override
    public final void handleEvent(FlightEvent event) {
        delegate.emit(new WrappedEvent(event));
    }
}
