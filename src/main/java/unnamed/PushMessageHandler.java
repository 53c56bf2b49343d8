/*
 * Implements both the SDK listener and the trip state listener, turning each SDK callback into
 * calls on app singletons such as ServiceRegistry, AppContainer, DriverSession and
 * NotificationHelper. Trip start, stop and invalidation are each reported to analytics. Start and
 * stop also update TripRecordingManager and recording settings. Session callbacks clear stores,
 * tokens and cached settings. Notification callbacks build or cancel notifications from resources,
 * using notification id 78 both to show and to cancel the low battery notice.
 */
package unnamed;

import ai.driveway.insurance.ui.activities.main.MainActivity;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pririvia.frms.datasource.wrk.FrmsWorkScheduler;
import com.pririvia.sdk.TripStateListener;
import com.pririvia.sdk.model.TripData;
import com.pririvia.sdk.model.TripEndReason;
import com.pririvia.sdk.model.crash.Gender;
import com.earnix.android.drive_it.R;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageHandler implements SdkListener, TripStateListener {

    /**
     * Acts only when the payload has a show_msg object. A JSON error is printed and nothing is
     * saved, so the cached alert keeps its previous value.
     */
    @Override
    public void showServerMessage(JSONObject data) {
        if (data.has("show_msg")) {
            try {
                JSONObject showAlert = data.getJSONObject("show_msg");
                AlertConfig alertConfig = AlertConfig.Companion.parse(showAlert);
                CachedSettingsStore.INSTANCE.save(alertConfig);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resource strings are the defaults, and each JSON key overrides its own field. If parsing
     * fails partway, any field read before the exception keeps its parsed value and the rest keep
     * their defaults. Null or empty JSON skips parsing.
     */
    @Override
    public void showLoginExpiredNotification(String json) {
        ContextWrapperProvider c = ContextWrapperProvider.getInstance();
        Context context = c.wrap(AppContainer.get().getAppContext());
        String title = context.getString(R.string.login_expired_message_title);
        String body = context.getString(R.string.login_expired_message_text);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject obj = new JSONObject(json);
                if (obj.has("title")) {
                    title = obj.getString("title");
                }
                if (obj.has("body")) {
                    body = obj.getString("body");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        AlertNotifier.Companion.showAlertNotification(context,
                title,
                body);
    }

    /**
     * A null or empty list returns without touching the data loader. Otherwise each entry is
     * mapped to a TripRecord with the same id and times.
     */
    @Override
    public void storeTrips(List<SdkListener.Entry> trips, Context ctx) {
        if (trips != null && !trips.isEmpty()) {
            List<TripRecord> records = new ArrayList<>(trips.size());
            for (SdkListener.Entry e : trips) {
                records.add(new TripRecord(e.id, e.startTime, e.endTime));
            }
            ServiceRegistry.INSTANCE.getDataLoader().saveTrips(records);
        }

    }

    @Override
    public Notification createNotification(Context context, boolean isRecording) {
        return isRecording ? ForegroundNotificationFactory.Companion.createRecordingNotification(context) : ForegroundNotificationFactory
                .Companion.createSpeedCheckNotification(context);
    }

    @Override
    public void clearSessionData(Context context) {
        ServiceRegistry services = ServiceRegistry.INSTANCE;
        services.getWeeklyStatsStore().clear();
        services.getDiscountsStore().clear();
    }

    /**
     * Clears the local session and the Firebase messaging token, broadcasts the logout action,
     * clears all registry services, and then opens the closed account screen with the given email
     * and carrier.
     */
    @Override
    public void logout(Context context, String email, String carrierName) {
        DriverSession.clear(context);
        FirebaseMessaging.getInstance().deleteToken();
        BroadcastSender.getInstance(AppContainer.get().getAppContext()).sendBroadcast(new Intent("com.pririvia.core.log.out.drw.action"));
        ServiceRegistry.INSTANCE.clearAll();
        ScreenRouter.showClosedAccount(AppContainer.get().getAppContext(), email, carrierName);
    }

    /**
     * Returns early when the compliance config disables battery notifications. The message is the
     * app label followed by the formatted explanation, with its #x# placeholder replaced by the
     * literal 10. Tapping opens MainActivity in a fresh task.
     */
    @Override
    public void showLowBatteryNotification(Context ctx) {
        AppContainer container = AppContainer.get();
        if (!container.getConfigRepository().getConfig().getCompliance().getBatteryLevel().getNotificationEnabled()) {
            return;
        }
        Context context = ContextWrapperProvider.getInstance().wrap(ctx);
        String title = context.getString(R.string.notification_low_battery_label);
        String appLabel = BluetoothSupport.utils.getAppLabel(context);
        String format = ResourceFormatter.format(context, R.string.push_notification_low_battery_explanation_text, R.string.common_app_name_short).toString().replace("#x#", "10");
        String msg = String.format("%s %s", appLabel, format);
        Intent gotoHomeScreen = new Intent(context.getApplicationContext(), MainActivity.class);
        gotoHomeScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent intent = PendingIntent.getActivity(context, 0, gotoHomeScreen, PendingIntent.FLAG_IMMUTABLE);
        NotificationHelper.Companion.showTextNotification(context, title, msg, null, null, null, intent, 78);
    }

    /**
     * Driver fields are filled only when a user id and stored driver data both exist; otherwise
     * the SDK's base profile is returned. Rating is forced to 0, and gender is the decimal text of
     * the UNKNOWN ordinal.
     */
    @Override
    public UserInfo buildDriverProfile() {
        UserInfo profile = SdkState.buildUserInfo();
        String userId = DriverSession.getUserId();
        if (userId != null) {
            DriverData data = DriverSession.getDriverData(DriverSession.getUserId());
            if (data != null) {
                profile.setRating(0f);
                profile.setCellNumber(data.getCellNumber());
                profile.setFirstName(data.getFirstName());
                profile.setGender("" + Gender.UNKNOWN.ordinal());
                profile.setLastName(data.getLastName());
            }
        }
        return profile;
    }


    /**
     * File metadata is cleared on the background executor, so it may finish after this method
     * returns. The Wi-Fi notification and cached settings are cleared right away on the calling
     * thread.
     */
    @Override
    public void clearAppData(String userId, String deviceId, Context context) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FileMetaStore.Instance.clearAll();
            }
        });
        NotificationHelper.Companion.cancelWifiNotification();
        CachedSettingsStore.INSTANCE.clear();
    }

    /**
     * After logging the start event, the recording manager is set to idle unless it is already
     * recording, and then the SDK enables trip recording.
     */
    @Override
    public void onTripStarted() {
        ServiceRegistry.INSTANCE.getAnalyticsService().track(AnalyticsEvent.Type.app_action,
                "none",
                "trip_tracking",
                "event",
                "trip_started");
        AppContainer c = AppContainer.get();
        TripRecordingManager.getInstance().setIdleUnlessRecording();
        com.pririvia.sdk.ValraZoSDK.getConfigurator().enableTripRecording();
    }

    /**
     * Sets the preferences timeout to 30, then stops the trip by the SDK's trip id before passing
     * the trip data to the car connection manager.
     */
    @Override
    public void onTripStopped(TripData tripData, TripEndReason endReason) {
        ServiceRegistry.INSTANCE.getAnalyticsService().track(AnalyticsEvent.Type.app_action,
                "none",
                "trip_tracking",
                "event",
                "trip_ended");
        AppContainer c = AppContainer.get();
        c.getPreferences().setTimeout(30);
        TripRecordingManager.getInstance().stopTrip(tripData.getTripId());
        // The car connections seen during the trip may ask the driver to confirm the car.
        c.getCarConnectionManager().onTripUpdated(tripData);
    }


    @Override
    public Notification createServiceNotification(Context context) {
        return LocationSyncNotifications.Companion.createForegroundNotification(context);
    }

    @Override
    public void enableDataCollection() {
        FrmsWorkScheduler.scheduleAppConfigSync(true);
    }

    @Override
    public void removeTrips(ArrayList<Long> tripIds) {
        ServiceRegistry.INSTANCE.getDataLoader().onTripsDeleted(tripIds);
    }

    /**
     * Uses the same id 78 as the low battery notification shown above.
     */
    @Override
    public void cancelLowBatteryNotification(Context ctx) {
        NotificationHelper.Companion.cancelNotification(78);
    }

    @Override
    public void onTripInvalidated() {
        ServiceRegistry.INSTANCE.getAnalyticsService().track(AnalyticsEvent.Type.app_action,
                "none",
                "trip_tracking",
                "event",
                "trip_canceled");
    }

    @Override
    public int getNotificationPriority() {
        return 0;
    }
}
