package com.pririvia.sdk;

import android.os.Bundle;

import com.pririvia.core.common.wrk.WorkScheduler;

import unnamed.GeoFenceUpdates;
import unnamed.MethodTracker;
import unnamed.NotificationApi;
import unnamed.PingManager;
import unnamed.SdkUtils;
import unnamed.ServiceLocator3;

/**
 * Process-wide singleton. Trip recording and the WiFi-only flag are persisted through
 * storageManager, while crash detection is held in memory only.
 */
public class SDKRuntimeConfigurator {
    private static SDKRuntimeConfigurator instance;

    /**
     * Not persisted. Crash detection is off in every new instance until enableCrashDetection is
     * called.
     */
    private boolean isCrashEnabledByApp = false;

    private static final Object syncMonitor = new Object();

    public static SDKRuntimeConfigurator getInstance() {
        synchronized (syncMonitor) {

            if ( instance == null ) {
                instance = new SDKRuntimeConfigurator();
            }

            return instance;
        }
    }

    /**
     * Changes the trip detection state
     * @param  state - new tripDetectionEnabled value
     */
    private synchronized void setTripDetection(boolean state) {
        MethodTracker.Companion.trace("setTripDetection", null, state);

        // Defaults to true, so trip recording is allowed until it is explicitly disabled.
        boolean currentState = ServiceLocator3.storageManager.getBoolean("com.pririvia.sdk.TRIP_RECORDING_ALLOWED", true);

        // Storage is written only on a real change. The geofence report is sent only for the
        // off-to-on transition, before the new value is stored.
        if (currentState != state) {
            if (state) GeoFenceUpdates.Companion.onReasonUpdate(ServiceLocator3.appContext, GeoFenceUpdates.GeoUpdateReason.TRIP_DETECTION_ENABLED);
            ServiceLocator3.storageManager.put("com.pririvia.sdk.TRIP_RECORDING_ALLOWED", state, false);
        }
    }


    /**
     * Disables crash detection
     */
    public void disableCrashDetection() {
        MethodTracker.Companion.trace("disableCrashDetection", null, new Object[]{null});
        // Unlike the trip methods, the crash flag is changed without synchronization.
        isCrashEnabledByApp = false;
        PingManager.getInstance().logMessage(PingManager.EventType.sdk_acn_state, "0");
    }


    /**
     * Disables trip recording.
     */
    public synchronized void disableTripRecording() {
        MethodTracker.Companion.trace("disableTripRecording", null, new Object[]{null});
        PingManager.getInstance().logMessage(PingManager.EventType.debug, "sdk disable trip recording");
        setTripDetection(false);
    }


    /**
     * Enables crash detection
     */
    public void enableCrashDetection() {
        MethodTracker.Companion.trace("enableCrashDetection", null, new Object[]{null});
        isCrashEnabledByApp = true;
        PingManager.getInstance().logMessage(PingManager.EventType.sdk_acn_state, "1");
    }

    /**
     * Enables trip recording.
     */
    public synchronized void enableTripRecording() {
        MethodTracker.Companion.trace("enableTripRecording", null, new Object[]{null});
        PingManager.getInstance().logMessage(PingManager.EventType.debug, "sdk enable trip recording");
        setTripDetection(true);
    }

    /** Checks whether the state of the SDK background activity is paused
     * @return - true, if the state of the SDK background activity is paused
     */
    public synchronized boolean isBackgroundActivityPaused() {
        // Paused is the inverse of the stored enabled flag, which defaults to true, so the SDK is
        // not paused by default.
        boolean backgroundActivityPaused = !isSdkBgActivityEnabled();
        MethodTracker.Companion.trace("isBackgroundActivityPaused", backgroundActivityPaused, new Object[]{null});

        return backgroundActivityPaused;
    }

    public boolean isCrashDetectionEnabled() {
        MethodTracker.Companion.trace("isEnabled", isCrashEnabledByApp, new Object[]{null});
        return isCrashEnabledByApp;
    }

    public synchronized  boolean isTripRecordingEnabled() {
        // Same key and default as setTripDetection, so both agree before any value is stored.
        boolean isTripRecordingEnabled = ServiceLocator3.storageManager.getBoolean("com.pririvia.sdk.TRIP_RECORDING_ALLOWED", true);
        MethodTracker.Companion.trace("isTripRecordingEnabled", isTripRecordingEnabled, new Object[]{null});
        return isTripRecordingEnabled;
    }

    /**
     * Gets onlyWifi flag's value: the flag indicates whether only Wifi (and no other network type) is allowed when initiating data upload to server
     * @return true if upload is allowed on wifi network only.
     */
    public synchronized boolean isUploadDataWifiOnly() {
        boolean uploadWifiOnly = getIsWiFiUploadOnly();
        MethodTracker.Companion.trace("isUploadDataWifiOnly", uploadWifiOnly, new Object[]{null});
        return uploadWifiOnly;
    }

    public synchronized void onRemotePushReceived(String path, Bundle data) {
        MethodTracker.Companion.trace("onRemotePushReceived", null, path, data);
        PingManager.getInstance().logMessage(PingManager.EventType.debug, "push received");
        // The push path and data are only traced. Any push simply schedules endpoint command
        // processing.
        WorkScheduler.scheduleEndPointCommands(true);
    }

    /** Pauses the background activity of the SDK.*/
    public synchronized void pauseBackgroundActivity() {
        MethodTracker.Companion.trace("pauseBackgroundActivity", null, new Object[]{null});
        SdkUtils.setBackgroundRefresh(false, ServiceLocator3.appContext);
    }

    /** Resumes the background activity of the SDK.*/
    public synchronized void resumeBackgroundActivity() {
        MethodTracker.Companion.trace("resumeBackgroundActivity", null, new Object[]{null});
        SdkUtils.setBackgroundRefresh(true, ServiceLocator3.appContext);
    }

    /**
     * allows to set custom icon to show in trip notification. It should be a valid drawble resource ID
     * @param resourceId
     */
    public synchronized void setInTripNotificationIcon(int resourceId) {
        // The cast assumes applicationApi implements NotificationApi. Otherwise it throws
        // ClassCastException.
        MethodTracker.Companion.trace("setInTripNotificationIcon", null, resourceId);
        ((NotificationApi)ServiceLocator3.applicationApi).setNotificationIcon(resourceId);
    }

    /**
     * Sets onlyWifi flag's value: the flag indicates whether only Wifi (and no other network type) is allowed when initiating data upload to server
     * @param onlyWifi new value of flag
     */
    public synchronized void setUploadDataWifiOnly(boolean onlyWifi) {
        MethodTracker.Companion.trace("setUploadDataWifiOnly", null, onlyWifi);
        setWiFiUploadOnly(onlyWifi);
    }

    private static boolean getIsWiFiUploadOnly() {
        // Defaults to false, so uploads use any network until WiFi-only is set.
        return ServiceLocator3.storageManager.getBoolean("wf_upl_onl_ha", false);
    }

    private static boolean isSdkBgActivityEnabled() {
        return ServiceLocator3.storageManager.getBoolean("com.pririvia.sdk.s_bg_a_en", true);
    }

    private static void setWiFiUploadOnly(boolean uploadOnly) {
        ServiceLocator3.storageManager.put("wf_upl_onl_ha", uploadOnly, false);
    }
}
