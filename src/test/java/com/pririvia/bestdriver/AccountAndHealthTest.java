package com.pririvia.bestdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityThread;
import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.InitializationProvider;

import ai.driveway.insurance.ui.activities.closeAccount.ClosedAccountActivity;
import ai.driveway.insurance.ui.activities.main.MainActivity;
import ai.driveway.insurance.ui.activities.simplewebview.SimpleWebViewActivity;
import com.earnix.android.drive_it.R;
import com.pririvia.core.driving.helpers.BaseTripData;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pririvia.sdk.BackgroundWorkTest;
import com.pririvia.sdk.ValraZoSDK;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AppContainer;
import unnamed.RateAppManager;
import unnamed.ServiceLocator3;
import unnamed.ServiceRegistry;
import unnamed.SurveyManager;

/** A closed enrollment, the Settings tab's web links, the device-health, rating and survey prompts and the data export, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LicensedTestApplication.class)
public class AccountAndHealthTest {
    /** The stand-in's enrollment, with the app config's battery-optimisation popup and autostart alert turned on, and seven more trips of the driver. */
    @Rule
    public final Backend backend = new Backend(seed());

    @Test
    public void closedEnrollmentSignsTheUserOutToTheClosedAccountScreen() throws Exception {
        Intent start = Onboarding.signIn(backend);
        // Robolectric keeps static state between tests: the app's container is the first test's,
        // so its listener is handed to this test's SDK as the app's start hands it over.
        ServiceLocator3.INSTANCE.setApplicationApiIfPresent(AppContainer.get().getTripStateListener());
        backend.call("setEnrollmentStatus", "closed");
        Robolectric.buildActivity(MainActivity.class, start).setup();
        Intent[] closed = new Intent[1];
        Backend.waitFor("closed-account screen", () -> {
            for (Intent next; (next = nextStartedFromAppContext()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(ClosedAccountActivity.class.getName())) closed[0] = next;
            }
            return closed[0] != null;
        });
        assertEquals("#403001", closed[0].getStringExtra("error_code"));
        ClosedAccountActivity screen = Robolectric.buildActivity(ClosedAccountActivity.class, closed[0]).setup().get();
        assertEquals(screen.getString(R.string.close_account_notification_title),
                ((TextView) screen.findViewById(R.id.closed_reason_title)).getText().toString());
        assertEquals(screen.getString(R.string.close_account_notification_explanation_text),
                ((TextView) screen.findViewById(R.id.closed_reason_body)).getText().toString());
    }

    @Test
    public void settingsLinksOpenTheirPagesInTheWebView() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Onboarding.signIn(backend)).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_settings);
        shadowOf(Looper.getMainLooper()).idle();
        int[] links = {R.id.settings_view_faq_wrapper, R.id.settings_view_privacy_policy_wrapper, R.id.settings_view_terms_of_use_wrapper};
        String[] titles = {"FAQ", "Privacy policy", main.getString(R.string.settings_screen_additional_card_terms_of_use_label)};
        String[] urls = {"https://example.com/faq", "https://example.com/privacy", "https://example.com/terms"};
        for (int i = 0; i < links.length; i++) {
            int link = links[i];
            Backend.waitFor("link", () -> main.findViewById(link).isShown());
            main.findViewById(link).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(SimpleWebViewActivity.class.getName(), next.getComponent().getClassName());
            SimpleWebViewActivity page = Robolectric.buildActivity(SimpleWebViewActivity.class, next).setup().get();
            assertEquals(titles[i], page.getSupportActionBar().getTitle().toString());
            assertEquals(urls[i], shadowOf(page.webView).getLastLoadedUrl());
        }
    }

    @Test
    public void batteryOptimisationDialogLeadsToTheSystemSetting() throws Exception {
        Intent start = Onboarding.signIn(backend);
        Application app = RuntimeEnvironment.getApplication();
        // Every mandatory permission is granted (motion too), and the device optimises the app's
        // battery use, as Android does until the user exempts it.
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        shadowOf((PowerManager) app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), false);
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS,
                answerHealthDialog(start, R.string.battery_optimisation_popup_title).getAction());
    }

    @Test
    public void notificationsDialogLeadsToTheAppsNotificationSettings() throws Exception {
        Intent start = Onboarding.signIn(backend);
        Application app = RuntimeEnvironment.getApplication();
        // All else set up as the SDK asks; the user has turned the app's notifications off.
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        shadowOf((PowerManager) app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS,
                answerHealthDialog(start, R.string.notification_popup_title).getAction());
    }

    /**
     * Opens the main screen, leaves the app and comes back (the SDK reads the device's state again),
     * taps the positive button of the dialog with that title and gives the screen it opened.
     */
    static Intent answerHealthDialog(Intent start, int title) throws Exception {
        // Android starts the manifest's providers; androidx.startup's starts ProcessLifecycleOwner.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.earnix.android.drive_it.androidx-startup");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, start).setup();
        MainActivity main = controller.get();
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.start().resume();
        // ProcessLifecycleOwner is one per JVM and follows the activities of the first test app
        // that started it; for a later test's app the host's part is played here.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.setCurrentState(Lifecycle.State.RESUMED);
        try {
            Backend.waitFor("dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && ShadowDialog.getLatestDialog().isShowing()
                    && MainScreenTest.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(title)));
            // Its text explains more than its title says.
            assertNotEquals(main.getString(title), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            return shadowOf(main).getNextStartedActivity();
        } finally {
            // Later tests' apps start in the background.
            process.setCurrentState(Lifecycle.State.CREATED);
        }
    }

    @Test
    public void autostartAlertLeadsToTheAppsSettings() throws Exception {
        Intent start = Onboarding.signIn(backend);
        setUpAsTheSdkAsks();
        // The device's brand reports the app's autostart off.
        ServiceLocator3.brandsDeviceManager.getBuildInfo().setAutoStartEnabled(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        ValraZoSDK.getComplianceMonitor().requestUnitsUpdate();
        String alert = main.getString(R.string.uia_alert_autostart);
        Backend.waitFor("autostart alert", () -> MainScreenTest.shows(main.getWindow().getDecorView(), alert));
        View page = MainScreenTest.findShown(main.getWindow().getDecorView(), alert);
        while (!page.hasOnClickListeners()) page = (View) page.getParent();
        page.performClick();
        Backend.waitFor("autostart dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && MainScreenTest.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.autostart_popup_title)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    /** The driver's ten trips (the seed's three and seven more) schedule the rating; the stand-in's survey follows it. */
    @Test
    @Config(application = BackgroundWorkTest.HostProcess.class)
    public void ratingAndSurveyPromptsFollowTheStandIn() throws Exception {
        Intent start = Onboarding.signIn(backend);
        Application app = setUpAsTheSdkAsks();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, start).setup();
        Backend.waitFor("discount", () -> ServiceRegistry.INSTANCE.getDiscountsStore().getCachedDiscount().get() != null);
        // What the app's start does for a signed-in driver (AppInitializer).
        RateAppManager.getInstance().checkAndSchedule();
        SurveyManager.setLoggingEnabled();
        Backend.waitFor("survey", () -> SurveyManager.loadSurveyConfig(app) != null);
        // The rating is asked for three days later (the clock moved on: the schedule moved back).
        RateAppManager.RateState rating = RateAppManager.getInstance().store;
        assertTrue(!rating.isDue() && rating.scheduledTime > System.currentTimeMillis() + TimeUnit.DAYS.toMillis(3) - 60_000);
        rating.scheduledTime -= TimeUnit.DAYS.toMillis(3);
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.setCurrentState(Lifecycle.State.CREATED);
        process.setCurrentState(Lifecycle.State.RESUMED);
        Backend.waitFor("rating", () -> controller.get().getSupportFragmentManager().findFragmentByTag("rate_us") != null);
        ((DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("rate_us")).requireDialog()
                .findViewById(R.id.rate_us_later_button).performClick();
        // Then the survey. A day later, on a new main screen, it is asked again (the stand-in allows
        // three displays), and "Sure" opens its page.
        MainActivity main = controller.get();
        for (int shown = 0; shown < 2; shown++) {
            if (shown == 1) {
                SurveyManager.putLastDisplayDate(app, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1) - 1);
                main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
                process.setCurrentState(Lifecycle.State.CREATED);
                process.setCurrentState(Lifecycle.State.RESUMED);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Backend.waitFor("survey prompt", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                    && MainScreenTest.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Tell us what you think"));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(shown == 0 ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE).performClick();
        }
        process.setCurrentState(Lifecycle.State.CREATED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://example.com/survey/3", shadowOf(main).getNextStartedActivity().getDataString());
    }

    /** The device as the SDK asks the user to set it up (the user's part). */
    private static Application setUpAsTheSdkAsks() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        shadowOf((PowerManager) app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(app.getPackageManager()).setAutoRevokeWhitelisted(true);
        BluetoothAdapter.getDefaultAdapter().enable();
        return app;
    }

    @Test
    public void exportedDataIsMailedByTheStandIn() throws Exception {
        Intent start = Onboarding.signIn(backend);
        long ts = System.currentTimeMillis() - 3_600_000L;
        ServiceLocator3.tripStorageRepo.save(new BaseTripData(ts, ts + 20 * 60_000L, 12.0, null, 0), false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        // The Trips tab's header action opens the export.
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_trips);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MainScreenTest.showsWord(main.findViewById(R.id.tab_icon), main.getString(R.string.control_export_label)));
        main.findViewById(R.id.tab_root).performClick();
        PopupWindow export = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) export.getContentView().findViewById(R.id.et_email)).setText("dana@example.com");
        export.getContentView().findViewById(R.id.button_send).performClick();
        Backend.waitFor("mail request", () -> !backend.received("mail").isEmpty());
        assertTrue(backend.received("mail").get(0).toString().contains("dana@example.com"));
    }

    /**
     * What the app started from the context it keeps (AppContainer's, set by the first Application
     * this test JVM created, whose activity thread records the starts).
     */
    static Intent nextStartedFromAppContext() {
        Context kept = ((ContextWrapper) AppContainer.get().getAppContext()).getBaseContext();
        ActivityThread thread = ReflectionHelpers.getField(kept, "mMainThread");
        ShadowInstrumentation starts = Shadow.extract(thread.getInstrumentation());
        return ReflectionHelpers.callInstanceMethod(starts, "getNextStartedActivity");
    }

    private static final String MORE_TRIPS = String.join("", Collections.nCopies(7, "{ \"days_ago\": 12, \"driver_guid\": \"drv-a1\","
            + " \"vehicle_id\": \"veh-1\", \"distance_mi\": 5.0, \"duration_min\": 10, \"distracted_min\": 0, \"score\": 80, \"type\": 0, \"is_business\": 0 },\n"));

    private static Path seed() {
        try {
            Path seed = Path.of("target", "account-health-seed.json");
            Files.writeString(seed, Files.readString(Path.of("stubs", "backend-seed.json"))
                    .replace("\"compliance\": {}", "\"compliance\": { \"battery_optimization\": { \"popup_enabled\": true }, \"autostart\": { \"alert_enabled\": true } }")
                    .replace("\"trips\": [", "\"trips\": [" + MORE_TRIPS));
            return seed;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
