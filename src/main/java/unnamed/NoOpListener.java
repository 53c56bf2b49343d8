/*
 * Implements ListenerContract and adds no members of its own.
 */
package unnamed;

public final class NoOpListener implements ListenerContract {
}
