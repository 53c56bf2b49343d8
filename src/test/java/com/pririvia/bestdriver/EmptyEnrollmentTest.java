package com.pririvia.bestdriver;

import android.content.Intent;
import android.view.View;

import ai.driveway.insurance.ui.activities.main.MainActivity;
import com.earnix.android.drive_it.R;

import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An enrollment with no trips yet: the Home cards show their own empty states. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LicensedTestApplication.class)
public class EmptyEnrollmentTest {
    @Rule
    public final Backend backend = new Backend(Path.of("stubs", "empty-enrollment-seed.json"));

    @Test
    public void emptyEnrollmentShowsTheEmptyStates() throws Exception {
        Intent start = Onboarding.signIn(backend);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        View root = main.getWindow().getDecorView();
        // The score card and the drivers' distraction card, with no trip on the enrollment.
        Backend.waitFor("home empty states", () -> MainScreenTest.shows(root, main.getString(R.string.trips_screen_scores_card_no_score_title))
                && MainScreenTest.shows(root, main.getString(R.string.home_screen_distraction_no_trips_label)));
    }
}
