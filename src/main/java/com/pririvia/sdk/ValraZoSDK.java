/*
 * Static entry point of the SDK. initialize builds one ServiceLocator from the application context
 * after a main-thread check and a license check. Most other calls fetch that locator through
 * getLocalInterpreter, delegate to it and record the call and its result with MethodTracker.
 * initialize must come before setup and before any getter that uses the locator, or
 * IllegalStateException is thrown. getSdkVersion and getComplianceMonitor do not consult the
 * locator.
 */
package com.pririvia.sdk;

import android.content.Context;

import com.pririvia.sdk.compliance.ComplianceMonitor;
import com.pririvia.sdk.error.ValraZoSDKException;
import com.pririvia.sdk.model.DeviceInfo;
import com.pririvia.sdk.model.Driver;
import com.pririvia.sdk.model.DrivingStatistics;
import com.pririvia.sdk.model.TripData;
import com.pririvia.sdk.simulation.SimulationController;

import java.util.List;

import unnamed.ComplianceRegistry;
import unnamed.IntResources;
import unnamed.MethodTracker;
import unnamed.ServiceLocator;
import unnamed.StringResources;

public class ValraZoSDK {
    /**
     * Set only by a successful initialize and never cleared in this class; null means the SDK is
     * not initialized.
     */
    private static ServiceLocator interpreter;

    public static String getAppInstanceID() {
        String appInstanceId = getLocalInterpreter().getAppInstanceId();
        MethodTracker.Companion.trace("appInstanceID", appInstanceId, new Object[]{null});
        return appInstanceId;
    }

    public static SDKRuntimeConfigurator getConfigurator() {

        SDKRuntimeConfigurator configurator = getLocalInterpreter().getConfigurator();
        MethodTracker.Companion.trace("getConfigurator", configurator, new Object[]{null});

        return configurator;
    }

    public static CrashDetector getCrashDetector() {
        CrashDetector crashDetector = getLocalInterpreter().getCrashDetector();
        MethodTracker.Companion.trace("getCrashDetector", crashDetector, new Object[]{null});
        return crashDetector;
    }

    public static DeviceInfo getDeviceInfo() {
        DeviceInfo deviceInfo = getLocalInterpreter().getDeviceInfo();
        MethodTracker.Companion.trace("getDeviceInfo", deviceInfo, new Object[]{null});
        return deviceInfo;
    }

    public static Driver getDriver() {
        Driver driver = getLocalInterpreter().getDriver();
        MethodTracker.Companion.trace("getDriver", driver, new Object[]{null});
        return driver;
    }

    public static DrivingStatistics getDrivingStatistics() {
        DrivingStatistics drivingStatistics = getLocalInterpreter().getDrivingStatistics();
        MethodTracker.Companion.trace("getDrivingStatistics", drivingStatistics, new Object[]{null});
        return drivingStatistics;
    }

    /**
     * Synchronized on the class like initialize and setup, so a caller that arrives while
     * initialize runs waits, then sees the fully initialized locator rather than null.
     */
    private static synchronized ServiceLocator getLocalInterpreter() {
        ServiceLocator serviceLocator = interpreter;
        if (serviceLocator != null) {
            return serviceLocator;
        }
        throw new IllegalStateException("Drive-It SDK must be initialized first to work correctly");
    }

    public static String getRegisteredGUID() {
        String registeredGuid = getLocalInterpreter().getRegisteredGuid();
        MethodTracker.Companion.trace("getRegisteredGUID", registeredGuid, new Object[]{null});
        return registeredGuid;
    }

    public static String getSdkVersion(Context context) {
        // Built from resources rather than the locator: a version name of 3.2 and a version code
        // of 15 give "3.2.15".
        String str = context.getResources().getString(StringResources.SDK_VERSION_NAME) + "." + context.getResources().getInteger(IntResources.SDK_VERSION_CODE);
        MethodTracker.Companion.trace("getSdkVersion", str, context);
        return str;
    }

    public static List<TripData> getTripList() {
        // The list is requested from the locator once for the trace and again for the returned
        // value.
        MethodTracker.Companion.trace("getTripList", getLocalInterpreter().getTripList(), new Object[]{null});
        return getLocalInterpreter().getTripList();
    }

    public static synchronized void initialize(Context context) {
        // A second call after a successful one does nothing and keeps the first locator.
        if (interpreter == null) {
            if (ServiceLocator.isMainThread()) {
                if (ServiceLocator.checkLicense(context)) {
                    // Only the application context is handed to the locator, not the context the
                    // caller passed in.
                    ServiceLocator serviceLocator = ServiceLocator.create(context.getApplicationContext());
                    serviceLocator.initialize();
                    // initialize() runs before the field is assigned, so if it throws, interpreter
                    // stays null and a later call can try again.
                    interpreter = serviceLocator;
                    MethodTracker.Companion.trace("init", null, context);
                    return;
                }
                // Reached when the license check fails; no locator is created and interpreter
                // stays null.
                ValraZoSDKException.throwException("Drive-It SDK failed to load the license. Please make sure license file exists, was not modified and is not corrupted");
                return;
            }
            ValraZoSDKException.throwException("Drive-It SDK must be initialized on the main thread");
        }
    }

    public static boolean isInTrip() {
        boolean isInTrip = getLocalInterpreter().isInTrip();
        MethodTracker.Companion.trace("isInTrip", Boolean.valueOf(isInTrip), new Object[]{null});
        return isInTrip;
    }

    public static void registerTripStateListener(TripStateListener tripStateListener) {
        MethodTracker.Companion.trace("registerTripStateListener", null, tripStateListener);
        getLocalInterpreter().registerTripStateListener(tripStateListener);
    }

    /**
     * The listener is passed through to the locator with the application context, and the trace is
     * written only after the delegation returns.
     */
    public static synchronized void setup(String str, Context context, SetupResultListener setupResultListener) {
        if (interpreter != null) {
            interpreter.setup(str, context.getApplicationContext(), setupResultListener);
            MethodTracker.Companion.trace("setup", null, str, context, setupResultListener);
            return;
        }
        ValraZoSDKException.throwException("Drive-It SDK must be initialized first to work correctly");
    }

    public static void unregisterTripStateListener(TripStateListener tripStateListener) {
        // Unlike registerTripStateListener, the listener is left out of the trace arguments.
        MethodTracker.Companion.trace("unregisterTripStateListener", null, new Object[0]);
        getLocalInterpreter().unregisterTripStateListener(tripStateListener);
    }

    private ValraZoSDK() {
    }

    public static ComplianceMonitor getComplianceMonitor() {
        // Goes straight to ComplianceRegistry without getLocalInterpreter, so no initialization
        // check or trace happens here.
        return ComplianceRegistry.getMonitor();
    }

    public static SimulationController getSimulationController() {
        // Delegates without a MethodTracker trace, but still throws IllegalStateException before
        // initialize.
        return getLocalInterpreter().getSimulationController();
    }
}
