/*
 * Receives broadcasts from notification actions and, for logged-in users, logs them to analytics
 * by notification id. Dismiss and open-link also cancel the notification, and open-link then
 * launches the deep link carried in the intent. handleOpenAppAction does the same tap tracking and
 * cancelling for the open-app action, but for an intent handed in from outside the receiver. The
 * tracker methods map known ids to fixed analytics labels.
 */
package com.pririvia.bestdriver.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import unnamed.AnalyticsEvent;
import unnamed.DeepLinkHandler;
import unnamed.DeviceInfo3;
import unnamed.NotificationHelper;
import unnamed.ServiceRegistry;

public class NotificationActionReceiver extends BroadcastReceiver {

    /**
     * Static and called with an external intent; unlike onReceive it has no login check. A null
     * intent, or any other action, does nothing.
     */
    public static void handleOpenAppAction(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action) && action.equals("user_notif_action_open_ma_app")) {
                // A missing extra reads as 0, which matches no case in trackTap, so nothing is
                // logged, but cancelNotification is still called with 0.
                int id = intent.getIntExtra("notif_extra_id", 0);
                trackTap(id);
                NotificationHelper.Companion.cancelNotification(id);
            }
        }
    }

    public static void trackTap(int id) {
        // Only ids 84, 85, 90 and 91 produce an event; any other id is ignored.
        switch (id) {
            case 85:
                ServiceRegistry.INSTANCE.getAnalyticsService().trackEvent(AnalyticsEvent.Type.user_action, "NA",
                        "info", "tap", "sgnl2_notif_tapped");
                break;

            case 84:
                ServiceRegistry.INSTANCE.getAnalyticsService().trackEvent(AnalyticsEvent.Type.user_action, "NA",
                        "estimated_discount", "tap", "renewal_notif_tapped");
                break;

            case 91:
                ServiceRegistry.INSTANCE.getAnalyticsService().trackEvent(AnalyticsEvent.Type.user_action, "NA",
                        "app_assistance", "tap", "wifi_cpl_notif_tapped");
                break;

            case 90:
                ServiceRegistry.INSTANCE.getAnalyticsService().trackEvent(AnalyticsEvent.Type.user_action, "NA",
                        "app_assistance", "tap", "gen_cpl_notif_tapped");
                break;
        }
    }

    /**
     * Only ids 84 and 85 produce an event; every other id is ignored.
     */
    public static void trackDismiss(int id) {
        switch (id) {
            case 85:
                ServiceRegistry.INSTANCE.getAnalyticsService().trackEvent(AnalyticsEvent.Type.user_action, "NA",
                        "info", "tap", "sgnl2_notif_tapped");
                break;

            case 84:
                ServiceRegistry.INSTANCE.getAnalyticsService().trackEvent(AnalyticsEvent.Type.user_action, "NA",
                        "estimated_discount", "tap", "renewal_notif_dismiss");
                break;
        }
    }

    /**
     * Unlike the other trackers this always logs exactly one event. Id 90 gives
     * gen_cpl_notif_dismiss and 91 gives wifi_cpl_notif_dismiss. Any other id, including a missing
     * extra read as 0, gives unknow_notif_dismiss.
     */
    public final void trackSwipeOut(Intent intent) {
        int notifId = intent.getIntExtra("notif_extra_id", 0);
        String trackStr = "unknow";
        switch (notifId) {
            case 90:
                trackStr = "gen_cpl";
                break;
            case 91:
                trackStr = "wifi_cpl";
                break;
        }

        ServiceRegistry.INSTANCE.getAnalyticsService().trackEvent(AnalyticsEvent.Type.user_action, "NA",
                "app_assistance", "tap", trackStr + "_notif_dismiss");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Returns before the intent is read, so nothing is tracked, cancelled or opened while
        // logged out.
        if (!DeviceInfo3.isUserLoggedIn()) {
            return;
        }

        if (intent != null) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equals("usr_notif_action_dissmiss")) {
                    int id = intent.getIntExtra("notif_extra_id", 0);
                    trackDismiss(id);
                    NotificationHelper.Companion.cancelNotification(id);
                } else if (action.equals("usr_notif_action_swipe_out")) {
                    // Swipe-out only logs; unlike the other two actions it does not call
                    // cancelNotification.
                    trackSwipeOut(intent);
                } else if (action.equals("user_notif_action_open_link")) {
                    int id = intent.getIntExtra("notif_extra_id", 0);
                    trackTap(id);
                    NotificationHelper.Companion.cancelNotification(id);

                    // The link is read after tracking and cancelling, so an empty or missing link
                    // still counts as a tap and clears the notification.
                    String link = intent.getStringExtra("notif_extra_link");
                    if (!TextUtils.isEmpty(link)) {
                        DeepLinkHandler.open(link, context);
                    }
                }
            }
        }
    }
}
