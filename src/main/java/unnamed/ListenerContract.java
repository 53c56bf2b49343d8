package unnamed;

/**
 * The contract NoOpListener implements; it declares no members of its own.
 */
public interface ListenerContract {
}
