/*
 * Broadcast receiver that, when the SDK is ready and a user is logged in, syncs permissions and
 * records GEO as the exit reason. Unless the event filter says to ignore the broadcast, it passes
 * the intent to GeofenceEventHandler and sets RESULT_OK.
 */
package com.pririvia.core.driving.detection.geo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.AppExitReporter;
import unnamed.ComplianceStatusReporter;
import unnamed.DeviceInfo3;
import unnamed.GeoEventFilter;
import unnamed.GeofenceEventHandler;
import unnamed.PermissionUtils;
import unnamed.SdkUtils;
import unnamed.ServiceLocator3;
import unnamed.TripRecordingManager;

public class RecTrBroadcast extends BroadcastReceiver {

    public static final String className = RecTrBroadcast.class.getCanonicalName();

    @Override
    public void onReceive(Context context, Intent intent) {

        if (SdkUtils.isSdkReady() && DeviceInfo3.isUserLoggedIn()) {
            PermissionUtils.syncPermissionMask(context);
            // Recorded before the filter check, so ignored events still set GEO.
            ServiceLocator3.appLaunchMonitor.setExitReason(AppExitReporter.ExitReason.GEO);

            if (GeoEventFilter.instance.shouldIgnore()) {
                return;
            }

            // Compliance status is reported only while no trip is active.
            if (!TripRecordingManager.getInstance().isTripActive()) {
                ComplianceStatusReporter.INSTANCE.reportStatusFromRegistry();
            }

            GeofenceEventHandler.handle(context, intent);
            // Set only after handling; ignored or gated-out broadcasts return without setting it.
            setResultCode(Activity.RESULT_OK);
        }
    }
}
