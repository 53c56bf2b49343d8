/*
 * Tracks the trip recorder's state in a process-wide singleton and decides whether a trip
 * recording may start. tryStartRecording runs a fixed series of checks and, when they pass,
 * launches TripRecorderService with the start reason in an Intent. Other callers move the state
 * through the detecting, recording, crash-detect and idle setters, startTrip and stopTrip. tripId,
 * startMode and recorderState are read and written under lock, tripStartTime under the instance
 * monitor, and tripType without synchronization. Two one-shot listeners are fired and then
 * cleared: the end listener by notifyTripEnded and the stop listener by stopTrip.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.pririvia.core.driving.TripRecorderService;
import com.pririvia.sdk.SDKRuntimeConfigurator;
import com.pririvia.sdk.model.TripType;

/**
 * Manages trip recording
 */
public class TripRecordingManager {
    /**
     * Storage key for the background-activity switch; isBackgroundEnabled reads it with a default
     * of true, so an unset key counts as enabled.
     */
    public static final String SHARED_PREFERENCES_KEY_IOT_BACKGROUND_ACTIVITY_ENABLED = "com.pririvia.sdk.s_bg_a_en";
    /**
     * Shared instance, created lazily by getInstance; the public constructor still allows other
     * instances to be made.
     */
    public static TripRecordingManager instance = null;

    public enum RecorderState {
        detectingTrip, recordingTrip, crashDetectInProgress, idle
    }

    public enum StartMode {
        /**
         * getValue exposes fixed codes: AUTOMATIC 0, MANUAL 1, IDLE 2.
         */
        AUTOMATIC(0), MANUAL(1), IDLE(2);
        private final int value;

        StartMode(final int newValue) {
            value = newValue;
        }

        public int getValue() {
            return value;
        }
    }

    public interface TripStopCallback {
        void onTripStopped(String tripId);
    }

    public interface TripEndCallback {
        void onTripEnded(boolean tripDeleted, TripFailureReason failureReason);
    }

    /**
     * Monitor guarding tripId, startMode and recorderState; Java monitors are reentrant, which
     * tryStartRecording and stopTrip rely on when they call other methods that lock it again.
     */
    public final Object lock = new Object();
    public StartMode startMode = StartMode.IDLE;
    public String tripId;

    public long tripStartTime;
    public TripType tripType = TripType.NONE;
    public RecorderState recorderState = RecorderState.idle;
    public TripStopCallback tripStartListener;
    public TripEndCallback tripEndListener;


    public TripRecordingManager() {
    }

    public static synchronized TripRecordingManager getInstance() {
        if (instance == null) {
            instance = new TripRecordingManager();
        }

        return instance;
    }

    /**
     * Does nothing unless a user is logged in; on Android O and later the wakeful start path is
     * used, and on older versions the work is enqueued.
     */
    public static void startService(Context context, Intent intent) {
        if (UserSession.isLoggedIn()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                WakefulIntentService.startWakeful(context, TripRecorderService.class, intent);
            } else {
                WakefulIntentService.enqueueWakeful(context, TripRecorderService.class, intent);
            }
        }
    }

    public final void clearTripId() {
        synchronized (lock) {
            tripId = null;
        }
    }

    /**
     * Takes the instance monitor first and then lock, so it can wait on both the tripStartTime
     * accessors and the lock-guarded setters.
     */
    public synchronized String getTripId() {
        synchronized (lock) {
            return tripId;
        }
    }

    public StartMode getStartMode() {
        synchronized (lock) {
            return startMode;
        }
    }

    public boolean isCrashDetectInProgress() {
        synchronized (lock) {
            return recorderState == RecorderState.crashDetectInProgress;
        }
    }

    public boolean isDetectingTrip() {
        synchronized (lock) {
            return recorderState == RecorderState.detectingTrip;
        }
    }

    public boolean isRecordingTrip() {
        synchronized (lock) {
            return recorderState == RecorderState.recordingTrip;
        }
    }

    /**
     * Only recording and detecting count as active; crashDetectInProgress and idle both return
     * false.
     */
    public boolean isTripActive() {
        synchronized (lock) {
            return recorderState == RecorderState.recordingTrip
                    || recorderState == RecorderState.detectingTrip;
        }
    }

    /**
     * The first failing check ends the call, in this order: SDK ready, logged in, background
     * enabled, airplane mode, already recording, detecting or crash-detecting, background location
     * permission, recording available, battery. The SDK, login, background and permission failures
     * also fire the end listener with a reason; the airplane, suspended and low-battery failures
     * only log, and the busy states return silently, so in those cases a registered end listener
     * stays pending.
     */
    public void tryStartRecording(TripContext.TripReason reason, Bundle reasonMetaData, Context context) {
        synchronized (lock) {
            if (!SdkUtils.isSdkReady()) {
                ElapsedClock.logStartFailure(reason, StopState.StopReason.APP_TERMINATION);
                notifyTripEnded(false, TripFailureReason.UNKNOWN);
                return;
            }

            if (!UserSession.isLoggedIn()) {
                ElapsedClock.logStartFailure(reason, StopState.StopReason.LOGOUT);
                notifyTripEnded(false, TripFailureReason.UNKNOWN);
                return;
            }

            if (!isBackgroundEnabled()) {
                ElapsedClock.logStartFailure(reason, StopState.StopReason.BG_DISABLED);
                notifyTripEnded(false, TripFailureReason.BACKGROUND_ACTIVITY_DISABLED);
                return;
            }

            if (NetworkUtil.Companion.isAirplaneModeOn(context)) {
                ElapsedClock.logStartFailure(reason, StopState.StopReason.AIRPLANE);
                return;
            }

            if (isRecordingTrip()) {
                return;
            }

            if (isDetectingTrip()) {
                return;
            }

            if (isCrashDetectInProgress()) {
                return;
            }

            if (!PermissionUtils.hasBackgroundAccessAlias(context)) {
                ElapsedClock.logStartFailure(reason, StopState.StopReason.NO_PERMISSION);
                notifyTripEnded(false, TripFailureReason.NO_LOCATION_PERMISSION);
                return;
            }

            if (!isTripRecordingAvailable()) {
                ElapsedClock.logStartFailure(reason, StopState.StopReason.SUSPENDED);
                return;
            }

            if (!SdkUtils.isBatteryOk(context,
                    ServiceLocator3.configController
                            .getConfig())) {
                // A low battery additionally publishes a LOW_BATTERY geofence reason update
                // through the application context.
                GeoFenceUpdates.Companion.onReasonUpdate(ServiceLocator3.appContext,
                        GeoFenceUpdates.GeoUpdateReason.LOW_BATTERY);
                ElapsedClock.logStartFailure(reason, StopState.StopReason.LOW_BATTERY);
                return;
            }

            // The device-level permission is read again here; when it denies recording, the call
            // ends without logging or notifying.
            if (DeviceInfo2.getInstance()
                    .isTripRecordingAllowed()) {
                Intent intent = new Intent(context, TripRecorderService.class);
                // The start reason travels under the tr_st_r extra, and any metadata bundle is
                // merged into the same Intent's extras.
                intent.putExtra("tr_st_r", reason);
                if (reasonMetaData != null) {
                    intent.putExtras(reasonMetaData);
                }

                startService(context, intent);
            }
        }
    }

    public void setCrashDetectInProgress() {
        synchronized (lock) {
            recorderState = RecorderState.crashDetectInProgress;
        }
    }

    public void setRecordingTrip() {
        synchronized (lock) {
            recorderState = RecorderState.recordingTrip;
        }
    }

    public void setDetectingTrip() {
        synchronized (lock) {
            recorderState = RecorderState.detectingTrip;
        }
    }

    /**
     * Moves to recordingTrip, stores the id and start mode, then fires the pending end listener
     * with the given deletion flag and reason, so the outcome of a start attempt is reported on
     * success as well.
     */
    public void startTrip(boolean manuallyStarted, boolean tripDeleted, TripFailureReason failureReason,
            String tripId) {
        synchronized (lock) {
            setRecordingTrip();
            this.tripId = tripId;
            startMode = manuallyStarted ? StartMode.MANUAL : StartMode.AUTOMATIC;
            notifyTripEnded(tripDeleted, failureReason);
        }
    }

    /**
     * Resets state and mode to idle and hands the passed tripId, not the stored one, to the stop
     * listener before clearing the stored id; clearTripId locks lock again.
     */
    public void stopTrip(String tripId) {
        synchronized (lock) {
            recorderState = RecorderState.idle;
            startMode = StartMode.IDLE;

            if (tripStartListener != null) {
                tripStartListener.onTripStopped(tripId);
                tripStartListener = null;
            }

            clearTripId();
        }
    }

    /**
     * Not synchronized itself; every caller shown here invokes it while holding lock. It does
     * nothing when no listener is registered.
     */
    public final void notifyTripEnded(boolean tripDeleted, TripFailureReason failureReason) {
        if(tripEndListener != null) {
            tripEndListener.onTripEnded(tripDeleted, failureReason);
            tripEndListener = null;
        }
    }

    /**
     * Leaves recordingTrip untouched but drops detectingTrip or crashDetectInProgress to idle.
     */
    public void setIdleUnlessRecording() {
        synchronized (lock) {
            if (!isRecordingTrip()) {
                recorderState = RecorderState.idle;
            }
        }
    }

    public synchronized void setTripStartTime(long tripStartTime) {
        this.tripStartTime = tripStartTime;
    }

    /**
     * Acts only while detecting: it logs a debug ping and broadcasts the u_m_s_s_d action; in any
     * other state nothing happens.
     */
    public void stopSpeedDetection(Context context) {
        synchronized (lock) {
            if (isDetectingTrip()) {
                Intent intent = new Intent("u_m_s_s_d");
                PingManager.getInstance()
                           .logMessage(PingManager.EventType.debug,
                                   "stop speed detect manually");
                BroadcastSender.getInstance(context)
                               .sendBroadcast(intent);
            }
        }
    }

    /**
     * Acts only while recording; the save mode is attached to the broadcast as the
     * extra_stop_driving_manual_save extra.
     */
    public void stopDrivingManually(Context context, StopState.SaveMode saveMode) {
        synchronized (lock) {
            if (isRecordingTrip()) {
                Intent intent = new Intent("stop_driving_manual");
                intent.putExtra("extra_stop_driving_manual_save", saveMode);
                BroadcastSender.getInstance(context)
                               .sendBroadcast(intent);
            }
        }
    }

    public static boolean isBackgroundEnabled() {
        return ServiceLocator3.storageManager
                         .getBoolean(SHARED_PREFERENCES_KEY_IOT_BACKGROUND_ACTIVITY_ENABLED,
                                 true);
    }

    /**
     * True only when both the device check and the runtime configuration allow trip recording.
     */
    public static boolean isTripRecordingAvailable() {
        return DeviceInfo2.getInstance().isTripRecordingAllowed()
                && SDKRuntimeConfigurator.getInstance()
                        .isTripRecordingEnabled();
    }

    public synchronized long getTripStartTime() {
        return tripStartTime;
    }

    public TripType getTripType() {
        return tripType;
    }

    public void setIdle() {
        synchronized (lock) {
            recorderState = RecorderState.idle;
        }
    }

    public void setTripType(TripType tripType) {
        this.tripType = tripType;
    }
}
