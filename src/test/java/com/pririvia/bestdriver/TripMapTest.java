package com.pririvia.bestdriver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import ai.driveway.insurance.ui.activities.main.MainActivity;
import com.earnix.android.drive_it.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pririvia.core.driving.helpers.BaseTripData;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.LiveTripsRepository;
import unnamed.Preferences;
import unnamed.ServiceLocator3;
import unnamed.ServiceRegistry;
import unnamed.TripMapOverlayFragment;

/** A trip's map from the Trips tab's history, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LicensedTestApplication.class)
public class TripMapTest {
    @Rule
    public final Backend backend = new Backend();

    /** As in TripsTabTest: each test starts with the trip list that this test's SDK would make. */
    @Before
    public void freshTripList() throws Exception {
        Field holder = ServiceRegistry.class.getDeclaredField("dataLoaderLazy");
        holder.setAccessible(true);
        Object lazy = holder.get(null);
        Field value = lazy.getClass().getDeclaredField("_value");
        value.setAccessible(true);
        value.set(lazy, new LiveTripsRepository());
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void openingATripShowsItsMapOverlay() throws Exception {
        Intent start = Onboarding.signIn(backend);
        long newest = recordTheDriversTrips().get(0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_trips);
        View root = main.getWindow().getDecorView();
        Backend.waitFor("trip rows", () -> find(root, R.id.trip_data_container_layout) != null);
        // The history takes one tap per 450 ms; the user taps a moment after the list shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        find(root, R.id.trip_data_container_layout).performClick();
        Backend.waitFor("trip map", () -> main.getSupportFragmentManager()
                .findFragmentByTag(TripMapOverlayFragment.class.getSimpleName()) != null);
        TripMapOverlayFragment map = (TripMapOverlayFragment) main.getSupportFragmentManager()
                .findFragmentByTag(TripMapOverlayFragment.class.getSimpleName());
        assertEquals(newest, map.requireArguments().getLong(TripMapOverlayFragment.Companion.getExtraTripTsKey()));
        View overlay = map.requireView();
        // The Play services app's part: it gives the maps library its delegates and reports the map ready.
        CameraUpdateFactory.zza(host(ICameraUpdateFactoryDelegate.class));
        map.onMapReady(new GoogleMap(host(IGoogleMapDelegate.class)));
        // Around the map: the trip's date, its business mileage and its score, and the legend.
        String date = ServiceRegistry.INSTANCE.getTripStore().formatDate(new Date(newest));
        Backend.waitFor("trip header", () -> ((TextView) overlay.findViewById(R.id.date_text)).getText().toString().startsWith(date)
                && MainScreenTest.shows(overlay, main.getString(R.string.map_screen_business_trip_label) + " | "
                        + main.getString(R.string.map_legend_curreny_sign_label) + "6.48")
                && "0".contentEquals(((TextView) overlay.findViewById(R.id.legend_summary)).getText()));
        overlay.findViewById(R.id.legend_bar_view).performClick();
        Backend.waitFor("legend", () -> MainScreenTest.shows(overlay, main.getString(R.string.map_legend_overlay_trip_start_label))
                && MainScreenTest.shows(overlay, main.getString(R.string.map_legend_overlay_trip_end_label)));
        // The business-trip switch reaches the stand-in.
        ((CheckBox) overlay.findViewById(R.id.overlay_check_box)).setChecked(true);
        Backend.waitFor("business trip stored", () -> get("enrollments/enr-1001/drivers/drv-a1/stats").contains("\"business_trips\":2"));
    }

    /** A Play services delegate: every call is taken, and answers nothing or another such delegate. */
    @SuppressWarnings("unchecked")
    private static <T> T host(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            Class<?> answer = method.getReturnType();
            if (answer.isInterface()) return host(answer);
            if (answer == boolean.class) return false;
            if (answer == int.class) return 0;
            if (answer == float.class) return 0f;
            return null;
        });
    }

    /** The driver's trips on the stand-in, as the SDK's recorder leaves them in its store; newest first. */
    private List<Long> recordTheDriversTrips() throws Exception {
        JSONArray tags = new JSONObject(get("trips/tags")).getJSONArray("data");
        List<Long> starts = new ArrayList<>();
        for (int i = 0; i < tags.length(); i++) {
            long ts = tags.getJSONObject(i).getLong("detection_ts");
            ServiceLocator3.tripStorageRepo.save(new BaseTripData(ts, ts + 20 * 60_000L, 12.0, null, 0), false);
            starts.add(ts);
        }
        starts.sort((a, b) -> Long.compare(b, a));
        return starts;
    }

    /** A GET as the signed-in user. */
    private String get(String path) {
        try {
            HttpURLConnection get = (HttpURLConnection) new URL(backend.call("baseUrl") + path).openConnection();
            get.setRequestProperty("Authorization", Preferences.getInstance().getAccessToken());
            assertEquals(200, get.getResponseCode());
            try (InputStream body = get.getInputStream()) {
                return new String(body.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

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
