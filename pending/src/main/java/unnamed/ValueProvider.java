package unnamed;

/**
 * Provides a {@link Value}.
 */
public interface ValueProvider {
    /** Returns the Value represented by this ValueProvider. */
    Value get();
}
