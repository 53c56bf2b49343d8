/*
 * Runs the public static calls of ValraZoSDK on a signed-in app and checks their answers: the
 * driver's GUID, a stable app instance id, device info, an empty trip history, the runtime
 * configurator's switches and the compliance monitor's listener path. Sign-in must come first,
 * since every later call reads the signed-in driver's state; the compliance listener is added
 * before the update request and removed at the end.
 */
package com.pririvia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.pririvia.bestdriver.Backend;
import com.pririvia.bestdriver.LicensedTestApplication;
import com.pririvia.bestdriver.Onboarding;
import com.pririvia.sdk.compliance.ComplianceMonitorListener;
import com.pririvia.sdk.compliance.ComplianceSettingsUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The public SDK calls on the running app, after sign-in against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LicensedTestApplication.class)
public class SdkPublicCallsTest {
    /**
     * A JUnit rule, so each test gets a fresh Backend, which Onboarding.signIn is handed to sign
     * in against.
     */
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void publicCallsAnswerFromTheSignedInDriversState() throws Exception {
        Onboarding.signIn(backend);
        // The registered GUID and the driver object must both carry the same "drv-a1" the sign-in
        // produced.
        assertEquals("drv-a1", ValraZoSDK.getRegisteredGUID());
        assertEquals("drv-a1", ValraZoSDK.getDriver().getGuid());
        String id = ValraZoSDK.getAppInstanceID();
        // A second call must return the same id, so the id is kept rather than made anew on each
        // call.
        assertEquals(id, ValraZoSDK.getAppInstanceID());
        assertNotNull(ValraZoSDK.getDeviceInfo().getModel());
        // Right after sign-in nothing has been driven: no trips, not in a trip and zero trips in
        // the statistics.
        assertTrue(ValraZoSDK.getTripList().isEmpty());
        assertFalse(ValraZoSDK.isInTrip());
        assertEquals(0, ValraZoSDK.getDrivingStatistics().getNumberOfTrips());

        SDKRuntimeConfigurator configurator = ValraZoSDK.getConfigurator();
        // Each switch is read back after it is set; recording is turned on again so the test ends
        // with it on.
        configurator.disableTripRecording();
        assertFalse(configurator.isTripRecordingEnabled());
        configurator.enableTripRecording();
        assertTrue(configurator.isTripRecordingEnabled());
        configurator.setUploadDataWifiOnly(true);
        assertTrue(configurator.isUploadDataWifiOnly());

        AtomicReference<List<ComplianceSettingsUnit>> settings = new AtomicReference<>();
        // Only the first argument, the list of settings units, is kept; the second is ignored.
        ComplianceMonitorListener listener = (s, p) -> settings.set(s);
        ValraZoSDK.getComplianceMonitor().addListener(listener);
        ValraZoSDK.getComplianceMonitor().requestUnitsUpdate();
        // waitFor polls until the listener has run, since the answer to requestUnitsUpdate is not
        // checked straight after the call.
        Backend.waitFor("compliance units", () -> settings.get() != null);
        // The shipped config's highest Android version lets this device's Android 15 pass.
        assertTrue(settings.get().contains(new ComplianceSettingsUnit(ComplianceSettingsUnit.SettingsType.NOT_SUPPORTED_OS, false)));
        // Removing the listener keeps later compliance updates from reaching this test's
        // reference.
        ValraZoSDK.getComplianceMonitor().removeListener(listener);
    }
}
