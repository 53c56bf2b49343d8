package unnamed;

/**
 *
 * Holder for the active {@link Tracer}. When no tracer is set, runnables are returned unchanged
 * and the other calls do nothing or return null.
 *
 */
public final class TraceHolder {

    /**
     * Hooks for tracing sections, errors and runnables.
     */
    public abstract static interface Tracer {
        Object           beginSection(String label);
        Object           attachName(Object label, String enclosingTransactionName);
        void             endSectionOf(Object label);
        void             reportError(Object label, Throwable t);
        Runnable         wrapRunnable(Runnable runnable, String label);
        boolean          isTracing();

    }

    /**
     * Volatile, so each method reads it once into a local and uses that copy for both check and
     * call.
     */
    public static volatile Tracer tracer = null;


    public static Runnable wrapRunnable(Runnable runnable, String label) {
        Tracer current = tracer;
        // convenience, just return the runnable if we are not running traces
        if (current == null || runnable == null) return runnable;
        // else:
        if (label == null) label = "";
        return current.wrapRunnable(runnable, label);
    }

    public static boolean isTracing() {
        Tracer current = tracer;
        if (current == null) return false;
        else return current.isTracing();
    }

    public static void reportError(Object label, Throwable t) {
        Tracer current = tracer;
        // Errors with a null label are dropped silently.
        if (current == null || label == null) {return;}
        current.reportError(label, t);
    }

    public static Object beginSection(String label) {
        Tracer current = tracer;
        // Returns null without a tracer. endSection ignores null, so begin/end pairs need no
        // checks by callers.
        if (current == null || label == null) return null;
        return current.beginSection(label);
    }

    public static Object attachName(Object label, String parentName) {
        Tracer current = tracer;
        if (current == null || label == null) return null;
        return current.attachName(label, parentName);
    }

    public static void endSection(Object handle) {
        Tracer current = tracer;
        if (current == null || handle == null) return;
        current.endSectionOf(handle);
    }

}
