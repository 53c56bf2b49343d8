/*
 * Drives the onboarding activity in Robolectric through its code, terms and permissions steps
 * against the Backend rule. The Onboarding helper opens the activity and enters codes, and
 * Backend.waitFor polls a condition until it holds, so each step is confirmed before the next
 * click. The code each test types comes from the backend, looked up by the verification id that
 * the code step's fragment carries in its arguments.
 */
package com.pririvia.bestdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ai.driveway.insurance.ui.activities.main.MainActivity;
import com.earnix.android.drive_it.R;
import com.pririvia.bestdriver.ui.screen.activities.OBActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.CodeFragment;
import unnamed.InviteDriversFragment;
import unnamed.PermissionsFragment;
import unnamed.TermsFragment;

/** A new user signs in from the launcher through OBActivity's steps, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LicensedTestApplication.class)
public class OnboardingTest {
    /**
     * JUnit builds a new instance of the test class for each test, so each test gets its own
     * Backend through this rule.
     */
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void newUserSignsInWithSmsCodeAndReachesTheMainScreen() throws Exception {
        // completeSteps runs every step with the backend's code; the assertions then read the
        // intent the activity started and whether it finished itself.
        OBActivity onboarding = Onboarding.completeSteps(backend);
        assertEquals(MainActivity.class.getName(), shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());
        assertTrue(onboarding.isFinishing());
    }

    @Test
    public void grantingTheLastPermissionOpensTheCoDriverStepOnce() throws Exception {
        OBActivity onboarding = Onboarding.openCodeStep();
        // The code step's fragment holds the verification id in its arguments, and the backend
        // answers with the code it issued for that id.
        Onboarding.enterCode(onboarding, backend.verificationCode(Onboarding.top(onboarding).requireArguments().getString("verification_id")));
        Backend.waitFor("terms step", () -> Onboarding.top(onboarding) instanceof TermsFragment);
        onboarding.findViewById(R.id.button_next).performClick();
        Backend.waitFor("permissions step", () -> Onboarding.top(onboarding) instanceof PermissionsFragment);
        // A one-element array lets the anonymous callback increment a count that the test reads
        // afterwards.
        int[] opened = {0};
        // Registered before the grant so that every creation of the co-driver fragment is counted;
        // false leaves out fragments of child managers.
        onboarding.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle state) {
                if (f instanceof InviteDriversFragment) opened[0]++;
            }
        }, false);
        Onboarding.grantPermissionsAsAsked(onboarding);
        Backend.waitFor("co-driver step", () -> Onboarding.top(onboarding) instanceof InviteDriversFragment);
        // Idling the main looper lets any second open queued behind the first run before the count
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The wizard ends once: the co-driver screen is opened once, not opened again over itself.
        assertEquals(1, opened[0]);
    }

    @Test
    public void wrongCodeShowsItsErrorAndStaysOnTheCodeStep() throws Exception {
        OBActivity onboarding = Onboarding.openCodeStep();
        String code = backend.verificationCode(Onboarding.top(onboarding).requireArguments().getString("verification_id"));
        // Only the first digit changes, raised by one with 9 wrapping to 0: for code "482913" the
        // wrong code is "582913", of the same length.
        String wrong = (char) ('0' + (code.charAt(0) - '0' + 1) % 10) + code.substring(1);
        Onboarding.enterCode(onboarding, wrong);
        TextView error = onboarding.findViewById(R.id.tv_code_error);
        Backend.waitFor("code error", () -> error.getVisibility() == View.VISIBLE);
        assertEquals(onboarding.getString(R.string.uia_code_error_wrong), error.getText().toString());
        // After the error, the fragment on top must still be the code step.
        assertTrue(Onboarding.top(onboarding) instanceof CodeFragment);
    }
}
