package unnamed;

/**
 * The gesture a TouchInterceptor is set to and reports; it declares no members of its own.
 */
public interface Gesture {
}
