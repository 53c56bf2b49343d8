package com.pririvia.sdk;

import static org.junit.Assert.assertEquals;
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, crashes.size());
        assertEquals(Confidence.HIGH, crashes.get(0).getConfidence());

        // The detector's local broadcast, as CrashReportManager sends it for a reported crash.
        BroadcastSender.getInstance(context).send(new Intent(CrashDetector.INTENT_ACTION_CRASH_DETECTED)
                .putExtra(CrashDetector.INTENT_EXTRA_CRASH_DESCRIPTOR, crashes.get(0)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, crashes.size());

        AtomicReference<ConfirmStatus> status = new AtomicReference<>();
        detector.confirmCrash(context, crashes.get(0).getCrashId(), true, CrashDetector.ConfirmedBy.DRIVER, status::set);
        Backend.waitFor("confirmation", () -> status.get() != null);
        // A simulated crash was never reported, so the stand-in does not know its id (404).
        assertEquals(ConfirmStatus.PERMANENT_ERROR, status.get());
        detector.unregisterCrashStateListener(context);
    }
}
