package unnamed;

/**
 * A disposable is a resource holder that can be disposed.
 */
public interface Disposable2 {
    /**
     * Dispose the resource.
     */
    void dispose();

    /**
     * @return true if this resource has been disposed
     */
    boolean isDisposed();
}
