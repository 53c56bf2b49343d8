/*
 * Tests the Trips tab, a trip's map overlay and the in-trip screen. Most tests sign in, copy the
 * backend's trip tags into the SDK trip store with recordTheDriversTrips, and open the tab through
 * the bottom navigation. openNewestTripsMap then taps the newest row and gives the map fragment
 * proxy delegates that collect markers. The @Before method replaces the repository held by the
 * trip list's lazy holder, and the @After method ends any Drive a test started. Assertions poll
 * views, the backend and the SDK store with Backend.waitFor.
 */
package com.pririvia.bestdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ai.driveway.insurance.ui.activities.main.MainActivity;
import com.earnix.android.drive_it.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pririvia.bestdriver.ui.screen.InTripScreen;
import com.pririvia.core.driving.helpers.BaseTripData;
import com.pririvia.sdk.Drive;
import com.pririvia.sdk.ValraZoSDK;
import com.pririvia.sdk.model.TripType;
import com.pririvia.sdk.simulation.SimulationController;
import com.pririvia.simulation.SimTripRecorderService;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.LiveTripsRepository;
import unnamed.ServiceLocator3;
import unnamed.ServiceRegistry;
import unnamed.TripMapOverlayFragment;
import unnamed.UnitFormatter;

/** The Trips tab, a trip's map and the in-trip screen, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LicensedTestApplication.class)
public class TripsTabTest {
    @Rule
    public final Backend backend = new Backend();

    /**
     * The app's trip list (ServiceRegistry.dataLoader) is made once per process and keeps the SDK
     * trip store of that time; an earlier test in the same Robolectric sandbox leaves one holding
     * its own store. Each test starts with the list that this test's SDK would make.
     */
    @Before
    public void freshTripList() throws Exception {
        // Reads the static holder with a null receiver, then overwrites the _value field inside
        // it, so the next reader gets a LiveTripsRepository made now instead of the one an earlier
        // test left.
        Field holder = ServiceRegistry.class.getDeclaredField("dataLoaderLazy");
        holder.setAccessible(true);
        Object lazy = holder.get(null);
        Field value = lazy.getClass().getDeclaredField("_value");
        value.setAccessible(true);
        value.set(lazy, new LiveTripsRepository());
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void tripsTabListsTheDriversTripsByDate() throws Exception {
        Intent start = Onboarding.signIn(backend);
        List<Long> trips = recordTheDriversTrips();
        MainActivity main = openTripsTab(start);
        View root = main.getWindow().getDecorView();
        // The stand-in's trips of today, yesterday and four days ago, each under its day.
        String older = UnitFormatter.Companion.getInstance().getTripSectionTitle(new Date(trips.get(2)));
        Backend.waitFor("trips by date", () -> MainScreenTest.shows(root, main.getString(R.string.common_today_label))
                && MainScreenTest.shows(root, main.getString(R.string.common_yesterday_label))
                && MainScreenTest.shows(root, older));
        // Each trip's distance as the SDK stores it, in miles.
        assertTrue(MainScreenTest.shows(root, "12 mi"));
        // Above them, the SDK's statistics of those trips: three days, three trips, their miles.
        TextView summary = main.findViewById(R.id.trips_score_summary);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame: the header binds
        // Three trips of 12 each give 36; the summary joins days, trips and distance with two
        // spaces around each bar.
        Backend.waitFor("trips summary", () -> summary.getText().toString().equals("3 " + main.getString(R.string.common_days_label)
                + "  |  3 " + main.getString(R.string.common_trips_label) + "  |  36 mi"));
        // Each score item explains its score under its title.
        for (int explanation : new int[] {R.string.trips_screen_scores_card_general_explanation_text,
                R.string.trips_screen_scores_card_distracted_explanation_text, R.string.trips_screen_scores_card_acceleration_explanation_text,
                R.string.trips_screen_scores_card_breaking_explanation_text, R.string.trips_screen_scores_card_cornering_explanation_text,
                R.string.trips_screen_scores_card_speeding_explanation_text, R.string.trips_screen_scores_card_mileage_explanation_text,
                R.string.trips_screen_scores_card_time_of_day_explanation_text}) {
            // The explanation text doubles as the assertion message, so a failure names the
            // missing one.
            assertTrue(main.getString(explanation), MainScreenTest.shows(root, main.getString(explanation)));
        }
    }

    @Test
    public void changingATripsTypeIsSentAndStored() throws Exception {
        Intent start = Onboarding.signIn(backend);
        long newest = recordTheDriversTrips().get(0);
        MainActivity main = openTripsTab(start);
        View root = main.getWindow().getDecorView();
        // find returns null while the row or any of its ancestors is not VISIBLE, so this waits
        // for a shown row.
        Backend.waitFor("trip rows", () -> find(root, R.id.role_layout) != null);
        assertTrue(MainScreenTest.shows(find(root, R.id.role_layout), main.getString(R.string.control_type_label)));
        find(root, R.id.role_layout).performClick();
        ListView types = main.findViewById(R.id.driving_mode_listview);
        Backend.waitFor("trip type sheet", () -> types.getAdapter() != null && types.getAdapter().getCount() > 0);
        // passenger stays -1 if the adapter has no PASSENGER item; if several match, the loop
        // keeps the last position.
        int passenger = -1;
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            if (types.getAdapter().getItem(i) == TripType.PASSENGER) passenger = i;
        }
        // A null view with the position also given as the id, as for a tap on that row.
        types.performItemClick(null, passenger, passenger);
        // The backend's stored type for the newest trip must read 7, and after that the local trip
        // store must hold PASSENGER.
        Backend.waitFor("passenger stored", () -> typeOnServer(newest) == 7);
        Backend.waitFor("passenger kept", () -> ServiceLocator3.tripStorageRepo.getTrip(newest).getTripType() == TripType.PASSENGER);
        // Robolectric's shadow records the resource each drawable was created from, which is
        // compared with the passenger icon.
        Backend.waitFor("passenger shown", () -> shadowOf(((ImageView) find(root, R.id.transport_icon)).getDrawable())
                .getCreatedFromResId() == R.drawable.ic_passenger_icon);
    }

    @Test
    public void inTripScreenMarksTheRunningTripAndClosesWhenItEnds() throws Exception {
        Intent start = Onboarding.signIn(backend);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        // A trip runs: the SDK's simulation plays a drive of half a minute and a stop, and the
        // system starts its service.
        Location[] fixes = new Location[35];
        for (int i = 0; i < fixes.length; i++) {
            fixes[i] = new Location("gps");
            fixes[i].setLatitude(39.7817 + Math.min(i, 30) * 0.0002);
            fixes[i].setLongitude(-89.6501);
            fixes[i].setSpeed(i < 30 ? 20f : 0f);
            fixes[i].setAccuracy(5f);
        }
        // startRecordingTrip returns false if the recording did not start.
        assertTrue(ValraZoSDK.getSimulationController().startRecordingTrip(SimulationController.RecordingMode.NORMAL, fixes));
        // Takes the service start that the SDK requested and runs it by hand, because Robolectric
        // does not start services on its own.
        Intent recorder = shadowOf(main.getApplication()).getNextStartedService();
        Robolectric.buildService(SimTripRecorderService.class, recorder).create().startCommand(0, 1);
        Backend.waitFor("in-trip screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent inTrip = shadowOf(main).getNextStartedActivity();
        assertEquals(InTripScreen.class.getName(), inTrip.getComponent().getClassName());
        InTripScreen screen = Robolectric.buildActivity(InTripScreen.class, inTrip).setup().get();
        // The pass button is pressed while the trip still runs, and the screen must stay open
        // until the trip ends.
        screen.findViewById(R.id.in_trip_pass_btn).performClick();
        assertFalse(screen.isFinishing());
        // The drive plays a second at a time; at its end the trip ends, is saved as the
        // passenger's, and the screen closes.
        Backend.waitFor("trip ended and saved", () -> {
            // Each poll advances the main looper one second of fake time, letting the simulation
            // play its next fix.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return screen.isFinishing() && !ValraZoSDK.getTripList().isEmpty();
        });
        // The first trip in the SDK's list is the one just saved.
        assertEquals(TripType.PASSENGER, ValraZoSDK.getTripList().get(0).getTripType());
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void openingATripShowsItsMapOverlay() throws Exception {
        Intent start = Onboarding.signIn(backend);
        long newest = recordTheDriversTrips().get(0);
        MainActivity main = openTripsTab(start);
        TripMapOverlayFragment map = openNewestTripsMap(main, new ArrayList<>());
        // The fragment's arguments hold the tapped trip's start time, the same value
        // recordTheDriversTrips saved it under.
        assertEquals(newest, map.requireArguments().getLong(TripMapOverlayFragment.Companion.getExtraTripTsKey()));
        View overlay = map.requireView();
        // Around the map: the trip's date, its business mileage and its score, and the legend.
        String date = ServiceRegistry.INSTANCE.getTripStore().formatDate(new Date(newest));
        // The date text must start with the app's formatted date, the business line must read
        // "6.48" after the currency sign, and the legend summary must read "0".
        Backend.waitFor("trip header", () -> ((TextView) overlay.findViewById(R.id.date_text)).getText().toString().startsWith(date)
                && MainScreenTest.shows(overlay, main.getString(R.string.map_screen_business_trip_label) + " | "
                        + main.getString(R.string.map_legend_curreny_sign_label) + "6.48")
                && "0".contentEquals(((TextView) overlay.findViewById(R.id.legend_summary)).getText()));
        // Clicking the legend bar opens the legend with its start and end labels.
        overlay.findViewById(R.id.legend_bar_view).performClick();
        Backend.waitFor("legend", () -> MainScreenTest.shows(overlay, main.getString(R.string.map_legend_overlay_trip_start_label))
                && MainScreenTest.shows(overlay, main.getString(R.string.map_legend_overlay_trip_end_label)));
        // The business-trip switch reaches the stand-in.
        ((CheckBox) overlay.findViewById(R.id.overlay_check_box)).setChecked(true);
        // After the box is checked, the driver's stats on the backend must report business_trips
        // of 2.
        Backend.waitFor("business trip stored", () -> backend.get("enrollments/enr-1001/drivers/drv-a1/stats").contains("\"business_trips\":2"));
        // A later change of the trip's type still reaches the map.
        ListView types = overlay.findViewById(R.id.driving_mode_listview);
        // getPosition returns -1 when the adapter has no PASSENGER entry.
        @SuppressWarnings("unchecked") int passenger = ((ArrayAdapter<TripType>) types.getAdapter()).getPosition(TripType.PASSENGER);
        types.performItemClick(null, passenger, passenger);
        Backend.waitFor("passenger on the map", () -> shadowOf(((ImageView) overlay.findViewById(R.id.trip_type_icon)).getDrawable())
                .getCreatedFromResId() == R.drawable.ic_passenger_icon);
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void aRecordedDrivesMapMarksItsHardBrake() throws Exception {
        // Kept in a field so endDrive can end the drive even when the test fails.
        drive = new Drive();
        Intent start = Onboarding.signIn(backend);
        drive.leaveFence();
        // 180 moving fixes at 13.4, the last one carrying 1.37f, then 200 standing fixes.
        for (int i = 0; i < 179; i++) drive.fix(13.4);
        drive.fix(13.4, 1.37f); // a hard brake
        for (int i = 0; i < 200; i++) drive.fix(0);
        // Waits until the SDK is out of the trip and holds at least one saved trip.
        Backend.waitFor("trip end", () -> !ValraZoSDK.isInTrip() && !ValraZoSDK.getTripList().isEmpty());
        MainActivity main = openTripsTab(start);
        List<MarkerOptions> markers = new ArrayList<>();
        // The list fills as the map's delegate receives addMarker calls.
        openNewestTripsMap(main, markers);
        // The stand-in's app config shows braking events: the trip's start, end and its hard brake.
        Backend.waitFor("markers", () -> markers.stream().map(MarkerOptions::getTitle).collect(Collectors.toList()).equals(List.of(
                main.getString(R.string.map_legend_overlay_trip_start_label), main.getString(R.string.map_legend_overlay_trip_end_label),
                main.getString(R.string.map_legend_overlay_breaking_label))));
        // The newest trip's first event; its location must match the third marker within 1e-6
        // degrees.
        com.pririvia.sdk.model.Location brake = ValraZoSDK.getTripList().get(0).getEvents().get(0).getLocation();
        assertEquals(brake.getLatitude(), markers.get(2).getPosition().latitude, 1e-6);
        assertEquals(brake.getLongitude(), markers.get(2).getPosition().longitude, 1e-6);
    }

    private Drive drive;

    @After
    public void endDrive() throws Exception {
        // Ends the drive only when this test started one.
        if (drive != null) drive.end();
    }

    /**
     * Taps the newest trip's row, then plays the Play services app's part: it gives the maps
     * library its delegates and reports the map ready. The markers put on the map are kept.
     */
    private static TripMapOverlayFragment openNewestTripsMap(MainActivity main, List<MarkerOptions> markers) throws Exception {
        View root = main.getWindow().getDecorView();
        // Waits for a shown trip row before the tap.
        Backend.waitFor("trip rows", () -> find(root, R.id.trip_data_container_layout) != null);
        // The history takes one tap per 450 ms; the user taps a moment after the list shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        find(root, R.id.trip_data_container_layout).performClick();
        Backend.waitFor("trip map", () -> main.getSupportFragmentManager()
                .findFragmentByTag(TripMapOverlayFragment.class.getSimpleName()) != null);
        TripMapOverlayFragment map = (TripMapOverlayFragment) main.getSupportFragmentManager()
                .findFragmentByTag(TripMapOverlayFragment.class.getSimpleName());
        // Each delegate comes from host; only the map's delegate gets the marker list, and the
        // others get null.
        CameraUpdateFactory.zza(host(ICameraUpdateFactoryDelegate.class, null));
        BitmapDescriptorFactory.zza(host(zzi.class, null));
        // onMapReady is called directly with a GoogleMap wrapped around the proxy, so the fragment
        // draws onto it inside the test.
        map.onMapReady(new GoogleMap(host(IGoogleMapDelegate.class, markers)));
        return map;
    }

    /**
     * A Play services delegate: every call is taken, and answers nothing or another such delegate;
     * the marker options it is given go to markers.
     */
    @SuppressWarnings("unchecked")
    private static <T> T host(Class<T> type, List<MarkerOptions> markers) {
        // Interface return types get a new proxy with a null list, so callers can keep calling on
        // the result. boolean, int and float give false, 0 and 0f, and any other type, other
        // primitives included, gets null.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            // Only the map's delegate is given a list, so only it records markers.
            if (method.getName().equals("addMarker")) markers.add((MarkerOptions) args[0]);
            Class<?> answer = method.getReturnType();
            if (answer.isInterface()) return host(answer, null);
            if (answer == boolean.class) return false;
            if (answer == int.class) return 0;
            if (answer == float.class) return 0f;
            return null;
        });
    }

    /**
     * Builds the main activity, selects the Trips tab and idles the looper so the tab's views
     * exist before the caller searches them.
     */
    private static MainActivity openTripsTab(Intent start) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_trips);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The driver's trips on the stand-in, as the SDK's recorder leaves them in its store; newest first. */
    private List<Long> recordTheDriversTrips() throws Exception {
        // Each tag's detection_ts is saved as a 12.0 trip lasting 20 minutes, from ts to ts + 1
        // 200 000 ms.
        JSONArray tags = new JSONObject(backend.get("trips/tags")).getJSONArray("data");
        List<Long> starts = new ArrayList<>();
        for (int i = 0; i < tags.length(); i++) {
            long ts = tags.getJSONObject(i).getLong("detection_ts");
            ServiceLocator3.tripStorageRepo.save(new BaseTripData(ts, ts + 20 * 60_000L, 12.0, null, 0), false);
            starts.add(ts);
        }
        // Sorted in descending order, so index 0 is the newest trip and index 2 the third newest.
        starts.sort((a, b) -> Long.compare(b, a));
        return starts;
    }

    /**
     * Returns the type the backend holds for the trip with that detection time, or -1 if none
     * matches. Checked exceptions are rethrown as IllegalStateException, so the method can be used
     * inside a waitFor lambda.
     */
    private int typeOnServer(long detectionTs) {
        try {
            JSONArray tags = new JSONObject(backend.get("trips/tags")).getJSONArray("data");
            for (int i = 0; i < tags.length(); i++) {
                if (tags.getJSONObject(i).getLong("detection_ts") == detectionTs) return tags.getJSONObject(i).getInt("type");
            }
            return -1;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Depth-first search for the first view with the id along a chain of VISIBLE views; INVISIBLE
     * and GONE branches are skipped whole.
     */
    private static View find(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view.getId() == id) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }
}
