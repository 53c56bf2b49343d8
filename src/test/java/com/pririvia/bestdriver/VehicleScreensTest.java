/*
 * Signs in and tests the vehicle screens against the Backend rule: editing a license plate, the
 * Vehicles tab with a vehicle's detail tabs, an odometer reading, and a vehicle photo. Detail
 * screens are built by openVehicle from an intent carrying only the vehicle id. overview finds the
 * overview fragment among the activity's fragments. Each save is checked three ways: the button's
 * enabled state while sending, the backend's vehicles resource, and the reloaded screen.
 */
package com.pririvia.bestdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import ai.driveway.insurance.ui.activities.licenseplateupdate.LicensePlateUpdateActivity;
import ai.driveway.insurance.ui.activities.main.MainActivity;
import ai.driveway.insurance.ui.activities.odometerverification.OdometerVerificationActivity;
import ai.driveway.insurance.ui.activities.vehicledetail.VehicleDetailActivity;
import com.earnix.android.drive_it.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.BaseVehicleActivity;
import unnamed.UnitFormatter;
import unnamed.VehicleOverviewFragment;

/** The vehicle screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LicensedTestApplication.class)
public class VehicleScreensTest {
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void newLicensePlateIsSentAndStoredAndAnEmptyOneIsRefused() throws Exception {
        Onboarding.signIn(backend);
        // The plate editor is opened for veh-2, whose plate on the backend is XYZ9876.
        Intent open = new Intent().putExtra(BaseVehicleActivity.VEHICLE_ID_KEY, "veh-2");
        LicensePlateUpdateActivity screen = Robolectric.buildActivity(LicensePlateUpdateActivity.class, open).setup().get();
        EditText input = screen.findViewById(R.id.license_plate_input);
        // The editor opens with the vehicle's plate.
        Backend.waitFor("plate prefilled", () -> "XYZ9876".contentEquals(input.getText()));

        // An empty plate: after the click, the looper is idled and the screen must still be open.
        input.setText("");
        screen.findViewById(R.id.save_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());

        input.setText("NEW4321");
        screen.findViewById(R.id.save_button).performClick();
        // Save is off while the plate is being sent, and on again once it is saved.
        assertFalse(screen.findViewById(R.id.save_button).isEnabled());
        Backend.waitFor("saved plate", screen::isFinishing);
        assertTrue(screen.findViewById(R.id.save_button).isEnabled());
        // The backend's vehicles resource must now contain the new plate.
        assertTrue(backend.get("enrollments/enr-1001/vehicles").contains("NEW4321"));
        // Back on the vehicle, its overview shows the new plate.
        VehicleDetailActivity vehicle = openVehicle("veh-2").get();
        Backend.waitFor("new plate shown", () -> MainScreenTest.shows(vehicle.getWindow().getDecorView(), "NEW4321"));
    }

    @Test
    public void vehiclesTabOpensAVehicleWithItsDetailsMaintenanceAndRecalls() throws Exception {
        Intent start = Onboarding.signIn(backend);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        ((com.google.android.material.bottomnavigation.BottomNavigationView) main.findViewById(R.id.bottom_navigation))
                .setSelectedItemId(R.id.action_cars);
        Backend.waitFor("vehicle list", () -> MainScreenTest.shows(main.getWindow().getDecorView(), "Toyota Corolla")
                && MainScreenTest.shows(main.getWindow().getDecorView(), "Family van"));
        // findShown gives the matching view; climbing to the first ancestor that has a click
        // listener reaches the card itself.
        View card = MainScreenTest.findShown(main.getWindow().getDecorView(), "Toyota Corolla");
        while (!card.hasOnClickListeners()) card = (View) card.getParent();
        // The card's action icon must carry the details label.
        assertTrue(MainScreenTest.showsWord(card.findViewById(R.id.action_icon), main.getString(R.string.control_details_label)));
        card.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(VehicleDetailActivity.class.getName(), detail.getComponent().getClassName());
        VehicleDetailActivity screen = Robolectric.buildActivity(VehicleDetailActivity.class, detail).setup().get();
        View root = screen.getWindow().getDecorView();
        // The overview, the maintenance and the recalls tabs, each from the stand-in's vehicle.
        Backend.waitFor("details", () -> MainScreenTest.shows(root, "2T1BURHE0KC000001"));
        // Moves the pager to tab 1, then tab 2, idling after each so each page's fragment is
        // created and loads its data.
        for (int tab = 1; tab <= 2; tab++) {
            ((ViewPager) screen.findViewById(R.id.view_pager)).setCurrentItem(tab);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // containsShown matches part of a text, so "Engine oil" is found inside a longer
        // maintenance entry.
        Backend.waitFor("maintenance and recalls", () -> MainScreenTest.shows(root, "Airbag inflator")
                && containsShown(root, "Engine oil"));
    }

    @Test
    public void newOdometerReadingIsSentStoredAndShownOnReturn() throws Exception {
        Onboarding.signIn(backend);
        ActivityController<VehicleDetailActivity> vehicle = openVehicle("veh-1");
        VehicleDetailActivity screen = vehicle.get();
        VehicleOverviewFragment overview = overview(screen);
        // Waits for the overview's action button to become VISIBLE before clicking it.
        Backend.waitFor("verify button", () -> overview.getBinding().actionButton.getVisibility() == View.VISIBLE);
        overview.getBinding().actionButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent verify = shadowOf(screen).getNextStartedActivity();
        assertEquals(OdometerVerificationActivity.class.getName(), verify.getComponent().getClassName());
        OdometerVerificationActivity odometer = Robolectric.buildActivity(OdometerVerificationActivity.class, verify).setup().get();
        ((EditText) odometer.findViewById(R.id.odometer_input)).setText("43210");
        odometer.findViewById(R.id.action_button).performClick();
        // The button is off while the reading is being sent, and on again once it is saved.
        assertFalse(odometer.findViewById(R.id.action_button).isEnabled());
        // The odometer screen finishing marks a completed save.
        Backend.waitFor("saved reading", odometer::isFinishing);
        assertTrue(odometer.findViewById(R.id.action_button).isEnabled());
        assertTrue(backend.get("enrollments/enr-1001/vehicles").contains("43210"));
        // Back on the vehicle, the overview reloads and shows the reading as typed, in the driver's
        // miles, and when it was verified.
        vehicle.pause().resume();
        // Today's date, formatted by the app's formatter, follows the label and a space.
        String verified = screen.getString(R.string.vehicle_overview_last_verified_label) + " "
                + UnitFormatter.Companion.getInstance().formatDate(new java.util.Date());
        Backend.waitFor("new reading shown", () -> MainScreenTest.shows(screen.getWindow().getDecorView(), "43210 mi")
                && MainScreenTest.shows(screen.getWindow().getDecorView(), verified));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedPhotoIsCroppedUploadedToTheVehicleAndCanBeDeleted() throws Exception {
        Onboarding.signIn(backend);
        VehicleDetailActivity screen = openVehicle("veh-2").get();
        VehicleOverviewFragment overview = overview(screen);
        Backend.waitFor("overview", () -> MainScreenTest.shows(screen.getWindow().getDecorView(), "5FNRL5H60GB000002"));
        assertTrue(MainScreenTest.showsWord(overview.getBinding().actionIcon, screen.getString(R.string.control_photo_label)));
        overview.getBinding().actionIcon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Gallery.pickPicture(screen, screen.getSupportFragmentManager().findFragmentByTag("dialog_photo_source_selector"));
        Gallery.cropAsAsked(screen);
        // The backend's vehicles resource must now hold an image path under veh-2.
        Backend.waitFor("uploaded image", () -> backend.get("enrollments/enr-1001/vehicles").contains("vehicles/veh-2/images/"));
        // The overview shows the new picture.
        Backend.waitFor("picture shown", () -> overview.getBinding().getViewModel().getVehicleOverviewState().getValue()
                .getImageUri().toString().contains("vehicles/veh-2/images/"));
        // The user deletes the photo again and confirms; the stand-in and the overview drop it.
        overview.getBinding().actionIcon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The photo source dialog, opened a second time, offers the delete button.
        screen.getSupportFragmentManager().findFragmentByTag("dialog_photo_source_selector").requireView()
                .findViewById(R.id.delete_photo_button).performClick();
        Backend.waitFor("delete confirmation", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once confirmed, the image path must be gone first from the backend and then from the
        // overview's state.
        Backend.waitFor("deleted image", () -> !backend.get("enrollments/enr-1001/vehicles").contains("vehicles/veh-2/images/"));
        Backend.waitFor("picture gone", () -> !overview.getBinding().getViewModel().getVehicleOverviewState().getValue()
                .getImageUri().toString().contains("vehicles/veh-2/images/"));
    }

    /**
     * Builds and sets up VehicleDetailActivity with only the vehicle id extra, and returns the
     * controller so a test can drive its lifecycle later.
     */
    private static ActivityController<VehicleDetailActivity> openVehicle(String id) {
        Intent open = new Intent().putExtra(VehicleDetailActivity.Companion.getEXTRA_VEHICLE_ID(), id);
        return Robolectric.buildActivity(VehicleDetailActivity.class, open).setup();
    }

    /**
     * Throws AssertionError when no overview fragment is attached, so the test fails at once
     * instead of on a null.
     */
    private static VehicleOverviewFragment overview(VehicleDetailActivity screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof VehicleOverviewFragment) return (VehicleOverviewFragment) f;
        }
        throw new AssertionError("no overview");
    }

    /**
     * Like find in TripsTabTest, but matches any shown TextView whose text contains the given
     * text; hidden branches are skipped whole.
     */
    private static boolean containsShown(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (containsShown(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
