/*
 * Foreground service that feeds a chosen latitude and longitude to a mock location provider and
 * keeps an ongoing notification up while mocking is on. startMock and stopMock send it an Intent
 * with action "mock_service" and a type extra: 1 sets a location and 2 stops. On API 26 and later
 * they call launch, and before that enqueue. onCreate creates and enables the provider.
 * onStartCommand applies each request: the first location request starts the foreground
 * notification and later ones update it. A stop request or a null Intent disables the provider,
 * drops the foreground notification and calls finishService.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.earnix.android.drive_it.R;

import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint("MissingPermission")
public class MockLocationService extends BaseLocationService {
    public MockLocationProvider locationProvider;
    /**
     * Set after the first location request, so later requests update the posted notification
     * instead of calling startForeground again.
     */
    public final AtomicBoolean foregroundStarted = new AtomicBoolean();

    public static void startMock(Context context, double lat, double lon) {
        final Intent intent = new Intent(context, MockLocationService.class);
        intent.setAction("mock_service");
        intent.putExtra("type", 1);
        intent.putExtra("lat", lat);
        intent.putExtra("lon", lon);
        // Both branches send the same Intent; only the API level decides whether launch or enqueue
        // is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            launch(context, intent);
        } else {
            enqueue(context, intent);
        }
    }

    public static void stopMock(Context context) {
        final Intent intent = new Intent(context, MockLocationService.class);
        intent.setAction("mock_service");
        intent.putExtra("type", 2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            launch(context, intent);
        } else {
            enqueue(context, intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        locationProvider = MockLocationFactory.create(this);
        locationProvider.setEnabled(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A missing type defaults to 2, so an Intent without one is handled as a stop request.
            final int type = intent.getIntExtra("type", 2);
            if (type == 1) {
                // Missing coordinates default to 0.0.
                final double lat = intent.getDoubleExtra("lat", 0.0);
                final double lon = intent.getDoubleExtra("lon", 0.0);
                // Accuracy, elapsed-realtime nanos and time are all filled in, because Android
                // treats a Location without them as incomplete.
                final Location location = new Location(LocationManager.GPS_PROVIDER);
                location.setLatitude(lat);
                location.setLongitude(lon);
                location.setAccuracy(7f);
                location.setAltitude(50.0);
                location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                location.setTime(System.currentTimeMillis());
                // The provider is enabled again on each request, in case an earlier stop disabled
                // it.
                locationProvider.setEnabled(true);
                locationProvider.setLocation(location);
                if (!foregroundStarted.get()) {
                    postMockNotification(lat, lon, false);
                    foregroundStarted.set(true);
                } else {
                    postMockNotification(lat, lon, true);
                }
                // START_STICKY asks the system to restart the service if it is killed. A restart
                // can deliver a null Intent, which the branch below treats as a stop.
                return START_STICKY;
            } else {
                locationProvider.setEnabled(false);
                // Uses 25, the same id the notification is posted with.
                MockServiceController.stopForeground(this, 25);
                finishService();
            }
        } else {
            locationProvider.setEnabled(false);
            MockServiceController.stopForeground(MockLocationService.this, 25);
            finishService();
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by start Intents.
        return null;
    }

    public final void postMockNotification(double lat, double lon,boolean rePost) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // On API 26 and later, a notification only shows if its channel id refers to a channel
        // that already exists.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "com.pririvia.app.channel.id.alert");

        mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        mBuilder.setSmallIcon(R.drawable.icon_white);
        mBuilder.setContentText(lat + " , " + lon);
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setContentTitle("Current mock location");
        try {
            Class<?> activity = Class.forName("ai.driveway.insurance.ui.activities.tools.ToolMapScreen");
            Intent resultIntent = new Intent(getApplicationContext(), activity);
            resultIntent.putExtra("mock", true);
            resultIntent.putExtra("lat", lat);
            resultIntent.putExtra("lon", lon);
            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0, so a tap
            // carries the newest coordinates. FLAG_IMMUTABLE is required for PendingIntents on API
            // 31 and later.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            mBuilder.setContentIntent(resultPendingIntent);
        } catch (ClassNotFoundException e) {
            // Without the map screen the notification simply has no tap action.
        }
        Notification notification = mBuilder.build();
        // The ongoing and no-clear flags stop the user from swiping the notification away while
        // mocking is on.
        notification.flags |= (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR);

        // The first post makes the service a foreground service. Later posts go through
        // NotificationManager with the same id 25, replacing the existing notification.
        if (!rePost) {
            startForeground(25, notification);
        } else {
            mNotificationManager.notify(25, notification);
        }

    }
}
