package unnamed;

/**
 * Declares no members, so every PushCallbacks method keeps its interface default.
 */
public final class NullPushCallbacks implements PushCallbacks {
}
