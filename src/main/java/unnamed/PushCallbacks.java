package unnamed;

/**
 * Callbacks for push messages; NullPushCallbacks implements it. No member is named in the tree.
 */
public interface PushCallbacks {
}
