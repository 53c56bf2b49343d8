package unnamed;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.pririvia.intsdk.utils.BackgroundStateObserver;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What the SDK asks of the app hosting it. The host implements the first group; the SDK calls the
 * second group, each of which is carried out by the host method that does that work.
 */
public interface SdkListener {
    /** The local broadcast the app's screens listen to for a sign-out. */
    String ACTION_SIGNED_OUT = "com.pririvia.core.log.out.drw.action";

    /** A stored trip as the host keeps it: the trip id and its start and end times (ms). */
    class Entry {
        public final long id;
        public final long startTime;
        public final long endTime;

        public Entry(long id, long startTime, long endTime) {
            this.id = id;
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }

    void showServerMessage(JSONObject data);

    void showLoginExpiredNotification(String json);

    void storeTrips(List<Entry> trips, Context ctx);

    Notification createNotification(Context context, boolean isRecording);

    Notification createServiceNotification(Context context);

    void clearSessionData(Context context);

    void logout(Context context, String email, String carrierName);

    void showLowBatteryNotification(Context ctx);

    void cancelLowBatteryNotification(Context ctx);

    UserInfo buildDriverProfile();

    void clearAppData(String userId, String deviceId, Context context);

    void enableDataCollection();

    void removeTrips(ArrayList<Long> tripIds);

    int getNotificationPriority();

    // Calls the SDK makes.

    default Notification buildServiceNotification(Context context) {
        return createServiceNotification(context);
    }

    default void notifyTokenInvalid(String message) {
        showLoginExpiredNotification(message);
    }

    default void disableBatteryWork(Context context) {
        showLowBatteryNotification(context);
    }

    default void enableBatteryWork(Context context) {
        cancelLowBatteryNotification(context);
    }

    default UserInfo getUserInfo() {
        return buildDriverProfile();
    }

    default BackgroundStateObserver getBackgroundStateObserver() {
        return ServiceLocator3.INSTANCE.getBackgroundStateObserver();
    }

    /** Testing level written into trip dumps: 1 in the SDK's debug mode, else 0. */
    default int testingLevel() {
        return DeviceInfo2.getInstance().isDebugMode() ? 1 : 0;
    }

    /**
     * Clears what the host keeps for the signed-out user, tells the app's screens of the sign-out
     * and has the host sign the user out (its logout, which shows the closed-account screen).
     */
    default void reset(Context context, String userId, String token) {
        clearSessionData(context);
        clearAppData(userId, ServiceLocator3.userData.getDeviceId(), context);
        BroadcastSender.getInstance(context).sendBroadcast(new Intent(ACTION_SIGNED_OUT));
        logout(context, userId, token);
    }

    /** The app was upgraded from previousVersion: the host starts its data collection afresh. */
    default void onUpgrade(String previousVersion, String newVersion, Context context) {
        enableDataCollection();
    }

    /** After an upload, hands the host the trips the SDK still stores. */
    default void handleUploadedTrips(Context context) {
        List<Entry> entries = new ArrayList<>();
        for (com.pririvia.core.driving.helpers.BaseTripData trip : ServiceLocator3.tripStorageRepo.getAllTrips()) {
            entries.add(new Entry(trip.getTripDetectedTime(), trip.getStartTime(), trip.getEndTime()));
        }
        storeTrips(entries, context);
    }
}
