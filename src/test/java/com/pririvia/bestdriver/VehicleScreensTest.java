package com.pririvia.bestdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import ai.driveway.insurance.ui.activities.licenseplateupdate.LicensePlateUpdateActivity;
import com.earnix.android.drive_it.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.BaseVehicleActivity;
import unnamed.Preferences;

/** The vehicle screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LicensedTestApplication.class)
public class VehicleScreensTest {
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void newLicensePlateIsSentAndStoredAndAnEmptyOneIsRefused() throws Exception {
        Onboarding.signIn(backend);
        Intent open = new Intent().putExtra(BaseVehicleActivity.VEHICLE_ID_KEY, "veh-1");
        LicensePlateUpdateActivity screen = Robolectric.buildActivity(LicensePlateUpdateActivity.class, open).setup().get();
        EditText input = screen.findViewById(R.id.license_plate_input);

        input.setText("");
        screen.findViewById(R.id.save_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());

        input.setText("NEW4321");
        screen.findViewById(R.id.save_button).performClick();
        Backend.waitFor("saved plate", screen::isFinishing);
        assertTrue(vehiclesOnServer().contains("NEW4321"));
    }

    /** The stand-in's vehicle list, as the signed-in user may read it. */
    private String vehiclesOnServer() throws Exception {
        HttpURLConnection get = (HttpURLConnection) new URL(backend.call("baseUrl") + "enrollments/enr-1001/vehicles").openConnection();
        get.setRequestProperty("Authorization", Preferences.getInstance().getAccessToken());
        assertEquals(200, get.getResponseCode());
        try (InputStream body = get.getInputStream()) {
            return new String(body.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
