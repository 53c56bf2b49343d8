/*
 * Tracks app visibility and activity lifetime for the SDK. onForeground and onBackground run on
 * ON_START and ON_STOP of whatever lifecycle this observer is added to. Each sets inForeground,
 * logs a ping and sends a "background_state" broadcast, and the foreground path also requests unit
 * updates, schedules a trip-type sync and stores an entry time. The activity callbacks keep a
 * counter that starts the session tracker when the first activity is created and stops it when the
 * last one is destroyed.
 */
package com.pririvia.intsdk.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.valrazo.infrastructure.workers.BaseWorker;
import com.pririvia.core.common.wrk.WorkScheduler;

import unnamed.BluetoothSupport;
import unnamed.SessionTracker;
import unnamed.BroadcastSender;
import unnamed.ComplianceRegistry;
import unnamed.PingManager;
import unnamed.ServiceLocator3;
import androidx.lifecycle.LifecycleObserver;

public class BackgroundStateObserver implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    public static final String logTag = BackgroundStateObserver.class.getSimpleName();
    /**
     * Written only by the two lifecycle handlers and read by isForeground and isBackground, so it
     * stays false until the first ON_START.
     */
    public boolean inForeground = false;
    /**
     * Counts onActivityCreated calls minus onActivityDestroyed calls, not starts; two activities
     * created and one destroyed leaves 1, so the session keeps running.
     */
    public int startedActivityCount=0;

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onBackground() {
        inForeground = false;
        PingManager.getInstance().logMessage(PingManager.EventType.foreground_state_change, "bg");
        broadcastState("bg");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onForeground() {
        inForeground = true;
        PingManager.getInstance().logMessage(PingManager.EventType.foreground_state_change, "fg");
        broadcastState("fg");
        ComplianceRegistry.getInstance().requestUnitsUpdate();
        WorkScheduler.scheduleTripTypesSync(BaseWorker.ReplacePolicy.SOFT_REPLACE, 0);
        // The entry time is stored only when the device is unlocked, so a start on a locked screen
        // leaves the previously stored value in place.
        if (BluetoothSupport.utils.isDeviceUnlocked(ServiceLocator3.appContext)) {
            saveForegroundEntryTime(System.currentTimeMillis());
        }
    }

    public final void broadcastState(String state) {
        Intent broadcastIntent = new Intent("background_state");
        broadcastIntent.putExtra("extra_background_event_time", System.currentTimeMillis());
        broadcastIntent.putExtra("extra_background_event_state", state);
        BroadcastSender.getInstance(ServiceLocator3.appContext).sendBroadcast(broadcastIntent);
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Checked before the increment, so only the change from zero activities to one starts the
        // session.
        if (startedActivityCount == 0) {
            SessionTracker.getInstance().start(ServiceLocator3.appContext);
        }
        startedActivityCount++;
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        startedActivityCount--;
        if (startedActivityCount == 0) {
            SessionTracker.getInstance().stop(ServiceLocator3.appContext);
        }
    }

    public static void saveForegroundEntryTime(long l) {
        ServiceLocator3.storageManager.put("pref_fg_entr_tm", l, false);
    }

    /**
     * Is the app in the background?
     */
    public boolean isBackground() {
        return !inForeground;
    }

    /**
     * Is the app in the foreground?
     */
    public boolean isForeground() {
        return inForeground;
    }
}
