package com.pririvia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import com.pririvia.bestdriver.Backend;
import com.pririvia.bestdriver.LicensedTestApplication;
import com.pririvia.bestdriver.Onboarding;
import com.pririvia.sdk.model.Location;
import com.pririvia.sdk.model.crash.Confidence;
import com.pririvia.sdk.model.crash.ConfirmStatus;
import com.pririvia.sdk.model.crash.CrashDescriptor;
import com.pririvia.sdk.model.crash.State;
import com.pririvia.core.driving.TripRecorderService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.BroadcastSender;
import unnamed.TripController;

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

    @Test
    public void hardBrakingImpactInATripIsDetectedReportedAndConfirmed() throws Exception {
        List<CrashDescriptor> crashes = startTrip();
        drive();
        for (double speed : new double[] {10, 7, 4, 1, 0, 0, 0, 0, 0, 0}) fix(speed); // a normal stop
        assertEquals(0, received("crash"));
        drive();
        for (int i = 0; i < 50; i++) { // 50 Hz: 8 g for 100 ms, 1 g around it
            accel(i >= 10 && i < 15 ? 8 : 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        for (int i = 0; i < 40; i++) fix(i == 0 ? 3 : 0); // stopped past the decision window

        Backend.waitFor("crash report", () -> received("crash") > 0);
        assertEquals(1, received("crash"));
        // The stand-in confirms after its second update (sync_interval_sec 30).
        Backend.waitFor("listener", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return !crashes.isEmpty();
        });
        String id = crashes.get(0).getCrashId();
        assertEquals(State.DETECTED, crashes.get(0).getState());
        assertNotNull("raw data PUT", backend.call("blob", "crashes/" + id));

        AtomicReference<ConfirmStatus> status = new AtomicReference<>();
        ValraZoSDK.getCrashDetector().confirmCrash(app, id, true, CrashDetector.ConfirmedBy.DRIVER, status::set);
        Backend.waitFor("confirmation", () -> status.get() != null);
        assertEquals(ConfirmStatus.OK, status.get());
    }

    private Application app;
    private SensorManager sensors;
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private TripRecorderService trip;
    private long wallOffset;
    private double latitude = 32.08;

    /** Signs in with crash detection on and a listener, then starts a trip as a geofence exit does. */
    private List<CrashDescriptor> startTrip() throws Exception {
        app = RuntimeEnvironment.getApplication();
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(accelerometer);
        Onboarding.signIn(backend);
        ValraZoSDK.getConfigurator().enableCrashDetection();
        List<CrashDescriptor> crashes = new ArrayList<>();
        ValraZoSDK.getCrashDetector().registerCrashStateListener(crashes::add, app);
        app.sendBroadcast(new Intent("com.drvway.RECEIVE_GEOFENCE_TRANSITION").setPackage(app.getPackageName())
                .putExtra("com.google.android.location.intent.extra.transition", 2));
        shadowOf(Looper.getMainLooper()).idle();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (service.getComponent().getClassName().equals(TripRecorderService.class.getName())) {
                trip = Robolectric.buildService(TripRecorderService.class, service).create().startCommand(0, 1).get();
            }
        }
        // Robolectric moves SystemClock but not the wall clock; the app times sensor samples by the
        // wall clock at the first sample plus elapsed time, so the fixes take the same base.
        wallOffset = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        accel(1);
        return crashes;
    }

    /** 20 s at 30 mph, one fix a second. */
    private void drive() throws Exception {
        for (int i = 0; i < 20; i++) fix(13.4);
    }

    /** A fused fix at speed (m/s), handed to the trip's location callback as Play services does; then 1 s passes. */
    private void fix(double speed) throws Exception {
        Object provider = field(((TripController) field(trip, "recorderExecutor")).getLocationProvider(), "provider");
        android.location.Location location = new android.location.Location("fused");
        latitude += speed / 111_000.0;
        location.setLatitude(latitude);
        location.setLongitude(34.78);
        location.setSpeed((float) speed);
        location.setAccuracy(5);
        location.setTime(wallOffset + SystemClock.elapsedRealtime());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        ((LocationCallback) field(provider, "callback")).onLocationResult(LocationResult.create(List.of(location)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void accel(float g) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).setValues(new float[] {0, 0, g * 9.81f}).build());
    }

    private int received(String kind) {
        try {
            return ((List<?>) backend.call("received", kind)).size();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
