package com.pririvia.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.pririvia.sdk.model.Location;
import com.pririvia.sdk.model.crash.Confidence;
import com.pririvia.sdk.model.crash.CrashDescriptor;
import com.pririvia.sdk.model.crash.State;

import unnamed.BroadcastSender;
import unnamed.CrashReportManager;
import unnamed.MethodTracker;
import unnamed.PingManager;
import unnamed.SdkUtils;

/**
 * Process-wide singleton. Crash notifications reach the listener through a broadcast of
 * INTENT_ACTION_CRASH_DETECTED sent via BroadcastSender.
 */
public class CrashDetector {

    private static final String TAG = "com.pririvia.sdk.CrashDetector";
    public static final String INTENT_ACTION_CRASH_DETECTED = "com.pririvia.sdk.CRASH_DETECTED";

    public static final String INTENT_EXTRA_CRASH_DESCRIPTOR = "extra.CRASH_DESCRIPTOR"; // parcelable of CrashDescriptor type

    private static CrashDetector instance;

    private static final Object syncMonitor = new Object();

    private BroadcastReceiver carshStateReceiver = null;
    private CrashStateListener mListener;

    /**
     *
     * @return current CrashDetector instance
     */
    public static CrashDetector getInstance()
    {
        // The lock makes concurrent first callers share a single instance.
        synchronized (syncMonitor) {

            if (instance == null) {
                instance = new CrashDetector();
            }

            return instance;
        }
    }


    /**
     * Sends the confirmation from the Driver.
     * This should be called after onCrashDetected
     * @param confirmed true if driver confirmed that crash has happened.
     */
    public void confirmCrash(Context context, String crashId, boolean confirmed,  ConfirmedBy confirmedBy, ConfirmationListener listener) {

        MethodTracker.Companion.trace("confirmCrash", null, crashId, confirmed,listener);
        PingManager.getInstance().logMessage(PingManager.EventType.debug, "crash confirm id:" + crashId + " state:" + confirmed);
        CrashReportManager.sendConfirmation(context, confirmed, crashId, confirmedBy,listener);
    }


    public static CrashStateListener getListener(CrashDetector detector){
        return detector.mListener;
    }


    /**
     * Registers the listener to get notifications of detected crashes.
     * @param listener the crash state listener.
     */
    public void registerCrashStateListener(final CrashStateListener listener, Context context) {
        // The listener is assigned before the null check. Passing null clears it but leaves any
        // receiver registered, and later broadcasts are then dropped in onReceive.
        mListener = listener;
        MethodTracker.Companion.trace("registerCrashStateListener", null, listener, context);
        if (listener == null) {
            return;
        }

        synchronized (syncMonitor) {
            // there is another receiver retained?
            if (carshStateReceiver != null) {
                try {
                    BroadcastSender.getInstance(context).unregister(carshStateReceiver);
                    carshStateReceiver = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            carshStateReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                    if (intent.getAction().equals(INTENT_ACTION_CRASH_DETECTED)) {

                        // The listener is read at delivery time, so a later registration or
                        // unregistration takes effect for broadcasts already registered.
                        if(getListener(CrashDetector.this) != null)
                            getListener(CrashDetector.this).onCrashDetected((CrashDescriptor)intent.getParcelableExtra(INTENT_EXTRA_CRASH_DESCRIPTOR));
                    }
                }
            };

            IntentFilter intentFilter = new IntentFilter(INTENT_ACTION_CRASH_DETECTED);
            BroadcastSender.getInstance(context).register(carshStateReceiver, intentFilter);
        }

    }

    /**
     * This simulates crash notification after a 4 second delay
     * @param loc - location where the crash occurred.
     * @param state - state where the crash occurred.
     * @param confidence - confidence of the crash occurrence.
     */
    public void simulateCrash(final Location loc, final State state, final Confidence confidence){
        MethodTracker.Companion.trace("simulateCrash", null, loc, state, confidence);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Fires on the main thread after 4000 ms. The listener is checked when it fires, so
        // unregistering within the delay suppresses it. Each call gets a fresh crash ID.
        mainHandler.postDelayed(() -> {
            if(mListener != null) {
                CrashDescriptor crashDescriptor = new CrashDescriptor(SdkUtils.newCrId(), loc, state, confidence);
                mListener.onCrashDetected(crashDescriptor);
            }
        }, 4000);
        // This is logged when the simulation is scheduled, not when it is delivered.
        PingManager.getInstance().logMessage(PingManager.EventType.cd_generic_event, "Simulation");
    }

    /**
     * Unregisters crash state listener so the crash notifications are no more delivered to App.
     */
    public void unregisterCrashStateListener(Context context) {
        MethodTracker.Companion.trace("unregisterCrashStateListener", null, context);
        // Does nothing if no receiver is registered. The listener is cleared only when
        // unregistering succeeds.
        if (carshStateReceiver != null) {

            try {
                BroadcastSender.getInstance(context).unregister(carshStateReceiver);
                carshStateReceiver = null;
                mListener = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Defines who confirmed the crash
     */
    public enum ConfirmedBy {
        /** Confirmed by the active driver */
        DRIVER,

        /** Confirmed automatically by the application */
        APP
    }
}
