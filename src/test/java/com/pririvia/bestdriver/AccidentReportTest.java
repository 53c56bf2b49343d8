package com.pririvia.bestdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ai.driveway.insurance.ui.activities.main.MainActivity;
import ai.driveway.insurance.ui.crsh_kit.CrashKitActivity;
import com.earnix.android.drive_it.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.util.DataSource;

import unnamed.AddDriverFragment;
import unnamed.AddPeopleFragment;
import unnamed.DriverInfo;
import unnamed.DriverType;
import unnamed.RecordAudioFragment;
import unnamed.ReviewFragment;
import unnamed.ServiceRegistry;

/** The accident report (crash kit) from the Policy tab: its steps, the saved report and the review. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LicensedTestApplication.class)
public class AccidentReportTest {
    @Rule
    public final Backend backend = new Backend();

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void reportThroughEveryStepIsSavedListedAndOpensInReview() throws Exception {
        ActivityController<MainActivity> hub = policyTab();
        CrashKitActivity kit = startReport(hub.get());
        click(kit, R.id.crash_kit_start_button);
        // Place, date and time: the map's place as it stands. Each step shows the word on its Back.
        showsWords(kit, R.id.arrowBack, R.string.control_back_label);
        click(kit, R.id.crash_kit_next_button_label);
        // The car: the stand-in's vehicles, the first one picked.
        RecyclerView cars = kit.findViewById(R.id.cars_recycler);
        Backend.waitFor("cars", () -> cars.getAdapter() != null && cars.findViewHolderForAdapterPosition(0) != null);
        cars.findViewHolderForAdapterPosition(0).itemView.performClick();
        showsWords(kit, R.id.arrowBack, R.string.control_back_label);
        click(kit, R.id.crash_kit_next_button_label);
        // The user's own statement, with the recorder's words, is skipped; then the other driver.
        showsWords(kit, R.id.arrowBack, R.string.control_back_label,
                R.id.btn_rewind, R.string.control_rewind_label, R.id.btn_ffw, R.string.control_forward_label);
        click(kit, R.id.skipText);
        click(kit, R.id.add_people_driver_button);
        showsWords(kit, R.id.arrowBack, R.string.control_back_label);
        ((EditText) kit.findViewById(R.id.et_first_name)).setText("Riley");
        ((EditText) kit.findViewById(R.id.et_last_name)).setText("Chen");
        ((EditText) kit.findViewById(R.id.et_phone)).setText("6502530000");
        Spinner state = kit.findViewById(R.id.sp_state);
        state.setSelection(((ArrayAdapter<String>) state.getAdapter()).getPosition("Ohio"));
        // The front of the licence from the gallery.
        click(kit, R.id.rl_front_license);
        Gallery.pickPicture(kit, kit.getSupportFragmentManager().findFragmentByTag("photo_picker"));
        click(kit, R.id.crash_kit_next_button_label);
        // The other driver's statement is skipped too; the review saves the report.
        click(kit, R.id.skipText);
        assertTrue(top(kit) instanceof ReviewFragment);
        showsWords(kit, R.id.arrowBack, R.string.control_back_label);
        click(kit, R.id.crash_kit_save_button_label);
        assertTrue(kit.isFinishing());

        // Back on the Policy tab the saved report is listed and opens in review.
        hub.pause().resume();
        MainActivity main = hub.get();
        RecyclerView accidents = main.findViewById(R.id.accidents_recycler);
        Backend.waitFor("saved report", () -> MainScreenTest.shows(accidents, main.getString(R.string.accident_item_draft_label)));
        accidents.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(CrashKitActivity.class.getName(), open.getComponent().getClassName());
        CrashKitActivity review = Robolectric.buildActivity(CrashKitActivity.class, open).setup().get();
        assertTrue(top(review) instanceof ReviewFragment);
        Backend.waitFor("driver in review", () -> MainScreenTest.shows(review.getWindow().getDecorView(), "Riley Chen"));
        showsWords(review, R.id.iv_share, R.string.control_share_label);
        DriverInfo driver = ServiceRegistry.INSTANCE.getParticipantRepository()
                .getParticipant(review.getAccident().getId(), DriverType.DRIVER);
        assertTrue(new File(driver.getFrontLicensePath()).length() > 0);
        assertEquals("Ohio", driver.getAddress().getState());
    }

    @Test
    public void driverFormLeftEmptyIsStopped() throws Exception {
        ActivityController<MainActivity> hub = policyTab();
        CrashKitActivity kit = startReport(hub.get());
        kit.showFragment(AddPeopleFragment.newInstance(), AddPeopleFragment.class.getSimpleName());
        shadowOf(Looper.getMainLooper()).idle();
        click(kit, R.id.add_people_driver_button);
        click(kit, R.id.crash_kit_next_button_label);
        // The form's own check: no valid phone, so the form stays with its error.
        assertTrue(top(kit) instanceof AddDriverFragment);
        assertNotNull(((EditText) kit.findViewById(R.id.et_phone)).getError());
    }

    @Test
    public void unreadableRecordingLeavesPlayUsable() throws Exception {
        ActivityController<MainActivity> hub = policyTab();
        shadowOf(hub.get().getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Every recording plays, unless made to fail; a player used out of turn fails as on a device.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.ASSERT));
        CrashKitActivity kit = startReport(hub.get());
        kit.showFragment(RecordAudioFragment.newInstance(kit.getAccident().getAccidentInfo(), false),
                RecordAudioFragment.class.getSimpleName());
        shadowOf(Looper.getMainLooper()).idle();
        click(kit, R.id.iv_record);
        // The recording can't be read back, so the player can't be prepared.
        ShadowMediaPlayer.addException(DataSource.toDataSource(RecordAudioFragment.audioPath), new IOException("unreadable"));
        click(kit, R.id.iv_record);
        // Play neither crashes nor shows pause, and a second tap doesn't crash either.
        ImageView play = kit.findViewById(R.id.iv_play);
        click(kit, R.id.iv_play);
        assertEquals(R.drawable.player_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        click(kit, R.id.iv_play);
        assertEquals(R.drawable.player_play, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    /** Signed in, on the Policy tab. */
    private ActivityController<MainActivity> policyTab() throws Exception {
        Intent start = Onboarding.signIn(backend);
        ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class, start).setup();
        ((BottomNavigationView) hub.get().findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_policy);
        shadowOf(Looper.getMainLooper()).idle();
        return hub;
    }

    /** The Policy tab's accident report button opens the crash kit. */
    private static CrashKitActivity startReport(MainActivity main) throws Exception {
        View button = ((View) main.findViewById(R.id.fragment_policy_accidents).getParent()).findViewById(R.id.action_button);
        Backend.waitFor("accident kit button", () -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent kit = shadowOf(main).getNextStartedActivity();
        assertEquals(CrashKitActivity.class.getName(), kit.getComponent().getClassName());
        return Robolectric.buildActivity(CrashKitActivity.class, kit).setup().get();
    }

    private static void click(CrashKitActivity kit, int id) {
        kit.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown step's controls (id, word, id, word...) each show their word. */
    private static void showsWords(CrashKitActivity kit, int... controlsAndWords) {
        for (int i = 0; i < controlsAndWords.length; i += 2) {
            String word = kit.getString(controlsAndWords[i + 1]);
            assertTrue(word, MainScreenTest.showsWord(top(kit).requireView().findViewById(controlsAndWords[i]), word));
        }
    }

    private static Fragment top(CrashKitActivity kit) {
        return kit.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
