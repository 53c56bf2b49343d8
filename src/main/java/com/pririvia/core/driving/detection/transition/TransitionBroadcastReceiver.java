/*
 * Handles activity transition broadcasts once the SDK is ready and a user is logged in, and marks
 * the app exit reason as a transition before any filtering. It drops every event when a trip was
 * killed, and it only logs in-vehicle events that arrive within the delay window after the start
 * time kept by TransitionDelay. Outside that window, and only when the transition API is enabled
 * in config, an in-vehicle enter starts trip recording and an in-vehicle exit sends the
 * ACTIVITY_TRANSITION_EXIT broadcast. Events for other activity types are ignored.
 */
package com.pririvia.core.driving.detection.transition;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;

import unnamed.AppExitReporter;
import unnamed.BroadcastSender;
import unnamed.ComplianceStatusReporter;
import unnamed.DeviceInfo3;
import unnamed.PingManager;
import unnamed.SdkUtils;
import unnamed.ServiceLocator3;
import unnamed.TransitionDelay;
import unnamed.TripContext;
import unnamed.TripKillTracker;
import unnamed.TripRecordingManager;

/**
 * A broadcast receiver for activity transition updates.
 * On an in-vehicle enter it starts trip recording, on an in-vehicle exit it broadcasts ACTIVITY_TRANSITION_EXIT.
 */
public class TransitionBroadcastReceiver extends BroadcastReceiver {

    public static final String className = TransitionBroadcastReceiver.class.getCanonicalName();

    @Override
    public void onReceive(Context context, Intent intent) {

        // When either check fails the broadcast is dropped silently, and even the exit reason is
        // left unchanged.
        if (SdkUtils.isSdkReady() && DeviceInfo3.isUserLoggedIn()) {

            // This is set before the kill and delay checks, so broadcasts that are later filtered
            // out still count as a transition launch.
            ServiceLocator3.appLaunchMonitor.setExitReason(AppExitReporter.ExitReason.TRANSITION);


            // This check comes before the delay window, so after a killed trip the events are
            // neither recorded nor logged as filtered.
            if(TripKillTracker.INSTANCE.wasTripKilled()) {
                PingManager.getInstance().logMessage(PingManager.EventType.debug, "consumed by trip was killed condition");
                return;
            }

            // ignore transitions that arrive within the max delay after the start time
            long transitionDelta =  SystemClock.elapsedRealtime() - TransitionDelay.getStartTime();
            // Both values come from elapsedRealtime, so the window counts time spent in sleep and
            // ignores wall-clock changes; with a start time of 10,000 ms and a current time of
            // 12,000 ms, the delta is 2,000 and the events are dropped whenever MAX_DELAY is above
            // 2,000.
            if (transitionDelta < TransitionDelay.MAX_DELAY) {

                //log filtered out/consumed by timer - transition api
                if (ActivityTransitionResult.hasResult(intent)) {
                    ActivityTransitionResult result = ActivityTransitionResult.extractResult(intent);
                    if (result != null) {
                        // activity type 0: in vehicle; transition type 0: enter, 1: exit
                        for (ActivityTransitionEvent event : result.getTransitionEvents()) {
                            if (event.getActivityType() == 0 && event.getTransitionType() == 0) {
                                PingManager.getInstance().logMessage(PingManager.EventType.transition_api, "act: IN_VEHICLE, type: ENTER - FILTERED OUT - MAX DELAY " + TransitionDelay.MAX_DELAY);
                            } else if (event.getActivityType() == 0 && event.getTransitionType() == 1) {
                                PingManager.getInstance().logMessage(PingManager.EventType.transition_api, "act: IN_VEHICLE, type: EXIT- FILTERED OUT - MAX DELAY " + TransitionDelay.MAX_DELAY);
                            }

                        }
                    }
                }
                // This returns even when the intent carries no result, so the config check never
                // runs inside the window.
                return;
            }

            // The config is read on every broadcast, so enabling or disabling the transition API
            // takes effect on the next event without re-registering.
            if (ServiceLocator3.configController.getConfig().getTripDetection().getTransitionApiConfig().getEnabled()) {

                if (ActivityTransitionResult.hasResult(intent)) {
                    ActivityTransitionResult result = ActivityTransitionResult.extractResult(intent);
                    if (result != null) {
                        for (ActivityTransitionEvent event : result.getTransitionEvents()) {

                            if (event.getActivityType() == 0 && event.getTransitionType() == 0) {
                                //ping - transition api
                                PingManager.getInstance().logMessage(PingManager.EventType.transition_api, "act: IN_VEHICLE, type: ENTER");
                                // The compliance trip start is reported only when no trip is
                                // active, but tryStartRecording is still called on every enter, so
                                // a repeated enter during a trip is left for it to handle.
                                if (!TripRecordingManager.getInstance().isTripActive()) {
                                    ComplianceStatusReporter.INSTANCE.reportTripStart();
                                }
                                TripRecordingManager.getInstance().tryStartRecording(TripContext.TripReason.TRANSITION, null, context);
                            } else if (event.getActivityType() == 0 && event.getTransitionType() == 1) {
                                //ping - transition api
                                PingManager.getInstance().logMessage(PingManager.EventType.transition_api, "act: IN_VEHICLE, type: EXIT");
                                // An exit does not stop recording here and only notifies whatever
                                // listens for the broadcast.
                                sendTransitionExit();
                            }
                        }
                    }
                }
            } else {
                PingManager.getInstance().logMessage(PingManager.EventType.debug, "transition received, but disabled in config");
            }

        }
    }

    /**
     * Uses the application context from ServiceLocator3 rather than the receiver's context, and
     * listeners must match this exact action string.
     */
    public final void sendTransitionExit() {
        Intent intent = new Intent();
        intent.setAction("ACTIVITY_TRANSITION_EXIT");
        BroadcastSender.getInstance(ServiceLocator3.appContext).sendBroadcast(intent);
    }
}
