package com.pririvia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.pririvia.core.driving.helpers.BaseTripData;
import com.pririvia.sdk.compliance.ComplianceMonitorListener;
import com.pririvia.sdk.compliance.CompliancePermissionUnit;
import com.pririvia.sdk.compliance.ComplianceSettingsUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.GeoPoint;
import unnamed.ServiceLocator;
import unnamed.ServiceLocator3;

/**
 * The public SDK calls, behind the licence check, answered from the SDK's stored state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkCoreTestApplication.class)
public class SdkPublicCallsTest {

    @Test
    public void appInstanceIdIsMadeOnceAndKept() {
        String id = ValraZoSDK.getAppInstanceID();
        assertTrue(id.startsWith("ap_"));
        assertEquals(id, ValraZoSDK.getAppInstanceID());
    }

    @Test
    public void runtimeSwitchesAreReadBack() {
        SDKRuntimeConfigurator configurator = ValraZoSDK.getConfigurator();
        configurator.disableTripRecording();
        assertFalse(configurator.isTripRecordingEnabled());
        configurator.enableTripRecording();
        assertTrue(configurator.isTripRecordingEnabled());
        configurator.setUploadDataWifiOnly(true);
        assertTrue(configurator.isUploadDataWifiOnly());
        configurator.enableCrashDetection();
        assertTrue(configurator.isCrashDetectionEnabled());
    }

    @Test
    public void registeredDriverComesFromStorage() {
        assertNull(ValraZoSDK.getRegisteredGUID());
        ServiceLocator3.userData.setDriverGuid("guid-1");
        // A signed-in driver has the core config, as after setup.
        ServiceLocator3.configController.loadCachedConfig();
        assertEquals("guid-1", ValraZoSDK.getRegisteredGUID());
        assertEquals("guid-1", ValraZoSDK.getDriver().getGuid());
    }

    @Test
    public void tripsAndStatisticsComeFromStoredTrips() {
        assertTrue(ValraZoSDK.getTripList().isEmpty());
        long start = 1_700_000_000_000L;
        BaseTripData trip = new BaseTripData(start, start + 600_000L, 5.5, new GeoPoint(), 0);
        trip.tripDetectedTime = start;
        int[] parts = new int[BaseTripData.scoreCount];
        java.util.Arrays.fill(parts, 80);
        trip.setScores(80, parts);
        ServiceLocator3.tripStorageRepo.save(trip, false);
        assertEquals(1, ValraZoSDK.getTripList().size());
        assertEquals(1, ValraZoSDK.getDrivingStatistics().getNumberOfTrips());
        assertEquals(5.5, ValraZoSDK.getDrivingStatistics().getTotalMileage(), 1e-9);
        assertEquals(80, ValraZoSDK.getDrivingStatistics().getScores().get(0).getDriverScore());
        assertFalse(ValraZoSDK.isInTrip());
    }

    @Test
    public void versionAndDeviceInfo() {
        Context context = RuntimeEnvironment.getApplication();
        String version = ValraZoSDK.getSdkVersion(context);
        assertEquals(context.getString(com.earnix.android.drive_it.R.string.sdk_version_name) + "."
                + context.getResources().getInteger(com.earnix.android.drive_it.R.integer.sdk_version_code), version);
        assertNotNull(ValraZoSDK.getDeviceInfo().getModel());
        assertNotNull(ValraZoSDK.getSimulationController());
        assertNotNull(ValraZoSDK.getCrashDetector());
    }

    @Test
    public void complianceMonitorDeliversUnits() {
        AtomicReference<List<ComplianceSettingsUnit>> settings = new AtomicReference<>();
        ComplianceMonitorListener listener = (s, p) -> settings.set(s);
        ValraZoSDK.getComplianceMonitor().addListener(listener);
        ValraZoSDK.getComplianceMonitor().requestUnitsUpdate();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(settings.get());
        assertFalse(settings.get().isEmpty());
        ValraZoSDK.getComplianceMonitor().removeListener(listener);
    }
}
