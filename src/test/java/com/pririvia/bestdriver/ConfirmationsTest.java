package com.pririvia.bestdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import ai.driveway.insurance.ui.activities.main.MainActivity;
import ai.driveway.insurance.ui.activities.tools.ConfigMngr;
import com.earnix.android.drive_it.R;
import com.pririvia.sdk.CrashDetector;
import com.pririvia.sdk.Drive;
import com.pririvia.sdk.model.Location;
import com.pririvia.sdk.model.crash.Confidence;
import com.pririvia.sdk.model.crash.CrashDescriptor;
import com.pririvia.sdk.model.crash.State;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AppContainer;
import unnamed.BroadcastSender;
import unnamed.CompressionType;
import unnamed.LocalDataSync;
import unnamed.CrashReportApi;
import unnamed.ServiceLocator3;

/** MainActivity's crash and car-connection confirmations, its missing-permission prompt and the config viewer, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LicensedTestApplication.class)
public class ConfirmationsTest {
    /**
     * The stand-in's enrollment, with the app config's car awareness turned on from the first
     * trip (-1). The car's Wi-Fi events are timed by the wall clock, which Robolectric does not move
     * through a drive, so a car seen for any part of the trip counts (min_percent 0).
     */
    @Rule
    public final Backend backend = new Backend(seed());
    /**
     * Only the car test sets this, so it stays null in the other tests and endDrive then has
     * nothing to end.
     */
    private Drive drive;

    @Test
    public void detectedCrashIsConfirmedByTheDriverAndTheStandInStoresTheAnswer() throws Exception {
        // signIn returns the intent that opens the signed-in main screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Onboarding.signIn(backend)).setup().get();
        // The SDK reports the crash as CrashReportManager.sendReport does, then broadcasts it as
        // broadcastCrashDetected does.
        new CrashReportApi(ServiceLocator3.networkManager.createRequest(CompressionType.GZIP))
                .reportCrash("{\"crash_id\":\"crash-test-1\"}", null);
        Backend.waitFor("crash report", () -> !backend.received("crash").isEmpty());
        // The descriptor's id matches the crash_id reported above, which ties the driver's answer
        // to that stored report.
        BroadcastSender.getInstance(main).send(new Intent(CrashDetector.INTENT_ACTION_CRASH_DETECTED)
                .putExtra(CrashDetector.INTENT_EXTRA_CRASH_DESCRIPTOR, new CrashDescriptor("crash-test-1",
                        new Location(32.08, 34.78, 0.0, 10.0, System.currentTimeMillis()), State.DETECTED, Confidence.MEDIUM)));
        // The dialog counts only once it is an AlertDialog, is showing and carries the crash
        // confirmation title, because earlier dialogs may still be the latest.
        Backend.waitFor("crash question", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && MainScreenTest.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.acn_confirmation_screen_title)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls because the answer is sent in the background after the positive button is tapped.
        Backend.waitFor("confirmation", () -> "confirmed".equals(((Map<?, ?>) backend.received("crash").get(0)).get("confirmation")));
        assertEquals("driver", ((Map<?, ?>) backend.received("crash").get(0)).get("confirmed_by"));
    }

    @Test
    public void revokedLocationPermissionOpensTheMissingPermissionDialog() throws Exception {
        Intent start = Onboarding.signIn(backend);
        Application app = RuntimeEnvironment.getApplication();
        // Activity recognition is granted, so location is the only mandatory permission taken
        // away.
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        // The user takes location away in the system settings.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // answerHealthDialog opens the main screen, sends it to the background and brings it back,
        // taps the positive button of the dialog with this title and returns the next started
        // intent.
        Intent asked = AccountAndHealthTest.answerHealthDialog(start, R.string.permission_missing_popup_title);
        // The system's request while Android still lets the app ask (the first time in a
        // process), else the app's page in the system settings.
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(asked.getAction())) {
            // The system request has to include fine location, the permission that was denied.
            assertTrue(Arrays.asList(asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
                    .contains(Manifest.permission.ACCESS_FINE_LOCATION));
        } else {
            // The fallback opens the app's own details page, which is addressed by a package: URI.
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, asked.getAction());
            assertEquals("package:" + app.getPackageName(), asked.getDataString());
        }
    }

    @Test
    public void configViewerFindsAConfigKey() throws Exception {
        // Only the signed-in state matters here, so the returned intent is not used.
        Onboarding.signIn(backend);
        ConfigMngr viewer = Robolectric.buildActivity(ConfigMngr.class).setup().get();
        // Moves the main looper's clock on two seconds, so that work the viewer posts with a delay
        // runs before the search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((EditText) viewer.findViewById(R.id.search_view)).setText("claims_phone");
        // The counter reads 1/1 because the key occurs once in the config.
        assertEquals("1/1", ((TextView) viewer.findViewById(R.id.found_vals)).getText().toString());
        // The seed's value for claims_phone has to appear in the rendered config text.
        assertTrue(((TextView) viewer.findViewById(R.id.cnf_view)).getText().toString().contains("\"claims_phone\": \"+15550100911\""));
    }

    @Test
    public void carSeenThroughATripIsConfirmedByTheDriverAndTheStandInStoresTheAnswer() throws Exception {
        Intent start = Onboarding.signIn(backend);
        // The phone stays on the car's Wi-Fi through a drive of three minutes.
        Application app = RuntimeEnvironment.getApplication();
        // The SSID and BSSID set here are what the car question later names ("MyCar").
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(new WifiInfo.Builder()
                .setSsid("MyCar".getBytes(StandardCharsets.UTF_8)).setBssid("aa:bb:cc:dd:ee:01").setNetworkId(1).build());
        drive = new Drive();
        // Leaving the fence starts the trip. The 180 fixes at 13.4 make up the three-minute drive,
        // one per second, and the 200 fixes at 0 keep the phone still long enough for the trip to
        // end.
        drive.leaveFence();
        for (int i = 0; i < 180; i++) drive.fix(13.4);
        for (int i = 0; i < 200; i++) drive.fix(0);
        // At the trip's end the app is in the background, so the car question comes as a notification.
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Waits until the notification with id 113 is posted, which shows that the trip's end
        // produced the background question.
        Backend.waitFor("notification", () -> shadowOf(notifications).getNotification(113) != null);
        // Opening the main screen after the notification brings up the same question as a dialog.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        // The message has to name both the Wi-Fi network and the seeded vehicle before the test
        // confirms.
        Backend.waitFor("car question", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.message_text) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_text)).getText().toString().contains("MyCar")
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_text)).getText().toString().contains("Toyota Corolla"));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        // Confirming replaces the dialog's content with a yes/no decision, so the test waits for
        // tv_yes to appear.
        Backend.waitFor("decision", () -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes) != null);
        // The decision names the connection.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg_text)).getText().toString().contains("MyCar"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        // The saved state is recognized by the "won't ask again" text.
        Backend.waitFor("saved", () -> ShadowDialog.getLatestDialog().isShowing()
                && MainScreenTest.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.connection_confirmed_screen_wont_ask_text)));
        // The app reads the connections back from the stand-in after saving: the first car (veh-1) is confirmed.
        LocalDataSync stored = ReflectionHelpers.getField(AppContainer.getInstance().getCarConnectionManager(), "connectionRepo");
        Backend.waitFor("stored answer", () -> stored.getLocationDao().all().stream()
                .anyMatch(c -> "veh-1".equals(c.getVehicleId()) && "confirmed".equals(c.getStatus())));
    }

    @After
    public void endDrive() throws Exception {
        // Ending the drive here stops the simulated trip even when an assertion above failed.
        if (drive != null) drive.end();
    }

    private static Path seed() {
        try {
            Path seed = Path.of("target", "car-awareness-seed.json");
            // The car_awareness entry is put first inside ui_features by plain text replacement,
            // so a seed without that exact text would leave the config unchanged.
            Files.writeString(seed, Files.readString(Path.of("stubs", "backend-seed.json")).replace("\"ui_features\": {",
                    "\"ui_features\": { \"car_awareness\": { \"enabled\": true, \"timeout_sec\": 600, \"min_percent\": 0, \"active_after_trips\": -1 },"));
            return seed;
        } catch (IOException e) {
            // seed() runs in a field initializer, so the checked IOException is wrapped as
            // unchecked.
            throw new UncheckedIOException(e);
        }
    }
}
