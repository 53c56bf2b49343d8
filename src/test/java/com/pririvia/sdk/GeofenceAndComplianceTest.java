package com.pririvia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import androidx.startup.InitializationProvider;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import ai.driveway.insurance.ui.activities.main.MainActivity;
import com.earnix.android.drive_it.R;
import com.pririvia.bestdriver.Backend;
import com.pririvia.bestdriver.LicensedTestApplication;
import com.pririvia.bestdriver.Onboarding;
import com.pririvia.core.driving.TripRecorderService;
import com.pririvia.core.driving.detection.transition.TransitionBroadcastReceiver;
import com.pririvia.intsdk.utils.BackgroundStateObserver;
import com.pririvia.sdk.compliance.ComplianceMonitor;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.AppContainer;
import unnamed.BroadcastSender;
import unnamed.ComplianceNotifier;
import unnamed.ComplianceStatusReporter;
import unnamed.ConnectionItem;
import unnamed.FenceStore;
import unnamed.Geofence;
import unnamed.LocalDataSync;
import unnamed.ServiceLocator3;
import unnamed.StopState;
import unnamed.TripRecordingManager;

/**
 * Geofences, compliance status, foreground reports and car connections on the running app, after
 * sign-in against the stand-in. Play services' geofencing is played by the test (PlayServicesGeofencing).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LicensedTestApplication.class, shadows = GeofenceAndComplianceTest.PlayServicesGeofencing.class)
public class GeofenceAndComplianceTest {
    @Rule
    public final Backend backend = new Backend(seed());

    /** The stand-in's seed with the app config's compliance alert switched on at every hour. */
    private static Path seed() {
        try {
            Path seed = Path.of("target", "compliance-push-seed.json");
            Files.writeString(seed, Files.readString(Path.of("stubs", "backend-seed.json")).replace("\"compliance\": {}",
                    "\"compliance\": {\"generic_compliance_push\": {\"enabled\": true, \"notif_start_time\": 0,"
                            + " \"notif_end_time\": 86400, \"prompt_freq_interval_sec\": 3600}}"));
            return seed;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void tripEndPlacesGeofencesAroundItsEndPointAndAnExitStartsDetection() throws Exception {
        assertNotNull("trip detection started by the geofence exit", startTrip());
        for (int i = 0; i < 20; i++) drive.fix(13.4);
        for (int i = 0; i < 5; i++) drive.fix(0);
        // The SDK's manual stop ends the trip through the same trip-end handler as the stop timeout.
        TripRecordingManager.getInstance().stopDrivingManually(drive.app, StopState.SaveMode.APP_DECIDE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the trip's next end check
        Backend.waitFor("geofences", () -> !FenceStore.FenceStoreCompanion.getGeofences().isEmpty());

        List<String> handed = new ArrayList<>();
        for (GeofencingRequest request : PlayServicesGeofencing.requests) {
            for (com.google.android.gms.location.Geofence fence : request.getGeofences()) handed.add(fence.getRequestId());
        }
        boolean aroundEnd = false;
        for (Geofence fence : FenceStore.FenceStoreCompanion.getGeofences()) {
            assertTrue(fence.getId() + " handed to Play services", handed.contains(fence.getId()));
            aroundEnd |= fence.getId().startsWith("end") && Math.abs(fence.getLatitude() - drive.latitude) < 1e-4
                    && Math.abs(fence.getLongitude() - 34.78) < 1e-4;
        }
        assertTrue("a fence around the trip's end point", aroundEnd);
        // Transitions come back as the broadcast that started this trip.
        assertEquals("com.drvway.RECEIVE_GEOFENCE_TRANSITION", shadowOf(PlayServicesGeofencing.transitions).getSavedIntent().getAction());
    }

    @Test
    public void revokedBackgroundLocationIsReportedAndRaisesTheComplianceAlert() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Onboarding.signIn(backend);
        // The device set up as the SDK asks (the user's part).
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        shadowOf(app.getPackageManager()).setAutoRevokeWhitelisted(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        // What the app's start does for a signed-in user (AppInitializer).
        ComplianceMonitor monitor = ValraZoSDK.getComplianceMonitor();
        monitor.addListener(new ComplianceNotifier());
        monitor.requestUnitsUpdate();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, ComplianceStatusReporter.INSTANCE.getLastSnapshot().getLocPermission());
        assertNull(shadowOf(notifications).getNotification(90));

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        monitor.requestUnitsUpdate(); // as the app asks again on its way back to the foreground
        shadowOf(Looper.getMainLooper()).idle();

        // The status snapshot the SDK logs (app_periodic_status) tells of the revoked permission.
        assertEquals(0, ComplianceStatusReporter.INSTANCE.getLastSnapshot().getLocPermission());
        Notification alert = shadowOf(notifications).getNotification(90);
        assertNotNull("general compliance alert", alert);
        assertEquals(app.getString(R.string.complience_generic_notification_title), shadowOf(alert).getContentTitle().toString());

        // A drive start from Play services' activity transitions posts the status to the stand-in. The
        // first transition after the app's start registers them anew and is let go (the API reports
        // the current activity again); one past the delay counts. No trip starts without the permission.
        new TransitionBroadcastReceiver().onReceive(app, driveStart());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        new TransitionBroadcastReceiver().onReceive(app, driveStart());
        Backend.waitFor("posted status", () -> !backend.received("status").isEmpty());
        Map<?, ?> posted = (Map<?, ?>) backend.received("status").get(0);
        assertEquals("trip_start", posted.get("status"));
        assertEquals(0, ((Number) ((Map<?, ?>) ((Map<?, ?>) posted.get("body")).get("status")).get("loc_per")).intValue());
        assertFalse(TripRecordingManager.getInstance().isTripActive());
    }

    /** Play services' broadcast of an in-vehicle enter. */
    private Intent driveStart() {
        Intent transition = new Intent(app, TransitionBroadcastReceiver.class);
        SafeParcelableSerializer.serializeToIntentExtra(new ActivityTransitionResult(List.of(new ActivityTransitionEvent(
                DetectedActivity.IN_VEHICLE, ActivityTransition.ACTIVITY_TRANSITION_ENTER, SystemClock.elapsedRealtimeNanos()))),
                transition, "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT");
        return transition;
    }

    @Test
    public void goingToTheBackgroundAndBackIsReported() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Intent start = Onboarding.signIn(backend);
        // Android starts the manifest's providers (here ProcessLifecycleOwner's) with the app;
        // Robolectric does not, so the host's part is played here, before the main screen opens.
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        // The process lifecycle is one per JVM: observers of earlier tests' app starts broadcast too,
        // so the latest state is checked.
        List<String> states = new ArrayList<>();
        BroadcastSender.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getStringExtra("extra_background_event_state"));
            }
        }, new IntentFilter("background_state"));

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, start).setup();
        shadowOf(Looper.getMainLooper()).idle();
        BackgroundStateObserver observer = ServiceLocator3.INSTANCE.getBackgroundStateObserver();
        main.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the process lifecycle's stop delay
        assertTrue(observer.isBackground());
        assertEquals("bg", states.get(states.size() - 1));

        ServiceLocator3.storageManager.remove("pref_fg_entr_tm");
        main.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(observer.isForeground());
        assertEquals("fg", states.get(states.size() - 1));
        assertTrue("foreground entry time", ServiceLocator3.storageManager.getLong("pref_fg_entr_tm", 0L) > 0);
        main.pause().stop().destroy(); // the process lifecycle outlives this app: leave it stopped
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void carConnectionIsSentAndReadBack() throws Exception {
        Onboarding.signIn(backend);
        // No trip hands its connections to CarConnectionManager.onTripUpdated in this tree; the
        // manager's own store of connections (CarConnectionRepo) uploads them as that flow does.
        LocalDataSync connections = (LocalDataSync) Drive.field(AppContainer.getInstance().getCarConnectionManager(), "connectionRepo");
        ConnectionItem car = new ConnectionItem("", "wifi", "aa:bb:cc:dd:ee:01", "MyCar", "ignored", System.currentTimeMillis(), 600_000);
        car.setVehicleId("veh-1");
        AtomicReference<Boolean> sent = new AtomicReference<>();
        connections.updateLocations(List.of(car), sent::set);
        Backend.waitFor("connections sync", () -> sent.get() != null);

        assertTrue(sent.get());
        List<ConnectionItem> stored = connections.getLocationDao().all();
        assertEquals(1, stored.size());
        assertEquals("aa:bb:cc:dd:ee:01", stored.get(0).getAddress());
        assertEquals("veh-1", stored.get(0).getVehicleId());
        assertTrue("id given by the server", stored.get(0).getId().startsWith("con-"));
    }

    /** Play services' geofencing: the test keeps the requests the app hands over and accepts them. */
    @Implements(value = GeofencingClient.class, isInAndroidSdk = false)
    public static class PlayServicesGeofencing {
        static final List<GeofencingRequest> requests = new ArrayList<>();
        static PendingIntent transitions;

        @Implementation
        protected Task<Void> addGeofences(GeofencingRequest request, PendingIntent intent) {
            requests.add(request);
            transitions = intent;
            return Tasks.forResult(null);
        }

        @Implementation
        protected Task<Void> removeGeofences(List<String> ids) {
            return Tasks.forResult(null);
        }
    }

    private Application app;
    private Drive drive;

    @After
    public void endTripService() throws Exception {
        if (drive != null) drive.end();
    }

    /** Signs in, then Play services reports leaving a fence; returns the trip service it starts. */
    private TripRecorderService startTrip() throws Exception {
        drive = new Drive();
        PlayServicesGeofencing.requests.clear();
        Onboarding.signIn(backend);
        return drive.leaveFence();
    }
}
