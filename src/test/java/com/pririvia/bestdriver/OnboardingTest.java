package com.pririvia.bestdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import ai.driveway.insurance.ui.activities.main.MainActivity;
import com.earnix.android.drive_it.R;
import com.pririvia.bestdriver.ui.screen.activities.OBActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.CodeFragment;

/** A new user signs in from the launcher through OBActivity's steps, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LicensedTestApplication.class)
public class OnboardingTest {
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void newUserSignsInWithSmsCodeAndReachesTheMainScreen() throws Exception {
        OBActivity onboarding = Onboarding.completeSteps(backend);
        assertEquals(MainActivity.class.getName(), shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());
        assertTrue(onboarding.isFinishing());
    }

    @Test
    public void wrongCodeShowsItsErrorAndStaysOnTheCodeStep() throws Exception {
        OBActivity onboarding = Onboarding.openCodeStep();
        String code = backend.verificationCode(Onboarding.top(onboarding).requireArguments().getString("verification_id"));
        String wrong = (char) ('0' + (code.charAt(0) - '0' + 1) % 10) + code.substring(1);
        Onboarding.enterCode(onboarding, wrong);
        TextView error = onboarding.findViewById(R.id.tv_code_error);
        Backend.waitFor("code error", () -> error.getVisibility() == View.VISIBLE);
        assertEquals(onboarding.getString(R.string.uia_code_error_wrong), error.getText().toString());
        assertTrue(Onboarding.top(onboarding) instanceof CodeFragment);
    }
}
