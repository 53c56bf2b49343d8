package com.pririvia.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.pririvia.bestdriver.Backend;
import com.pririvia.core.driving.TripRecorderService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import unnamed.BackgroundExecutor;
import unnamed.GeoEventFilter;
import unnamed.TripController;

/**
 * Test helper: a drive as Play services and the device's sensors give it to the running app. A
 * geofence exit starts trip detection; then one fused fix and one accelerometer sample a second.
 */
public final class Drive {
    final Application app = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private ServiceController<TripRecorderService> tripService;
    private long wallOffset;
    double latitude = 32.08;

    public Drive() {
        shadowOf(sensors).addSensor(accelerometer);
    }

    /** Play services reports leaving a fence; the trip service the app asks for is started. */
    public TripRecorderService leaveFence() throws Exception {
        forgetLastExit();
        app.sendBroadcast(new Intent("com.drvway.RECEIVE_GEOFENCE_TRANSITION").setPackage(app.getPackageName())
                .putExtra("com.google.android.location.intent.extra.transition", 2));
        shadowOf(Looper.getMainLooper()).idle();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (service.getComponent().getClassName().equals(TripRecorderService.class.getName())) {
                tripService = Robolectric.buildService(TripRecorderService.class, service).create().startCommand(0, 1);
            }
        }
        // Robolectric moves SystemClock but not the wall clock; the app times sensor samples by the
        // wall clock at the first sample plus elapsed time, so the fixes take the same base.
        wallOffset = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        accel(0, 1);
        return tripService == null ? null : tripService.get();
    }

    /**
     * The SDK's singletons outlive a test's app: ends this drive's trip service and forgets its exit.
     * A trip file still being written in the background would meet the next test's app while it is
     * created, so that work is let finish first.
     */
    public void end() throws Exception {
        if (tripService != null) tripService.destroy();
        forgetLastExit();
        ThreadPoolExecutor background = (ThreadPoolExecutor) field(BackgroundExecutor.getInstance(), "executor");
        Backend.waitFor("background work", () -> background.getActiveCount() == 0);
    }

    private static void forgetLastExit() throws Exception {
        Field lastExit = GeoEventFilter.class.getDeclaredField("lastHandled");
        lastExit.setAccessible(true);
        lastExit.set(GeoEventFilter.instance, 0L);
    }

    /** A fix at speed (m/s) with a resting accelerometer sample; then 1 s passes. */
    public void fix(double speed) throws Exception {
        fix(speed, 0);
    }

    /** The same, with the accelerometer sample also reading a braking deceleration (g) along the phone. */
    public void fix(double speed, float braking) throws Exception {
        Object provider = field(((TripController) field(tripService.get(), "recorderExecutor")).getLocationProvider(), "provider");
        ((LocationCallback) field(provider, "callback")).onLocationResult(LocationResult.create(List.of(location(speed))));
        accel(braking, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The next fix of a drive north at speed (m/s), one second after the last. */
    Location location(double speed) {
        Location location = new Location("fused");
        latitude += speed / 111_000.0;
        location.setLatitude(latitude);
        location.setLongitude(34.78);
        location.setSpeed((float) speed);
        location.setAccuracy(5);
        location.setTime(wallOffset + SystemClock.elapsedRealtime());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** An accelerometer sample: braking (g) along the phone, g across it. */
    void accel(float braking, float g) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).setValues(new float[] {0, braking * 9.81f, g * 9.81f}).build());
    }

    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
