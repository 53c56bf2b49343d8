package unnamed;

/**
 * Records one throwable as suppressed by another; ThrowableSuppressor does it with
 * Throwable.addSuppressed.
 */
public abstract class Suppressor {
    public abstract void addSuppressed(Throwable throwable, Throwable suppress);
}
