package com.pririvia.bestdriver;

import android.app.Activity;
import android.content.Intent;

import com.pririvia.bestdriver.ui.screen.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * The README's start command: runs the manifest's Application and launcher under Robolectric, the
 * way Android starts the app, and prints each screen it reaches. Without a licence file the SDK
 * refuses to start, and that refusal is what it prints.
 */
public class AppStart {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) {
            Throwable cause = failure.getException();
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            System.out.println("The app stopped: " + cause);
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(application = HostApplication.class)
    public static class Launch {

        @Test
        public void launch() {
            Activity screen = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            System.out.println("Screen: " + screen.getClass().getName());
            for (Intent next; (next = Shadows.shadowOf(screen).getNextStartedActivity()) != null; ) {
                System.out.println("Next screen: " + next.getComponent().getClassName());
            }
        }
    }
}
