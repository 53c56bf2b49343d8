package com.pririvia.sdk;

import android.app.Application;

import java.lang.reflect.Field;

import unnamed.FakeAndroidKeyStore;
import unnamed.ServiceLocator;

/**
 * Test-only Application for the SDK's own tests: no app start, only the SDK where a passed
 * licence check leaves it (created, initialized, held by ValraZoSDK).
 */
public class SdkCoreTestApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        FakeAndroidKeyStore.install();
        ServiceLocator locator = ServiceLocator.create(this);
        locator.initialize();
        try {
            Field interpreter = ValraZoSDK.class.getDeclaredField("interpreter");
            interpreter.setAccessible(true);
            interpreter.set(null, locator);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
