package com.pririvia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pririvia.bestdriver.Backend;
import com.pririvia.bestdriver.LicensedTestApplication;
import com.pririvia.bestdriver.Onboarding;
import com.pririvia.core.driving.TripRecorderService;
import com.pririvia.sdk.model.TripData;
import com.pririvia.sdk.model.events.TripEventType;
import com.pririvia.sdk.simulation.SimulationController;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import unnamed.DrivingFileManager;
import unnamed.FileStorage;
import unnamed.ServiceLocator3;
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
        long started = System.currentTimeMillis();
        for (int i = 0; i < 179; i++) drive.fix(13.4); // 3 min at 30 mph: 1.50 miles
        drive.fix(13.4, 1.37f); // a hard brake: 30 mph to a stop within the next second (13.4 m/s² ≈ 1.37 g)
        for (int i = 0; i < 200; i++) drive.fix(0); // stopped past the trip-end timeout (timeout_def_sec 180)
        Backend.waitFor("trip end", () -> !ValraZoSDK.isInTrip() && !ValraZoSDK.getTripList().isEmpty());

        List<TripData> trips = ValraZoSDK.getTripList();
        assertEquals(1, trips.size());
        assertEquals(1.5, trips.get(0).getDistance(), 0.05);
        // The trip keeps the drive's own times: it starts with the drive and ends after its 3 min, by its last fix.
        assertEquals(started, trips.get(0).getStartTime(), 10_000);
        assertTrue(trips.get(0).getEndTime() >= started + 180_000 && trips.get(0).getEndTime() <= started + 380_000);
        assertEquals(1, trips.get(0).getEvents().size());
        assertEquals(TripEventType.EVENT_TYPE_BRAKING, trips.get(0).getEvents().get(0).getType());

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
        // At the trip's end the file goes to its pre-signed URL; the app sends it as it reads it
        // back (decrypted), so the stand-in holds the trip entry.
        String key = "uploads/drv-a1/" + written[0].getName();
        Backend.waitFor("trip upload " + key, () -> backend.blob(key) != null);
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(backend.blob(key)))) {
            assertEquals(written[0].getName().replace(".zip", ".txt"), zip.getNextEntry().getName());
        }
    }

    @Test
    public void pausingBackgroundActivityEndsTheRunningTrip() throws Exception {
        startTrip();
        for (int i = 0; i < 60; i++) drive.fix(13.4); // 1 min at 30 mph
        assertTrue(TripRecordingManager.getInstance().isRecordingTrip());
        SDKRuntimeConfigurator.getInstance().pauseBackgroundActivity();
        for (int i = 0; i < 5; i++) drive.fix(13.4);
        Backend.waitFor("trip end", () -> !TripRecordingManager.getInstance().isRecordingTrip());
    }

    @Test
    public void walkRecordsNoTrip() throws Exception {
        TripRecorderService service = startTrip();
        for (int i = 0; i < 300; i++) drive.fix(i == 150 ? 6 : 1.4); // 5 min at walking pace, one fix jumping to 6 m/s
        assertFalse(TripRecordingManager.getInstance().isRecordingTrip());
        assertTrue(ValraZoSDK.getTripList().isEmpty());
        // Detection ends at the geofence exit's time limit: no trip, and the trip service stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1100));
        assertFalse(ValraZoSDK.isInTrip());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void sameDriveReplayedThroughTheSimulationControllerGivesATrip() throws Exception {
        drive = new Drive();
        Onboarding.signIn(backend);
        long started = System.currentTimeMillis();
        List<android.location.Location> fixes = new ArrayList<>();
        for (int i = 0; i < 180; i++) fixes.add(drive.location(13.4));
        for (int i = 0; i < 20; i++) fixes.add(drive.location(0));
        assertTrue(ValraZoSDK.getSimulationController().startRecordingTrip(
                SimulationController.RecordingMode.FAST_FORWARD, fixes.toArray(new android.location.Location[0])));
        // The whole drive is handed over at once; the app stops the simulation, and the trip is kept.
        assertTrue(ValraZoSDK.getSimulationController().stopRecordingTrip());
        Backend.waitFor("simulated trip", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return !ValraZoSDK.isInTrip() && !ValraZoSDK.getTripList().isEmpty();
        });
        assertEquals(1.5, ValraZoSDK.getTripList().get(0).getDistance(), 0.05);
        // It keeps the times it ran, from the replay's start to its stop.
        TripData trip = ValraZoSDK.getTripList().get(0);
        assertTrue(trip.getStartTime() >= started && trip.getStartTime() <= trip.getEndTime() && trip.getEndTime() <= System.currentTimeMillis());
    }

    private Drive drive;

    @After
    public void endTripService() throws Exception {
        if (drive != null) drive.end();
    }

    /** Signs in, then starts a trip as a geofence exit does; returns the trip service. */
    private TripRecorderService startTrip() throws Exception {
        drive = new Drive();
        Onboarding.signIn(backend);
        return drive.leaveFence();
    }
}
