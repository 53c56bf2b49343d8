package com.pririvia.bestdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityThread;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.InitializationProvider;

import ai.driveway.insurance.ui.activities.closeAccount.ClosedAccountActivity;
import ai.driveway.insurance.ui.activities.main.MainActivity;
import ai.driveway.insurance.ui.activities.simplewebview.SimpleWebViewActivity;
import com.earnix.android.drive_it.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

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
import unnamed.ExportDataDialog;
import unnamed.ServiceLocator3;

/** A closed enrollment, the Settings tab's web links, a device-health dialog and the data export, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LicensedTestApplication.class)
public class AccountAndHealthTest {
    /** The stand-in's enrollment, with the app config's battery-optimisation popup turned on. */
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
    public void exportedDataIsMailedByTheStandIn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Onboarding.signIn(backend)).setup().get();
        ExportDataDialog export = new ExportDataDialog(main, main.getWindow().getDecorView());
        export.show();
        ((EditText) export.popupWindow.getContentView().findViewById(R.id.et_email)).setText("dana@example.com");
        export.popupWindow.getContentView().findViewById(R.id.button_send).performClick();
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

    private static Path seed() {
        try {
            Path seed = Path.of("target", "account-health-seed.json");
            Files.writeString(seed, Files.readString(Path.of("stubs", "backend-seed.json"))
                    .replace("\"compliance\": {}", "\"compliance\": { \"battery_optimization\": { \"popup_enabled\": true } }"));
            return seed;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
