/*
 * Dispatches a broadcast by its integer action_type extra: type 1 resets through SmResetTask and
 * type 2 shows StandbyTask. A null intent or any other type does nothing.
 */
package com.pririvia.core.common.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.SmResetTask;
import unnamed.StandbyTask;

public class RstBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            int actionType = intent.getIntExtra("action_type", 0);
            switch (actionType) {
                case 1: {
                    SmResetTask.reset(context);
                    break;
                }
                case 2: {
                    // If extras are missing, the duration and source default to 1 and forced
                    // display defaults to false.
                    int duration = intent.getIntExtra("show_duration_timeout_key", 1);
                    boolean showForced = intent.getBooleanExtra("show_forced_key", false);
                    int sourceId = intent.getIntExtra("source_key", 1);

                    StandbyTask.show(context, duration, showForced, sourceId);
                    break;
                }
            }
        }
    }
}
