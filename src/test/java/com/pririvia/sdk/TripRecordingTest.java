package com.pririvia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
import com.pririvia.core.driving.TripRecorderService;
import com.pririvia.sdk.model.TripData;
import com.pririvia.sdk.simulation.SimulationController;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import unnamed.DrivingFileManager;
import unnamed.FileStorage;
import unnamed.GeoEventFilter;
import unnamed.ServiceLocator3;
import unnamed.TripController;
import unnamed.TripRecordingManager;

/** Trip detection and recording on the running app, after sign-in against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LicensedTestApplication.class)
public class TripRecordingTest {
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void driveFromAGeofenceExitIsRecordedWrittenAndListed() throws Exception {
        startTrip();
        for (int i = 0; i < 180; i++) fix(13.4); // 3 min at 30 mph: 1.50 miles
        for (int i = 0; i < 200; i++) fix(0); // stopped past the trip-end timeout (timeout_def_sec 180)
        Backend.waitFor("trip end", () -> !ValraZoSDK.isInTrip() && !ValraZoSDK.getTripList().isEmpty());

        List<TripData> trips = ValraZoSDK.getTripList();
        assertEquals(1, trips.size());
        assertEquals(1.5, trips.get(0).getDistance(), 0.05);

        // The trip file is encrypted: no zip entry in the raw bytes, the trip JSON once decrypted.
        DrivingFileManager files = ServiceLocator3.tripFileManager;
        File[] written = new File(files.resolveAbsolutePath(FileStorage.StorageFolder.ZIP_CONTENT, ""))
                .listFiles((dir, name) -> name.startsWith("DRV_TRIP_INFO_t_"));
        assertEquals(1, written.length);
        try (ZipInputStream raw = new ZipInputStream(new FileInputStream(written[0]))) {
            assertNull(raw.getNextEntry());
        }
        try (ZipInputStream zip = new ZipInputStream(files.openZipInput(written[0].getName()))) {
            assertEquals(written[0].getName().replace(".zip", ".txt"), zip.getNextEntry().getName());
        }
    }

    @Test
    public void walkRecordsNoTrip() throws Exception {
        startTrip();
        for (int i = 0; i < 300; i++) fix(1.4); // 5 min at walking pace
        assertFalse(TripRecordingManager.getInstance().isRecordingTrip());
        assertTrue(ValraZoSDK.getTripList().isEmpty());
    }

    @Test
    public void sameDriveReplayedThroughTheSimulationControllerGivesATrip() throws Exception {
        Onboarding.signIn(backend);
        List<android.location.Location> drive = new ArrayList<>();
        for (int i = 0; i < 180; i++) drive.add(location(13.4));
        for (int i = 0; i < 20; i++) drive.add(location(0));
        assertTrue(ValraZoSDK.getSimulationController().startRecordingTrip(
                SimulationController.RecordingMode.FAST_FORWARD, drive.toArray(new android.location.Location[0])));
        Backend.waitFor("simulated trip", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return !ValraZoSDK.isInTrip() && !ValraZoSDK.getTripList().isEmpty();
        });
        assertEquals(1.5, ValraZoSDK.getTripList().get(0).getDistance(), 0.05);
    }

    private Application app;
    private SensorManager sensors;
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private ServiceController<TripRecorderService> tripService;
    private TripRecorderService trip;
    private long wallOffset;
    private double latitude = 32.08;

    /** The SDK's singletons outlive a test's app: end this test's trip service and forget its exit. */
    @After
    public void endTripService() throws Exception {
        if (tripService != null) tripService.destroy();
        forgetLastExit();
    }

    private static void forgetLastExit() throws Exception {
        Field lastExit = GeoEventFilter.class.getDeclaredField("lastHandled");
        lastExit.setAccessible(true);
        lastExit.set(GeoEventFilter.instance, 0L);
    }

    /** Signs in, then starts a trip as a geofence exit does. */
    private void startTrip() throws Exception {
        app = RuntimeEnvironment.getApplication();
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(accelerometer);
        Onboarding.signIn(backend);
        forgetLastExit();
        app.sendBroadcast(new Intent("com.drvway.RECEIVE_GEOFENCE_TRANSITION").setPackage(app.getPackageName())
                .putExtra("com.google.android.location.intent.extra.transition", 2));
        shadowOf(Looper.getMainLooper()).idle();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (service.getComponent().getClassName().equals(TripRecorderService.class.getName())) {
                tripService = Robolectric.buildService(TripRecorderService.class, service).create().startCommand(0, 1);
                trip = tripService.get();
            }
        }
        // Robolectric moves SystemClock but not the wall clock; the app times sensor samples by the
        // wall clock at the first sample plus elapsed time, so the fixes take the same base.
        wallOffset = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        accel(1);
    }

    /** A fused fix at speed (m/s) with an accelerometer sample, as Play services and the device give them; then 1 s passes. */
    private void fix(double speed) throws Exception {
        Object provider = field(((TripController) field(trip, "recorderExecutor")).getLocationProvider(), "provider");
        ((LocationCallback) field(provider, "callback")).onLocationResult(LocationResult.create(List.of(location(speed))));
        accel(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The next fix of a drive north at speed (m/s), one second after the last. */
    private android.location.Location location(double speed) {
        android.location.Location location = new android.location.Location("fused");
        latitude += speed / 111_000.0;
        location.setLatitude(latitude);
        location.setLongitude(34.78);
        location.setSpeed((float) speed);
        location.setAccuracy(5);
        location.setTime(wallOffset + SystemClock.elapsedRealtime());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private void accel(float g) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).setValues(new float[] {0, 0, g * 9.81f}).build());
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
