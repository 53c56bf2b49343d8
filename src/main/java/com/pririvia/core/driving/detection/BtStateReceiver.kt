/*
 * Handles Bluetooth broadcasts only when the SDK is ready and a user is logged in. It records
 * Bluetooth as the exit reason and refreshes the permission mask. If DeviceInfo2 reports enabled,
 * it hands any intent carrying an action to a new BluetoothConnectionHandler.
 */
package com.pririvia.core.driving.detection

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import unnamed.AppExitReporter
import unnamed.BluetoothConnectionHandler
import unnamed.CoreContextHolder
import unnamed.TripKillTracker
import unnamed.DeviceInfo2
import unnamed.DeviceInfo3
import unnamed.PermissionUtils
import unnamed.SdkUtils

class BtStateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (SdkUtils.isSdkReady() && DeviceInfo3.isUserLoggedIn()) {
            CoreContextHolder.appLaunchMonitor
                .setExitReason(AppExitReporter.ExitReason.BT)
            // A killed trip stops handling after the exit reason is set but before the permission
            // sync.
            if (TripKillTracker.wasTripKilled()) return
            PermissionUtils.syncPermissionMask(context)
            if (TextUtils.isEmpty(intent.action)) return
            if (DeviceInfo2.getInstance().isEnabled()) BluetoothConnectionHandler().onReceive(context, intent)
        }
    }
}
