/*
 * Routes system broadcasts to SystemStateReceiver handlers, but only when the SDK is ready and a
 * user is logged in. Every accepted broadcast first records SYSTEM_EVENT as the exit reason.
 * Shutdown, package replacement and boot each call their handler and then remove a stored key
 * while holding lock. Location, power, airplane-mode, Wi-Fi and time-zone changes each go to their
 * own handler.
 */
package com.pririvia.core.common.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import unnamed.AppExitReporter;
import unnamed.DeviceInfo3;
import unnamed.SdkUtils;
import unnamed.ServiceLocator3;
import unnamed.SystemStateReceiver;

public class SystemEventsReceiver extends BroadcastReceiver {
    public static final String TAG = SystemEventsReceiver.class.getSimpleName();
    /**
     * The key removals in the three lifecycle cases all synchronize on this lock object.
     */
    public final Object lock = new Object();

    @Override public void onReceive(Context context, Intent intent) {
        if (!(SdkUtils.isSdkReady() && DeviceInfo3.isUserLoggedIn())) {
            return;
        }

	    // This runs before the action is checked, so it also applies to actions that no case
	    // handles.
	    ServiceLocator3.appLaunchMonitor.setExitReason(AppExitReporter.ExitReason.SYSTEM_EVENT);

        // A String switch throws on null, so intents with a null or empty action are skipped here.
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            String action = intent.getAction();
            switch (action) {
                case Intent.ACTION_SHUTDOWN: {
                    SystemStateReceiver.handleAppShutdown();
                    synchronized (lock) {
                        ServiceLocator3.storageManager.remove("bt_d_c_n_lst");
                    }
                    break;
                }
                case Intent.ACTION_MY_PACKAGE_REPLACED: {
                    SystemStateReceiver.handleSdkStart(context);
                    synchronized (lock) {
                        ServiceLocator3.storageManager.remove("bt_d_c_n_lst");
                    }
                    break;
                }
                case Intent.ACTION_BOOT_COMPLETED: {
                    SystemStateReceiver.handleAppBoot();

                    synchronized (lock) {
                        ServiceLocator3.storageManager.remove("bt_d_c_n_lst");
                    }
                    break;
                }
                case LocationManager.PROVIDERS_CHANGED_ACTION: {
                    SystemStateReceiver.handleLocationState(context);
                    break;
                }
                case LocationManager.MODE_CHANGED_ACTION: {
                    SystemStateReceiver.handleLocationCheck(context);
                    break;
                }
                // Both the connect and the disconnect action go to the same handler, which reads
                // the power state itself.
                case Intent.ACTION_POWER_CONNECTED: {
                    SystemStateReceiver.handlePowerState(context);
                    break;
                }
                case Intent.ACTION_POWER_DISCONNECTED: {
                    SystemStateReceiver.handlePowerState(context);
                    break;
                }
                case Intent.ACTION_AIRPLANE_MODE_CHANGED: {
                    SystemStateReceiver.handleAirplaneMode(context);
                    break;
                }
                // The Wi-Fi and time-zone handlers also receive the intent, so its extras reach
                // them.
                case WifiManager.WIFI_STATE_CHANGED_ACTION: {
                    SystemStateReceiver.handleWifiState(context, intent);
                    break;
                }
                case Intent.ACTION_TIMEZONE_CHANGED: {
                    SystemStateReceiver.handleTimeChange(context, intent);
                    break;
                }
            }
        }
    }

}
