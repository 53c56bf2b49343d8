/*
 * Broadcast receiver that, when the SDK is ready and a user is logged in, syncs the permission
 * mask and then reads the intent's package extra and action.
 */
package com.pririvia.core.driving.detection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.DeviceInfo3;
import unnamed.PermissionUtils;
import unnamed.SdkUtils;

public class EngineEventsReceiver extends BroadcastReceiver {

    public static final String className = EngineEventsReceiver.class.getCanonicalName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SdkUtils.isSdkReady() && DeviceInfo3.isUserLoggedIn()) {
            // Runs before the intent null check, so even a broadcast with no action triggers the
            // sync.
            PermissionUtils.syncPermissionMask(context);

            if (intent == null || intent.getAction() == null) {
                return;
            }

            // A missing extra becomes an empty string, so pkg is never null.
            String pkg = intent.getStringExtra("ex_p_name") == null ? "" : intent.getStringExtra("ex_p_name");
            String action = intent.getAction();

            if (action.equals("com.pririvia.dt.AppL")) {
                // Result is not used
                pkg.equals(context.getPackageName());
            }
        }
    }
}
