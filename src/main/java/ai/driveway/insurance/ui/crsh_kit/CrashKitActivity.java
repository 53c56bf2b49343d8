/*
 * Hosts the crash-kit screens in one fragment container and holds the accident being reported.
 * onCreate either loads a saved accident by the "accident_id" extra and opens the review screen,
 * or takes the accident from findNearest for the current time. In that case it attaches a new YOU
 * participant, clears entries, markers and labels, and opens the start screen. Activity results
 * and pause/resume go to the inherited delegate, while permission results go to both the delegate
 * and the navigator. Fragments read the accident through getAccident and switch screens through
 * showFragment, showOverview and showDriverDetails.
 */
package ai.driveway.insurance.ui.crsh_kit;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.earnix.android.drive_it.R;

import java.util.ArrayList;
import java.util.Date;

import unnamed.ActionBarHost;
import unnamed.AddDriverFragment;
import unnamed.BaseFragment;
import unnamed.CrashKitContract;
import unnamed.DriverType;
import unnamed.FragmentNavigator;
import unnamed.MapPlaceData;
import unnamed.ReviewFragment;
import unnamed.ServiceRegistry;
import unnamed.StartFragment;

public class CrashKitActivity extends ActionBarHost implements CrashKitContract {
    /**
     * Created and attached in onCreate before any screen is shown, and released in onDestroy.
     */
    public FragmentNavigator fragmentNavigator;

    @Override
    public int getLayoutId() {
        return R.layout.activity_crash_kit;
    }

    @Override
    public void replaceFragment(BaseFragment fragment, String tag) {
        replaceFragmentIn(R.id.fragment_container, fragment, tag);
    }

    public MapPlaceData getAccident() {
        return accident;
    }

    /**
     * Null until onCreate runs; each branch there assigns it before any fragment is shown.
     */
    public MapPlaceData accident = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The delegate is called after super, so fragments have already seen the result.
        delegate.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        delegate.handlePermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentNavigator = new FragmentNavigator();
        // Must be attached before showFragment is called below.
        fragmentNavigator.attach(this);
        // Open an existing accident when an id is passed, otherwise start a new one
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("accident_id"))) {
            accident = ServiceRegistry.INSTANCE.getAccidentDataSource().find(getIntent().getStringExtra("accident_id"));
            // Passes true for a saved accident, while showOverview passes false.
            fragmentNavigator.showFragment(ReviewFragment.newInstance(true), ReviewFragment.class.getSimpleName());
        } else {
            // The new-report branch dereferences the returned accident right away, so findNearest
            // must not return null here.
            accident = ServiceRegistry.INSTANCE.getAccidentDataSource().findNearest(null, new Date());
            accident.setMarkerInfo(ServiceRegistry.INSTANCE.getParticipantRepository().createParticipant(accident.getId(),
                    DriverType.YOU));
            // The entry, marker and label lists are replaced with empty ones, so a new report
            // starts with nothing attached.
            accident.getMarkerInfo().setEntries(new ArrayList<>());
            accident.setMarkers(new ArrayList<>());
            accident.setLabels(new ArrayList<>());
            fragmentNavigator.showFragment(StartFragment.newInstance(), StartFragment.class.getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fragmentNavigator.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        suspendSession();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Goes to the navigator, while handlePermissionsResult sends the same data to the
        // delegate.
        fragmentNavigator.handlePermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeSession();
    }

    public void suspendSession() {
        delegate.suspend();
    }

    public void resumeSession() {
        delegate.resume();
    }

    public void showFragment(BaseFragment fragment, String tag) {
        fragmentNavigator.showFragment(fragment, tag);
    }

    /** The review of the whole report. */
    public void showOverview() {
        showFragment(ReviewFragment.newInstance(false), ReviewFragment.class.getSimpleName());
    }

    /** A new other driver on the accident and the form for their details. */
    public void showDriverDetails() {
        // Each call creates another DRIVER participant under the current accident's id, so
        // accident must already be set.
        showFragment(AddDriverFragment.newInstance(ServiceRegistry.INSTANCE.getParticipantRepository()
                .createParticipant(accident.getId(), DriverType.DRIVER)), AddDriverFragment.class.getSimpleName());
    }
}
