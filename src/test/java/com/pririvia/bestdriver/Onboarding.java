/*
 * Drives one user through OBActivity's onboarding under Robolectric: the splash screen hands over
 * to OBActivity, then the phone, SMS code, terms, permissions and co-driver steps follow. Each
 * step is reached by tapping controls and then polling with Backend.waitFor until the expected
 * fragment is on top of the activity's fragment stack, as read by top(). openCodeStep must come
 * before enterCode, since the code field exists only on that step. completeSteps chains every
 * step, and signIn returns the MainActivity intent that the finished onboarding started.
 */
package com.pririvia.bestdriver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.earnix.android.drive_it.R;
import com.pririvia.bestdriver.ui.screen.SplashScreenActivity;
import com.pririvia.bestdriver.ui.screen.activities.OBActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import unnamed.CodeFragment;
import unnamed.InviteDriversFragment;
import unnamed.PermissionsFragment;
import unnamed.TermsFragment;

/** Test helper: a user going through OBActivity's steps, as OnboardingTest checks them. */
public final class Onboarding {

    /** From the launcher to the SMS code step, with the phone number of the stand-in's first driver. */
    public static OBActivity openCodeStep() throws Exception {
        // The splash screen's next started intent is the one that opens OBActivity, so it is used
        // to build the onboarding screen.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        OBActivity onboarding = Robolectric.buildActivity(OBActivity.class, next).setup().get();
        onboarding.findViewById(R.id.button_get_started).performClick();
        Backend.waitFor("phone step", () -> onboarding.findViewById(R.id.et_phone_number) != null);
        ((EditText) onboarding.findViewById(R.id.et_phone_number)).setText("5550100001");
        onboarding.findViewById(R.id.button_next).performClick();
        // Both checks are needed because CodeFragment can be on top before its layout, with the
        // code field, has been inflated.
        Backend.waitFor("code step", () -> top(onboarding) instanceof CodeFragment && onboarding.findViewById(R.id.et_code) != null);
        return onboarding;
    }

    /** Acts as the user: taps the screen's buttons and grants each system permission request. */
    public static void grantPermissionsAsAsked(OBActivity onboarding) throws Exception {
        // The loop stops as soon as another step replaces PermissionsFragment; the cap of 30
        // rounds makes a step that never advances end the loop instead of hanging.
        for (int i = 0; i < 30 && top(onboarding) instanceof PermissionsFragment; i++) {
            ShadowActivity.IntentForResult asked = shadowOf(onboarding).getNextStartedActivityForResult();
            // Each round handles one thing, in this order: a pending system permission request,
            // then a showing AlertDialog, else the last shown button.
            if (asked != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(asked.intent.getAction())) {
                String[] names = asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                // Granting in the shadow first makes later permission checks agree with the answer
                // delivered below.
                shadowOf(onboarding.getApplication()).grantPermissions(names);
                // The system dialog's answer, delivered the way the framework does.
                Intent answer = new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]);
                // dispatchActivityResult is not public, so it is reached by reflection; the
                // results array is zero-filled, and 0 is PackageManager.PERMISSION_GRANTED, so
                // every name is answered as granted.
                Method dispatch = Activity.class.getDeclaredMethod("dispatchActivityResult",
                        String.class, int.class, int.class, Intent.class, String.class);
                dispatch.setAccessible(true);
                dispatch.invoke(onboarding, "@android:requestPermissions:", asked.requestCode, Activity.RESULT_OK, answer, "test");
            } else if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            } else {
                List<Button> buttons = new ArrayList<>();
                collectButtons(onboarding.getWindow().getDecorView(), buttons);
                // The last button in depth-first order is tapped; if no enabled button is shown,
                // get(-1) throws.
                buttons.get(buttons.size() - 1).performClick();
            }
            // The pause gives work on other threads time to post its results before the main
            // looper runs what is queued.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void collectButtons(View v, List<Button> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        // CompoundButton subclasses such as checkboxes and switches extend Button, so they are
        // left out; a hidden parent skips its whole subtree.
        if (v instanceof Button && v.isEnabled() && !(v instanceof android.widget.CompoundButton)) out.add((Button) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectButtons(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /**
     * Returns the last fragment pushed, or null on an empty stack.
     */
    public static Fragment top(OBActivity activity) {
        return activity.getFragmentStack().isEmpty() ? null : activity.getFragmentStack().get(activity.getFragmentStack().size() - 1);
    }

    public static void enterCode(OBActivity onboarding, String code) {
        ((EditText) onboarding.findViewById(R.id.et_code)).setText(code);
        onboarding.findViewById(R.id.button_verify).performClick();
    }

    /** Takes the stand-in's first driver through every step; returns the onboarding that has just left for MainActivity. */
    public static OBActivity completeSteps(Backend backend) throws Exception {
        OBActivity onboarding = openCodeStep();
        enterCode(onboarding, backend.verificationCode(top(onboarding).requireArguments().getString("verification_id")));
        Backend.waitFor("terms step", () -> top(onboarding) instanceof TermsFragment);
        onboarding.findViewById(R.id.button_next).performClick();
        Backend.waitFor("permissions step", () -> top(onboarding) instanceof PermissionsFragment);
        grantPermissionsAsAsked(onboarding);
        Backend.waitFor("co-driver step", () -> top(onboarding) instanceof InviteDriversFragment);
        onboarding.findViewById(R.id.button_invite_skip).performClick();
        // Idling lets the skip's handler run, so the MainActivity start is recorded before
        // returning.
        shadowOf(Looper.getMainLooper()).idle();
        return onboarding;
    }

    /** Signs the stand-in's first driver in; returns the intent that starts MainActivity. */
    public static Intent signIn(Backend backend) throws Exception {
        // getNextStartedActivity takes the intent off the shadow's queue, so a second call does
        // not return it again.
        return shadowOf(completeSteps(backend)).getNextStartedActivity();
    }
}
