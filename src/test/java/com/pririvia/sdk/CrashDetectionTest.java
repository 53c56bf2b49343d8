/*
 * Checks that crash detection delivers crashes to a registered listener and to the Backend after
 * Onboarding.signIn: one crash is simulated, one arrives by local broadcast, and two come from
 * driven impacts. The trip tests use Drive to leave a geofence and feed one fix and one
 * accelerometer sample per simulated second. endTripService ends that trip after each test, so the
 * SDK's long-lived singletons do not carry it into the next app. Confirmation results come back
 * through a callback, and waitFor polls for them.
 */
package com.pririvia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.pririvia.bestdriver.Backend;
import com.pririvia.bestdriver.LicensedTestApplication;
import com.pririvia.bestdriver.Onboarding;
import com.pririvia.sdk.model.Location;
import com.pririvia.sdk.model.crash.Confidence;
import com.pririvia.sdk.model.crash.ConfirmStatus;
import com.pririvia.sdk.model.crash.CrashDescriptor;
import com.pririvia.sdk.model.crash.State;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.BroadcastSender;

/** Crash detection on the running app, after sign-in against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LicensedTestApplication.class)
public class CrashDetectionTest {
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void simulatedCrashReachesTheListenerAndIsConfirmed() throws Exception {
        Onboarding.signIn(backend);
        Context context = RuntimeEnvironment.getApplication();
        List<CrashDescriptor> crashes = new ArrayList<>();
        CrashDetector detector = ValraZoSDK.getCrashDetector();
        detector.registerCrashStateListener(crashes::add, context);

        detector.simulateCrash(new Location(32.08, 34.78, 0.0, 10.0, System.currentTimeMillis()), State.DETECTED, Confidence.HIGH);
        // Four seconds of main-looper time let the detector deliver the simulated crash to the
        // listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, crashes.size());
        assertEquals(Confidence.HIGH, crashes.get(0).getConfidence());

        // The detector's local broadcast, as CrashReportManager sends it for a reported crash.
        BroadcastSender.getInstance(context).send(new Intent(CrashDetector.INTENT_ACTION_CRASH_DETECTED)
                .putExtra(CrashDetector.INTENT_EXTRA_CRASH_DESCRIPTOR, crashes.get(0)));
        shadowOf(Looper.getMainLooper()).idle();
        // The broadcast's descriptor reaches the same listener, so the list grows from one crash
        // to two.
        assertEquals(2, crashes.size());

        AtomicReference<ConfirmStatus> status = new AtomicReference<>();
        detector.confirmCrash(context, crashes.get(0).getCrashId(), true, CrashDetector.ConfirmedBy.DRIVER, status::set);
        Backend.waitFor("confirmation", () -> status.get() != null);
        // A simulated crash was never reported, so the stand-in does not know its id (404).
        assertEquals(ConfirmStatus.PERMANENT_ERROR, status.get());
        detector.unregisterCrashStateListener(context);
    }

    @Test
    public void hardBrakingImpactInATripIsDetectedReportedAndConfirmed() throws Exception {
        List<CrashDescriptor> crashes = startTrip();
        drive();
        // Speeds fall from 10 to 1 m/s, followed by six stopped fixes: a gradual stop with no
        // impact, so no crash report may be sent.
        for (double speed : new double[] {10, 7, 4, 1, 0, 0, 0, 0, 0, 0}) drive.fix(speed); // a normal stop
        assertEquals(0, backend.received("crash").size());
        drive();
        for (int i = 0; i < 50; i++) { // 50 Hz: 8 g for 100 ms, 1 g around it
            // Samples 10 to 14 read 8 g; with 20 ms of looper time after each sample, the 50
            // samples cover one second.
            drive.accel(0, i >= 10 && i < 15 ? 8 : 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // One fix at 3 m/s, then 39 stopped fixes, one per simulated second.
        for (int i = 0; i < 40; i++) drive.fix(i == 0 ? 3 : 0); // stopped past the decision window

        Backend.waitFor("crash report", () -> backend.received("crash").size() > 0);
        assertEquals(1, backend.received("crash").size());
        // The stand-in confirms after its second update (sync_interval_sec 30).
        Backend.waitFor("listener", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return !crashes.isEmpty();
        });
        String id = crashes.get(0).getCrashId();
        assertEquals(State.DETECTED, crashes.get(0).getState());
        // The Backend stores the crash's raw data under crashes/ followed by the crash id.
        assertNotNull("raw data PUT", backend.blob("crashes/" + id));

        AtomicReference<ConfirmStatus> status = new AtomicReference<>();
        ValraZoSDK.getCrashDetector().confirmCrash(drive.app, id, true, CrashDetector.ConfirmedBy.DRIVER, status::set);
        Backend.waitFor("confirmation", () -> status.get() != null);
        assertEquals(ConfirmStatus.OK, status.get());
    }

    @Test
    public void impactWithTheCarSlowingToAStopOverSecondsIsReported() throws Exception {
        startTrip();
        drive();
        for (int i = 0; i < 50; i++) { // the same impact
            drive.accel(0, i >= 10 && i < 15 ? 8 : 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        for (int i = 0; i < 40; i++) drive.fix(i == 0 ? 6 : i == 1 ? 3 : 0); // 13 mph, 7 mph, stopped 3 s after it
        Backend.waitFor("crash report", () -> backend.received("crash").size() > 0);
        assertEquals(1, backend.received("crash").size());
    }

    /**
     * Set only by startTrip, and null in tests that never drive; endTripService skips the cleanup
     * when it is null.
     */
    private Drive drive;

    @After
    public void endTripService() throws Exception {
        // Ends the trip service and waits for background writes, so the next test's app does not
        // meet this trip's state.
        if (drive != null) drive.end();
    }

    /** Signs in (crash detection on as shipped) with a listener, then starts a trip as a geofence exit does. */
    private List<CrashDescriptor> startTrip() throws Exception {
        drive = new Drive();
        Onboarding.signIn(backend);
        List<CrashDescriptor> crashes = new ArrayList<>();
        ValraZoSDK.getCrashDetector().registerCrashStateListener(crashes::add, drive.app);
        drive.leaveFence();
        return crashes;
    }

    /** 20 s at 30 mph, one fix a second. */
    private void drive() throws Exception {
        for (int i = 0; i < 20; i++) drive.fix(13.4);
    }

}
