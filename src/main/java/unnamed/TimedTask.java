package unnamed;

/**
 * Records the session a TimedRunnable carries (its start and duration) with the tracker that
 * posted it.
 */
public final class TimedTask implements Runnable {
    private final TimedRunnable source;

    public TimedTask(TimedRunnable source) {
        this.source = source;
    }

    @Override
    public void run() {
        source.owner.record(source.timestamp, source.duration);
    }
}
