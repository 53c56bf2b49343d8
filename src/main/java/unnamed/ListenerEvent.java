package unnamed;

/**
 * The event an EventListener3 receives; it declares no members of its own.
 */
public interface ListenerEvent {
}
