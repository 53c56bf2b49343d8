package unnamed;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The Rx schedulers the app's streams run on, named by purpose.
 */
public final class SchedulerProvider {

    private SchedulerProvider() {
    }

    /** Blocking work: storage and network. */
    public static Scheduler io() {
        return Schedulers.io();
    }

    public static Scheduler getIoScheduler() {
        return Schedulers.io();
    }

    /** Background work that is not the UI; the splash loads its data here. */
    public static Scheduler scheduler() {
        return Schedulers.io();
    }

    /** CPU-bound work. */
    public static Scheduler background() {
        return Schedulers.computation();
    }

    public static Scheduler mainThread() {
        return AndroidSchedulers.mainThread();
    }
}
