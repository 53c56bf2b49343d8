package unnamed;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

/**
 * Base of the SDK's location services (trip recorder, geofence refresh, mock location). launch
 * starts a service that will go to the foreground, enqueue a plain one; the work ends with
 * onWorkFinished, which stops the service.
 */
public abstract class BaseLocationService extends Service {

    public static void launch(Context context, Intent intent) {
        ContextCompat.startForegroundService(context, intent);
    }

    public static void enqueue(Context context, Intent intent) {
        context.startService(intent);
    }

    /** The service's work is done: it stops itself. */
    public void onWorkFinished() {
        stopSelf();
    }

    public final void stopWakeful() {
        onWorkFinished();
    }

    public final void finishService() {
        onWorkFinished();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
