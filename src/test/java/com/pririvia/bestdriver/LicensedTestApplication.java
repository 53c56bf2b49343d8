package com.pririvia.bestdriver;

import com.pririvia.sdk.ValraZoSDK;

import java.lang.reflect.Field;

import unnamed.AppContainer;
import unnamed.DeviceInfo2;
import unnamed.FakeAndroidKeyStore;
import unnamed.PermissionManager2;
import unnamed.RateAppManager;
import unnamed.SensorAvailability;
import unnamed.ServiceLocator;

/**
 * Test-only Application: puts the SDK where a passed licence check leaves it (the ServiceLocator
 * created from the application context, initialized and held by ValraZoSDK, and a licence key
 * kept, a test value that the backend stand-in takes), then runs the app's own start. Tests
 * begin behind the check; no main code passes it.
 */
public class LicensedTestApplication extends HostApplication {

    @Override
    public void onCreate() {
        FakeAndroidKeyStore.install();
        // Each test's app is a new process: the containers an earlier test's app made are not kept.
        AppContainer.instance = null;
        PermissionManager2.instance = null;
        SensorAvailability.sensorCache = null;
        RateAppManager.instance = null;
        ServiceLocator locator = ServiceLocator.create(getApplicationContext());
        locator.initialize();
        try {
            Field interpreter = ValraZoSDK.class.getDeclaredField("interpreter");
            interpreter.setAccessible(true);
            interpreter.set(null, locator);
            Field licenseKey = DeviceInfo2.class.getDeclaredField("licenseKey");
            licenseKey.setAccessible(true);
            licenseKey.set(DeviceInfo2.getInstance(), "test-licence-key");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
