/*
 * Registers an Activity Transition request backed by a PendingIntent, and can remove or renew that
 * request. prepare() stores the application context for schedule(); without it, schedule() falls
 * back to ServiceLocator3's context. register and unregister build the same PendingIntent (same
 * receiver, same request code), which is what lets a removal match the earlier registration.
 * Registration outcomes go to the ping log.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.DetectedActivity;
import com.pririvia.core.common.wrk.WorkScheduler;
import com.pririvia.core.driving.detection.transition.TransitionBroadcastReceiver;
import com.valrazo.infrastructure.workers.BaseWorker;

import java.util.ArrayList;
import java.util.List;

/**
 * Trip start trigger through the Activity Transition API: IN_VEHICLE enter and exit are delivered
 * to TransitionBroadcastReceiver. TransitionApiRestartWorker re-registers them periodically.
 */
public final class TransitionDetection {

    /**
     * The fixed request code together with the receiver class identify one PendingIntent, and
     * FLAG_UPDATE_CURRENT reuses it instead of creating a second one.
     */
    private static final int REQUEST_CODE = 3001;
    private static Context appContext;

    private TransitionDetection() {
    }

    public static void prepare(Context context) {
        // The application context is kept rather than the caller's, so this static field holds no
        // activity.
        appContext = context.getApplicationContext();
    }

    /**
     * Registers the transition updates now; unless oneTime, also (re)schedules the periodic
     * restart with the given policy.
     */
    public static void schedule(boolean oneTime, BaseWorker.ReplacePolicy replacePolicy) {
        Context context = appContext != null ? appContext : ServiceLocator3.appContext;
        register(context);
        if (!oneTime) {
            // With oneTime set, only the immediate registration is made, and any periodic restart
            // already scheduled is left as it is.
            WorkScheduler.scheduleTransitionApiRestart(replacePolicy);
        }
    }

    static PendingIntent pendingIntent(Context context) {
        Intent intent = new Intent(context, TransitionBroadcastReceiver.class);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The system adds the transition result as extras.
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        return PendingIntent.getBroadcast(context, REQUEST_CODE, intent, flags);
    }

    @SuppressLint("MissingPermission")
    public static void register(final Context context) {
        List<ActivityTransition> transitions = new ArrayList<>();
        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.IN_VEHICLE)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build());
        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.IN_VEHICLE)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                .build());
        try {
            // The registration time is stamped before the request is sent, so even a transition
            // delivered right after registering falls inside the TransitionDelay window.
            TransitionDelay.markStart();
            // The request runs asynchronously, and success or failure arrives later through the
            // listeners. A SecurityException thrown here is logged with the same message as an
            // asynchronous failure.
            ActivityRecognition.getClient(context)
                    .requestActivityTransitionUpdates(new ActivityTransitionRequest(transitions), pendingIntent(context))
                    .addOnSuccessListener(v -> PingManager.getInstance().logMessage(
                            PingManager.EventType.transition_api, "transition updates registered"))
                    .addOnFailureListener(e -> PingManager.getInstance().logMessage(
                            PingManager.EventType.transition_api, "transition register failed: " + e.getMessage()));
        } catch (SecurityException e) {
            PingManager.getInstance().logMessage(PingManager.EventType.transition_api,
                    "transition register failed: " + e.getMessage());
        }
    }

    @SuppressLint("MissingPermission")
    public static void unregister(Context context) {
        try {
            // A permission error on removal is only printed, so restart still goes on to register.
            ActivityRecognition.getClient(context).removeActivityTransitionUpdates(pendingIntent(context));
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes and registers again, so a registration dropped by the system is renewed.
     */
    public static void restart(Context context) {
        // Removal comes first; register then stamps a fresh TransitionDelay start, so the activity
        // reported right after re-registering is also not taken as a drive start.
        unregister(context);
        register(context);
    }
}
