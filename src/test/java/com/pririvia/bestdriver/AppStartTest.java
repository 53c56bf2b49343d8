/*
 * Checks the app's start under Robolectric in two steps. The first test uses a plain Application,
 * so it runs without the licensed setup that LicensedTestApplication gives the second test, and
 * the SDK must refuse to initialize. The second test launches the splash screen with the licence
 * in place, follows the intent it starts to OBActivity and checks that onboarding builds its first
 * fragment.
 */
package com.pririvia.bestdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.lang.reflect.Field;

import com.earnix.android.drive_it.R;
import com.pririvia.bestdriver.ui.screen.SplashScreenActivity;
import com.pririvia.bestdriver.ui.screen.activities.OBActivity;
import com.pririvia.sdk.ValraZoSDK;
import com.pririvia.sdk.error.ValraZoSDKException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The program's start: the licence gate, then the launcher's routing of a new user. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    @Config(application = Application.class)
    public void sdkRefusesToStartWithoutLicenceFile() throws Exception {
        // Robolectric keeps static state between tests in one JVM, so the SDK's static interpreter
        // field is cleared to keep a value left by an earlier test from carrying over into this
        // one.
        Field interpreter = ValraZoSDK.class.getDeclaredField("interpreter");
        interpreter.setAccessible(true);
        interpreter.set(null, null);
        try {
            ValraZoSDK.initialize(RuntimeEnvironment.getApplication());
            // Reached only if initialize returned normally, which this test treats as a failure.
            fail("the SDK started without a licence file");
        } catch (ValraZoSDKException e) {
            // The exception's message is passed as the assertion's message, so a failure shows the
            // actual text.
            assertTrue(e.getMessage(), e.getMessage().contains("failed to load the license"));
        }
    }

    @Test
    @Config(application = LicensedTestApplication.class)
    public void newUserGoesFromSplashToOnboardingStart() {
        // setup() drives the activity through create, start and resume, which is when the splash
        // routes the user.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(OBActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself after starting onboarding.
        assertTrue(splash.isFinishing());

        OBActivity onboarding = Robolectric.buildActivity(OBActivity.class, next).setup().get();
        // Building OBActivity from the splash's own intent shows that the routed intent is enough
        // to open onboarding's container fragment.
        assertNotNull(onboarding.getSupportFragmentManager().findFragmentById(R.id.container));
    }
}
