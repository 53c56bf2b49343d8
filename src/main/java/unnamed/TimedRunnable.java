/*
 * Holds a session tracker along with a timestamp and a duration. When run, it posts a TimedTask
 * wrapping this object to the owner's service scheduler.
 */
package unnamed;

public final class TimedRunnable implements java.lang.Runnable {
    public final SessionTracker owner;
    public final long timestamp;
    public final long duration;

    public TimedRunnable(SessionTracker owner, long timestamp, long duration) {
        this.owner = owner;
        this.timestamp = timestamp;
        this.duration = duration;
    }

    @Override
    public final void run() {
        this.owner.host.service.getScheduler().post(new TimedTask(this));
    }
}
