/*
 * Sends system and SDK broadcasts to the signed-in app and checks what each receiver left behind:
 * values in ServiceLocator3.storageManager, work tracked by BackgroundWorkTest.state, a local
 * broadcast, and notifications. Every send goes through broadcast, which idles the main looper so
 * the receivers have run before the next assertion. Before each broadcast the test removes,
 * presets or asserts the absence of what the receiver should write, so each check can only pass
 * from that receiver's own work. Steps run in order inside each test and share the one signed-in
 * app.
 */
package com.pririvia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pririvia.bestdriver.Backend;
import com.pririvia.bestdriver.Onboarding;
import com.pririvia.bestdriver.app.receiver.NotificationActionReceiver;
import com.pririvia.core.common.SMCheckBroadcast;
import com.pririvia.core.common.receivers.RstBroadcastReceiver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.PermissionMask;
import unnamed.PermissionUtils;
import unnamed.ServiceLocator3;
import unnamed.StandbyTask;

/** The system's broadcasts to the SDK's receivers, on the running app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackgroundWorkTest.HostProcess.class)
public class SystemReceiversTest {
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void systemBroadcastsDoTheirWork() throws Exception {
        // Sign-in comes first so that the receivers act on an app with a signed-in driver.
        Onboarding.signIn(backend);
        Application app = RuntimeEnvironment.getApplication();
        // Boot: the geofence request count starts again and the clock baseline is taken.
        ServiceLocator3.storageManager.put("pref_geo_rqst_count", 3, false);
        ServiceLocator3.storageManager.remove("p_t_ep");
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(0, ServiceLocator3.storageManager.getInt("pref_geo_rqst_count", -1));
        assertTrue(ServiceLocator3.storageManager.getLong("p_t_ep", 0) > 0);
        // Airplane mode turned off: a postponed geofence update is scheduled.
        assertNull(BackgroundWorkTest.state("PstGeoUpdWrk_one_time"));
        // The global setting is written to match the "state" extra, so both say airplane mode is
        // off.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        broadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", false));
        // Polled with waitFor rather than asserted straight after the broadcast.
        Backend.waitFor("geofence update", () -> BackgroundWorkTest.state("PstGeoUpdWrk_one_time") != null);
        // Power connected: the new state is told to the app's listeners.
        AtomicBoolean powerState = new AtomicBoolean();
        // The receiver only records that a "com.pririvia.sdk.POWER_STATE" broadcast arrived, not
        // what it carries.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                powerState.set(true);
            }
        }, new IntentFilter("com.pririvia.sdk.POWER_STATE"));
        broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // No wait is needed: broadcast idles the looper, which also delivers the local broadcast.
        assertTrue(powerState.get());
        // Time zone changed: a new clock baseline.
        ServiceLocator3.storageManager.remove("p_t_ep");
        broadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", "Asia/Jerusalem"));
        assertTrue(ServiceLocator3.storageManager.getLong("p_t_ep", 0) > 0);
        // Location turned off and on again (the system tells MODE_CHANGED), then GPS alone turned off
        // (PROVIDERS_CHANGED): the GPS state is stored each time.
        ShadowLocationManager location = shadowOf(app.getSystemService(LocationManager.class));
        // No broadcast is sent here: the shadow's switch raises the system's broadcast, and idling
        // delivers it.
        location.setLocationEnabled(false);
        shadowOf(Looper.getMainLooper()).idle();
        // The -1 default tells an unwritten key from a stored 0; the value then goes 0, 1, 0
        // across the three changes.
        assertEquals(0, ServiceLocator3.storageManager.getInt("prf_gps_k", -1));
        location.setLocationEnabled(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ServiceLocator3.storageManager.getInt("prf_gps_k", -1));
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // A provider change alone raises nothing, so PROVIDERS_CHANGED_ACTION is sent by hand.
        broadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        assertEquals(0, ServiceLocator3.storageManager.getInt("prf_gps_k", -1));
    }

    @Test
    public void sdkAndNotificationBroadcastsDoTheirWork() throws Exception {
        Onboarding.signIn(backend);
        Application app = RuntimeEnvironment.getApplication();
        // The standby-check alarm stores its time.
        ServiceLocator3.storageManager.remove("pref_spmd_chk_tm");
        broadcast(new Intent(app, SMCheckBroadcast.class));
        assertTrue(ServiceLocator3.storageManager.getLong("pref_spmd_chk_tm", 0) > 0);
        // The reset alarm's "show standby" action, forced: the standby notification is shown.
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertNull(shadowOf(notifications).getNotification(StandbyTask.NOTIFICATION_ID));
        // The intent names RstBroadcastReceiver directly; LAST_SHOW_KEY then holds a positive time
        // as well.
        broadcast(new Intent(app, RstBroadcastReceiver.class).putExtra("action_type", 2).putExtra("show_forced_key", true));
        assertNotNull(shadowOf(notifications).getNotification(StandbyTask.NOTIFICATION_ID));
        assertTrue(ServiceLocator3.storageManager.getLong(StandbyTask.LAST_SHOW_KEY, 0) > 0);
        // The app-launch ping syncs the permission mask: a permission granted or revoked since is stored.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The implicit action is kept to the app's package; it is sent once after granting and
        // once after denying, so the MASK_PHONE bit is seen set, then cleared.
        broadcast(new Intent("com.pririvia.dt.AppL").setPackage(app.getPackageName()));
        assertTrue((PermissionUtils.getStoredMask() & PermissionMask.MASK_PHONE.value) != 0);
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        broadcast(new Intent("com.pririvia.dt.AppL").setPackage(app.getPackageName()));
        assertEquals(0, PermissionUtils.getStoredMask() & PermissionMask.MASK_PHONE.value);
        // A notification's dismiss button cancels it.
        notifications.notify(85, new Notification.Builder(app, StandbyTask.CHANNEL_ID).build());
        // The dismiss action carries the same id, 85, in "notif_extra_id" as the notification
        // posted just above.
        broadcast(new Intent(app, NotificationActionReceiver.class).setAction("usr_notif_action_dissmiss").putExtra("notif_extra_id", 85));
        assertNull(shadowOf(notifications).getNotification(85));
    }

    /**
     * Robolectric queues the delivery on the main looper, and idle() runs it, so callers can
     * assert at once; work handed off the main thread is not awaited, hence waitFor above.
     */
    private static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

}
