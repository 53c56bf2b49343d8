package unnamed;

/**
 * Base of callbacks such as ViewLayoutListener; it declares no members of its own.
 */
public interface BaseCallback {
}
