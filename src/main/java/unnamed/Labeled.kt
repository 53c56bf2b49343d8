package unnamed

/**
 * Exposes a text label.
 */
public interface Labeled {
    /**
     * Implementations may back this with a field or compute it on each read.
     */
    public fun getLabel(): String
}
