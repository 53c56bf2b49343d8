/*
 * Checks how the signed-in app handles its session. Onboarding.signIn gives the intent that starts
 * the main activity, and the test then tells the backend through call which tokens to expire. The
 * main activity is built only after that, so its first requests meet that state. Outcomes are read
 * from stored preferences, started intents and the requests the backend received, each polled with
 * Backend.waitFor; the third test delivers a data push straight to the messaging service.
 */
package com.pririvia.bestdriver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import ai.driveway.insurance.ui.activities.closeAccount.ClosedAccountActivity;
import ai.driveway.insurance.ui.activities.main.MainActivity;
import com.earnix.android.drive_it.R;
import com.pririvia.bestdriver.ui.screen.activities.OBActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ai.driveway.insurance.services.fcm.AppMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import unnamed.Preferences;

/** The session against the stand-in: an expired token is refreshed, an ended session signs the user out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LicensedTestApplication.class)
public class SessionTest {
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void expiredAccessTokenIsRefreshedAndTheCallRetried() throws Exception {
        Intent start = Onboarding.signIn(backend);
        // The token stored by sign-in is captured before expiry so that the wait below can see it
        // replaced.
        String token = Preferences.getInstance().getAccessToken();
        // The flag is false here, where the call must be retried, and true in the sign-out test
        // below.
        backend.call("expireTokens", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        Backend.waitFor("new token", () -> !token.equals(Preferences.getInstance().getAccessToken()));
        // The vehicle name appears only once a request made with the refreshed token has
        // succeeded.
        Backend.waitFor("enrollment data", () -> MainScreenTest.shows(main.getWindow().getDecorView(), "Toyota Corolla"));
    }

    @Test
    public void endedSessionSignsTheUserOutToOnboarding() throws Exception {
        Intent start = Onboarding.signIn(backend);
        backend.call("expireTokens", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        Backend.waitFor("sign-out", () -> {
            // peek leaves the intent queued, so the condition can be polled again and again
            // without consuming it.
            Intent next = shadowOf(main).peekNextStartedActivity();
            return next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(OBActivity.class.getName());
        });
    }

    @Test
    public void logoutPushIsAckedAndSignsTheUserOut() throws Exception {
        Intent start = Onboarding.signIn(backend);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        AppMessagingService messaging = Robolectric.buildService(AppMessagingService.class).create().get();
        // A data-only message; the test passes the ts value through as given, and the logout key
        // is what the sign-out is expected from.
        messaging.onMessageReceived(new RemoteMessage.Builder("server").addData("ts", "1700000000").addData("logout", "1").build());
        Backend.waitFor("ack and sign-out", () -> {
            // Both must hold: the backend has a push_ack request, and the main activity has
            // started onboarding.
            if (backend.received("push_ack").isEmpty()) return false;
            Intent next = shadowOf(main).peekNextStartedActivity();
            return next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(OBActivity.class.getName());
        });
        // The push carries no message: the closed-account screen gives its own title and explanation.
        Intent closed;
        // Takes intents started from the application context one at a time, dropping the others,
        // until it reaches the closed-account screen's.
        while (!ClosedAccountActivity.class.getName().equals((closed = AccountAndHealthTest.nextStartedFromAppContext()).getComponent().getClassName())) { }
        // The screen is built from that intent, so its texts come from the intent and the app's
        // resources.
        ClosedAccountActivity screen = Robolectric.buildActivity(ClosedAccountActivity.class, closed).setup().get();
        assertEquals(screen.getString(R.string.close_account_notification_title),
                ((TextView) screen.findViewById(R.id.closed_reason_title)).getText().toString());
        assertEquals(screen.getString(R.string.close_account_notification_explanation_text),
                ((TextView) screen.findViewById(R.id.closed_reason_body)).getText().toString());
    }
}
