package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import kotlin.Unit;

/** The delayed trip stop: a posted stop runs when due, and cancel drops it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StopTripSchedulerTest {

    @Test
    public void runsWhenDueAndCancelDropsPending() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        StopTripScheduler scheduler = new StopTripScheduler();
        scheduler.postDelayed(1000, () -> { runs.incrementAndGet(); return Unit.INSTANCE; });
        android.os.Looper looper = threadLooper(scheduler);
        shadowOf(looper).idleFor(Duration.ofMillis(999));
        assertEquals(0, runs.get());
        shadowOf(looper).idleFor(Duration.ofMillis(1));
        assertEquals(1, runs.get());

        scheduler.postDelayed(1000, () -> { runs.incrementAndGet(); return Unit.INSTANCE; });
        scheduler.cancel();
        assertEquals(1, runs.get());
    }

    private static android.os.Looper threadLooper(StopTripScheduler scheduler) throws Exception {
        java.lang.reflect.Field f = StopTripScheduler.class.getDeclaredField("handler");
        f.setAccessible(true);
        return ((android.os.Handler) f.get(scheduler)).getLooper();
    }
}
