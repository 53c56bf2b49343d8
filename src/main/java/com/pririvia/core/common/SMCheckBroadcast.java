/*
 * Handles an SM alarm broadcast once the SDK is ready: it logs a debug ping and records the
 * current time under a stored key.
 */
package com.pririvia.core.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.PingManager;
import unnamed.SdkUtils;
import unnamed.ServiceLocator3;

public class SMCheckBroadcast extends BroadcastReceiver {
    public static final String CANONICAL_NAME = SMCheckBroadcast.class.getCanonicalName();

    @Override public void onReceive(Context context, Intent receivedIntent) {
        if (!SdkUtils.isSdkReady()) {
            return;
        }

        // Any failure here is printed and swallowed, so the receiver never throws back to the
        // system.
        try {
            PingManager.getInstance().logMessage(PingManager.EventType.debug, "SM Alarm Receiver invoked");
            ServiceLocator3.storageManager.putLong("pref_spmd_chk_tm", System.currentTimeMillis(), false);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
