package unnamed;

import java.util.concurrent.TimeUnit;

/**
 * Utility class with methods to support the platform.
 */
public final class Exceptions {
    /** The pre-created throwable. Its stack trace should be ignored. */
    public static final Throwable NO_FURTHER_EXCEPTIONS = new NoFurtherExceptions();

    /**
     * @param timeout the timeout value
     * @param unit the unit of measure
     * @return a description of a timed out operation
     */
    public static String timeoutMessage(long timeout, TimeUnit unit) {
        return "The source did not signal an event for "
                + timeout + " " + unit.toString().toLowerCase() + " and has been terminated.";
    }

    /**
     * Propagates a Throwable by rethrowing Errors, returning
     * RuntimeExceptions as they are and wrapping others into a RuntimeException.
     * @param throwable the throwable to propagate
     * @return the propagatable RuntimeException
     */
    public static RuntimeException propagate(Throwable throwable) {
        if (throwable instanceof Error) {
            throw (Error) throwable;
        }
        if (throwable instanceof RuntimeException) {
            return (RuntimeException) throwable;
        }
        return new RuntimeException(throwable);
    }

    /**
     * Special indicator throwable to signal the lack of any more Throwables to emit.
     */
    @SuppressWarnings("serial")
    public static final class NoFurtherExceptions extends Throwable {
        public NoFurtherExceptions() {
            super("No further exceptions");
        }

        // Skips recording the stack trace.
        @Override
        public Throwable fillInStackTrace() {
            return this;
        }
    }
}
