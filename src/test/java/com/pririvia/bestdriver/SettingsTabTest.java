/*
 * Signs in and opens the Settings tab of the main activity through the bottom navigation
 * (openSettings). The tests then check personal info, the avatar upload and the feedback form
 * against the Backend rule. MainScreenTest.shows and showsWord check the shown text, Gallery picks
 * and crops an image, and Backend.get and received show what reached the backend. The feedback
 * test stops the backend partway through to check the offline path.
 */
package com.pririvia.bestdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import ai.driveway.insurance.ui.activities.main.MainActivity;
import ai.driveway.insurance.ui.activities.sendfeedback.SendFeedbackActivity;
import com.earnix.android.drive_it.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ServiceRegistry;

/** The Settings tab against the stand-in: personal info, the profile photo and the feedback form. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LicensedTestApplication.class)
public class SettingsTabTest {
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void personalInfoShowsTheDriversNameAndPhone() throws Exception {
        MainActivity main = openSettings();
        View personal = main.findViewById(R.id.settings_personal_container);
        // The name parts and phone number are those the backend holds for the signed-in driver,
        // and all three must be shown inside the personal container.
        Backend.waitFor("name and phone", () -> MainScreenTest.shows(personal, "Dana")
                && MainScreenTest.shows(personal, "Keller") && MainScreenTest.shows(personal, "+15550100001"));
        // showsWord checks the info icon against the app's info label string.
        assertTrue(MainScreenTest.showsWord(personal.findViewById(R.id.info_icon), main.getString(R.string.control_info_label)));
    }

    /**
     * Runs with Robolectric's native graphics, so bitmaps drawn during this test hold real pixels.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedPhotoIsCroppedAndUploadedAsTheAvatar() throws Exception {
        MainActivity main = openSettings();
        View avatar = main.findViewById(R.id.avatar_view);
        // The placeholder gives way to the avatar once the driver has loaded.
        Backend.waitFor("driver's avatar", () -> main.findViewById(R.id.avatar_placeholder).getVisibility() == View.INVISIBLE);
        assertTrue(MainScreenTest.showsWord(main.findViewById(R.id.avatar_edit_indicator), main.getString(R.string.control_photo_label)));
        avatar.performClick();
        // Idling lets the photo source dialog opened by the click attach before it is looked up by
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is looked up in the manager that holds the avatar view's fragment, not in the
        // activity's own manager.
        Gallery.pickPicture(main, FragmentManager.findFragment(avatar).getParentFragmentManager()
                .findFragmentByTag("dialog_photo_source_selector"));
        Gallery.cropAsAsked(main);
        // The stand-in stores it and the app keeps the address the stand-in answered with.
        Backend.waitFor("uploaded avatar", () -> backend.get("enrollments/enr-1001/drivers").contains("avatars/drv-a1/"));
        // String.valueOf turns a still-null URL into "null", so the wait keeps polling rather than
        // throwing before the store is updated.
        Backend.waitFor("driver's new avatar", () -> String.valueOf(ServiceRegistry.INSTANCE.getDriversStore()
                .getItemById("drv-a1").getAvatarUrl()).contains("avatars/drv-a1/"));
    }

    @Test
    public void feedbackFormIsPostedAndAnEmptyOneIsNot() throws Exception {
        MainActivity main = openSettings();
        View link = main.findViewById(R.id.settings_send_feedback_wrapper);
        // isShown is false while the view or any ancestor is hidden, so this wait lasts until the
        // tab shows the link.
        Backend.waitFor("feedback link", link::isShown);
        link.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SendFeedbackActivity.class.getName(), next.getComponent().getClassName());
        SendFeedbackActivity screen = Robolectric.buildActivity(SendFeedbackActivity.class, next).setup().get();
        EditText input = screen.findViewById(R.id.feedback_input);
        // The user's tap on the field focuses it; Robolectric keeps the activity's focus in its shadow.
        shadowOf(screen).setCurrentFocus(input);
        // Whitespace only: this first send is of a blank form, and the count checked at the end
        // shows that it was never posted.
        input.setText("  ");
        shadowOf(screen).clickMenuItem(R.id.send_feedback_screen_send_button);
        shadowOf(Looper.getMainLooper()).idle();
        input.setText("The trip list is great");
        shadowOf(screen).clickMenuItem(R.id.send_feedback_screen_send_button);
        // The sent dialog is a fragment tagged "submitted" in the feedback screen's manager.
        Backend.waitFor("sent dialog", () -> screen.getSupportFragmentManager().findFragmentByTag("submitted") != null);
        Backend.waitFor("feedback stored", () -> backend.received("feedback").size() == 1);
        assertTrue(backend.received("feedback").get(0).toString().contains("The trip list is great"));
        // With the stand-in gone a send fails: no sent dialog, which came 1.5 s after any send
        // before, but the no-internet popup.
        backend.call("stop");
        // A new screen is built from the same intent for the offline attempt.
        SendFeedbackActivity offline = Robolectric.buildActivity(SendFeedbackActivity.class, next).setup().get();
        EditText retry = offline.findViewById(R.id.feedback_input);
        shadowOf(offline).setCurrentFocus(retry);
        retry.setText("Scores update late");
        // Wall-clock time, because the wait below polls real time and passes once more than 2000
        // ms have gone since the send.
        long sentAt = System.currentTimeMillis();
        shadowOf(offline).clickMenuItem(R.id.send_feedback_screen_send_button);
        Backend.waitFor("2 s past the send", () -> System.currentTimeMillis() - sentAt > 2000);
        // Two seconds is past the 1.5 s after which the dialog came before, so its absence here is
        // meaningful.
        assertNull(offline.getSupportFragmentManager().findFragmentByTag("submitted"));
        Backend.waitFor("no-internet popup", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && MainScreenTest.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), offline.getString(R.string.no_internet_error_message_title)));
        // Only the first online send is stored; neither the blank send nor the offline send added
        // a feedback request.
        assertEquals(1, backend.received("feedback").size());
    }

    /**
     * Signs in, builds the main activity and selects the Settings tab, idling the looper so the
     * tab's fragment is attached before callers look up its views.
     */
    private MainActivity openSettings() throws Exception {
        Intent start = Onboarding.signIn(backend);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_settings);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

}
