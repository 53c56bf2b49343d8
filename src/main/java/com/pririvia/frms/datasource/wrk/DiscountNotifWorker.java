package com.pririvia.frms.datasource.wrk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.earnix.android.drive_it.R;

import java.util.concurrent.TimeUnit;

import ai.driveway.insurance.ui.activities.main.MainActivity;
import unnamed.AppContainer;
import unnamed.ContextWrapperProvider;
import unnamed.DeviceInfo3;
import unnamed.DiscountItem;
import unnamed.NotificationHelper;
import unnamed.PingManager;
import unnamed.ServiceRegistry;

/**
 * Daily check of the enrollment's discount. When the discount leaves the qualifying phase (state
 * 1 stabilized or 2 renewal), the user is told once per state; tapping the notification opens the
 * renewal-discount screen through MainActivity.
 */
public class DiscountNotifWorker extends Worker {

    private static final String KEY_NOTIFIED_STATE = "p_dsc_ntf_st";
    private static final int NOTIFICATION_ID = 92;

    public DiscountNotifWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        if (!DeviceInfo3.isUserLoggedIn()) {
            return Result.success();
        }
        ServiceRegistry.INSTANCE.getDiscountsStore().refresh();
        // The stored item comes first; the fetched one follows once the server has answered.
        DiscountItem item = ServiceRegistry.INSTANCE.getDiscountsStore().observeDiscount()
                .take(20, TimeUnit.SECONDS)
                .blockingLast(null);
        if (item == null) {
            return Result.success();
        }
        int state = item.getState();
        int notified = AppContainer.getInstance().getPreferences().getInt(KEY_NOTIFIED_STATE, -1);
        if ((state == 1 || state == 2) && state != notified) {
            showQualifiedNotification(getApplicationContext());
            AppContainer.getInstance().getPreferences().put(KEY_NOTIFIED_STATE, state, false);
            PingManager.getInstance().logMessage(PingManager.EventType.discount_state, "notified, state:" + state);
        }
        return Result.success();
    }

    private static void showQualifiedNotification(Context context) {
        Context localized = ContextWrapperProvider.getInstance().getLocalizedContext(context);
        Intent open = new Intent(context, MainActivity.class);
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // MainActivity opens the renewal-discount screen for this extra.
        open.putExtra("notif_extra_qlf_discnt", true);
        PendingIntent intent = PendingIntent.getActivity(context, NOTIFICATION_ID, open,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationHelper.Companion.showTextNotification(context,
                localized.getString(R.string.notification_discount_qualified_title),
                localized.getString(R.string.notification_discount_qualified_text),
                null, null, null, intent, NOTIFICATION_ID);
    }
}
