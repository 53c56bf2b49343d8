package unnamed;

/**
 * A listener registered with a ValueListenerService; it declares no members of its own.
 */
public interface ValueListener {
}
