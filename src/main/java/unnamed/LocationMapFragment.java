/*
 * Lets the user pick an accident's location on a Google map and set its date and time, with
 * LocationMapPresenter holding the logic and calling back through the LocationMapView methods.
 * onViewCreated attaches the presenter, adds a map as a child fragment, binds the buttons and
 * loads date, location and camera from the activity's accident. When the map is ready, taps go to
 * the presenter and requestLastKnownLocation looks for a starting point, asking for location
 * permission first if needed. Picker results come back in onActivityResult, where future values
 * are rejected. onLocationConfirmed saves the pick and then goes back or moves on.
 */
package unnamed;

import androidx.core.content.ContextCompat;

import ai.driveway.insurance.ui.crsh_kit.CrashKitActivity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.earnix.android.drive_it.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import java.util.List;

/**
 * Map screen for picking an accident's location, date and time. It reads and writes the Accident
 * held by the hosting CrashKitActivity, so it only works inside that activity because every access
 * casts requireActivity() to it.
 */
public class LocationMapFragment extends BaseFragment implements LocationMapView {

    /**
     * Created once per fragment instance. It is attached to this view in onViewCreated and
     * detached in onDestroyView.
     */
    private final LocationMapPresenter presenter;
    private TextView locationText;
    private Button dayButton;
    private Button timeButton;
    private GoogleMap googleMap;
    /**
     * Set through newInstance. When true, confirming goes back to the previous screen; when false,
     * it moves forward to YourCarFragment.
     */
    private boolean standalone;
    /**
     * The restored or chosen point. While it is non-null, requestLastKnownLocation hands it to the
     * presenter instead of querying the location providers.
     */
    private Location location;
    /**
     * The camera state saved with the accident. When one is stored, later taps reuse its zoom,
     * bearing and tilt.
     */
    private CameraPosition cameraPosition;
    private Marker marker;
    /**
     * Zoom used on the first tap when no camera position exists; later taps overwrite it with the
     * stored camera's zoom.
     */
    private float zoom = 18;

    public LocationMapFragment() {
        super();
        presenter = new LocationMapPresenter();
    }
    @Override
    public int getLayoutId() {
        return R.layout.fragment_map;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with attachView in onViewCreated; the presenter holds this view only between the two calls.
        presenter.detachView();
    }

    @Override
    public void setLocationText(String address) {
        locationText.setText(address);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Attached before anything else, so presenter callbacks during setup can reach this view.
        // initDate runs after bindViews, so any day or time text it pushes back lands on bound
        // buttons.
        presenter.attachView(this);
        setUpMap();
        bindViews(view);

        MapPlaceData activityAccident = ((CrashKitActivity)requireActivity()).getAccident();
        presenter.initDate(activityAccident.getDate());
        // These restored values decide whether requestLastKnownLocation reuses a saved point or
        // asks the location providers.
        location = activityAccident.getLocation();
        cameraPosition = activityAccident.getCameraPosition();
    }

    @Override
    public void setAddress(String address) {
    }


    @Override
    public void onLocationConfirmed() {
        MapPlaceData accident = ((CrashKitActivity) requireActivity()).getAccident();
        // The current camera and location are written into the activity's accident before any
        // navigation, so the next screen or the previous one sees them.
        presenter.saveLocation(cameraPosition, location, accident);

        if (standalone) {
            requireActivity().onBackPressed();
        } else {
            ((CrashKitActivity)requireActivity()).showFragment(YourCarFragment.newInstance(false),
                    YourCarFragment.class.getSimpleName());
        }
    }

    @Override
    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a result whose first permission is fine location is handled. If that permission was
        // granted, the lookup simply runs again.
        if (permissions.length > 0 && permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestLastKnownLocation();
        } else if(permissions.length > 0 && permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION)){
            // On denial, a fallback point and camera are filled in first. The retry then finds
            // location non-null and passes that point to the presenter, so the permission is not
            // requested again in a loop.
            ensureDefaultLocation();
            requestLastKnownLocation();
        }
    }

    @Override
    public void showLocation(LatLng location) {
        // Any point the presenter wants displayed takes the same path as a user tap, moving the
        // marker and the camera.
        onMapTapped(location);
    }

    /**
     * Use this factory so the standalone flag is set before the fragment is shown.
     */
    public static BaseFragment newInstance(boolean standAlone){
        LocationMapFragment mapFragment = new LocationMapFragment();
        mapFragment.setStandalone(standAlone);
        return mapFragment;
    }

    public void setStandalone(boolean standAlone){
        this.standalone = standAlone;
    }

    //region Map stuff

    private void onMapTapped(LatLng latLng) {
        // Taps that arrive before getMapAsync has delivered the map are ignored.
        if (googleMap != null) {
            // Only one marker is kept: the previous one is removed before the new one is added.
            if (marker != null) {
                marker.remove();
            }
            marker = googleMap.addMarker(new MarkerOptions().position(latLng));

            CameraPosition cameraPosition;

            // Once a camera position is stored, its zoom is reused and it is moved to the tapped
            // point. A new position is built from scratch only on the first tap.
            if (this.cameraPosition != null) {
                zoom = this.cameraPosition.zoom;
                // A builder copied from the stored position keeps its zoom, bearing and tilt and
                // changes only the target.
                cameraPosition = new CameraPosition.Builder(this.cameraPosition).target(latLng).build();
            } else {
                cameraPosition = new CameraPosition.Builder()
                        .target(latLng)
                        .zoom(zoom)
                        .build();
            }

            // A Location with an empty provider name, built by hand from the chosen coordinates.
            location = new Location("");
            location.setLatitude(latLng.latitude);
            location.setLongitude(latLng.longitude);
            this.cameraPosition = cameraPosition;
            // newLatLngZoom uses the zoom field, which is either the stored camera's zoom or the
            // initial 18.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));

            // The presenter is told last, after the marker, camera and location have been updated.
            presenter.onLocationSelected(requireActivity(), latLng);
        }
    }

    /**
     * Fills in only what is still null: a fixed fallback coordinate, and a camera on it at zoom 3,
     * a much wider view than the tap zoom of 18.
     */
    private void ensureDefaultLocation(){
        if(location == null) {
            location = new Location("");
            location.setLatitude(40.813469);
            location.setLongitude(-96.677591);
        }
        if(cameraPosition == null){
            cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(location.getLatitude(), location.getLongitude()))
                    .zoom(3)
                    .build();
        }
    }

    private void bindViews(View view){
        dayButton = view.findViewById(R.id.tv_day);
        timeButton = view.findViewById(R.id.tv_time);
        locationText = view.findViewById(R.id.location);

        // Both buttons read the accident's date when clicked, so each picker opens on the latest
        // saved value.
        dayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onDayClicked(((CrashKitActivity) requireActivity()).getAccident().getDate());
            }
        });

        timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onTimeClicked(((CrashKitActivity) requireActivity()).getAccident().getDate());
            }
        });

        view.findViewById(R.id.arrowBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requireActivity().onBackPressed();
            }
        });
        // The next label only notifies the presenter; any further step comes from the presenter's
        // callbacks.
        view.findViewById(R.id.crash_kit_next_button_label).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onNextClicked();
            }
        });

    }

    private void setUpMap() {
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        // The map is a child of this fragment, so its lifecycle follows this fragment's.
        getChildFragmentManager().beginTransaction().replace(R.id.map, mapFragment).commit();
        // googleMap stays null until this callback runs, and onMapTapped checks for that.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                googleMap = map;

                if (googleMap != null) {
                    googleMap.getUiSettings().setZoomControlsEnabled(true);
                    googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng latLng) {
                            // Taps go through the presenter rather than straight to onMapTapped;
                            // the marker moves only when showLocation is called.
                            presenter.onMapClicked(latLng);
                        }
                    });
                    // The location lookup starts only once there is a map to show its result on.
                    LocationMapFragment.this.requestLastKnownLocation();
                }
            }
        });
    }

    private void requestLastKnownLocation() {
        // A restored or default location takes priority; the providers are queried only when none
        // is set.
        if (location == null) {
            Location bestLocation = null;
            LocationManager locationManager = (LocationManager) requireActivity().getApplicationContext()
                    .getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = locationManager.getProviders(true);
            // Without fine-location permission, this requests it and returns. The answer arrives
            // in onPermissionsResult, which calls this method again.
            if(ContextCompat.checkSelfPermission(requireActivity().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 65438);
                return;
            }
            // Keeps the most accurate last-known fix, meaning the one with the smallest accuracy
            // radius in meters. For example, fixes of 30 m and 12 m leave the 12 m one; providers
            // with no fix are skipped.
            for (String provider : providers) {
                Location l = locationManager.getLastKnownLocation(provider);
                if (l == null) {
                    continue;
                }
                if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = l;
                }
            }
            // Exactly one of the two presenter calls runs, depending on whether any provider had a
            // fix.
            if (bestLocation != null) {
                presenter.onLocationFound(bestLocation);
            }
            if (bestLocation == null) {
                presenter.onLocationUnavailable();
            }
        } else {
            presenter.onLocationFound(location);
        }
    }
    //endregion

    //region Date dialogs
    private final String dateDialogTag = "DialogDate";
    /**
     * Tags used to add the pickers to the parent fragment manager.
     */
    private final String timeDialogTag = "DialogTime";
    /**
     * Request codes tell the date and time results apart in onActivityResult.
     */
    private final int dateRequestCode = 7;
    private final int timeRequestCode = 777;

    @Override
    public void showDatePicker(Date date) {
        DatePickerFragment dialog = DatePickerFragment.newInstance(date);
        // setTargetFragment routes the picker's result to this fragment's onActivityResult with
        // dateRequestCode.
        dialog.setTargetFragment(this, dateRequestCode);
        dialog.show(getParentFragmentManager(), dateDialogTag);
    }

    @Override
    public void setDayText(String value) {
        dayButton.setText(value);
    }

    @Override
    public void setTimeText(String value) {
        timeButton.setText(value);
    }


    @Override
    public void showTimePicker(Date date) {
        TimePickerFragment dialog = TimePickerFragment.newInstance(date);

        // The time picker's result comes back with timeRequestCode, separate from the date result.
        dialog.setTargetFragment(this, timeRequestCode);
        dialog.show(getParentFragmentManager(), timeDialogTag);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed picker changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == dateRequestCode) {
            // A date later than the current moment is refused with a toast, so the accident cannot
            // lie in the future; otherwise the presenter writes the date into the accident.
            final Date date = (Date) data.getSerializableExtra("EXTRA_DATE");
            Date now = new Date();
            if (now.before(date)) {
                Toast.makeText(getActivity(),
                        getString(R.string.crash_kit_map_screen_cant_select_date_error_text),
                        Toast.LENGTH_SHORT).show();
            } else {
                presenter.onDateSelected(date, ((CrashKitActivity) requireActivity()).getAccident());
            }
        }

        if (requestCode == timeRequestCode) {
            // Same future check for the time picker, which returns its value under EXTRA_TIME.
            final Date date = (Date) data.getSerializableExtra("EXTRA_TIME");
            Date now = new Date();
            if (now.before(date)) {
                Toast.makeText(getActivity(),
                        getString(R.string.crash_kit_map_screen_cant_select_date_error_text),
                        Toast.LENGTH_SHORT).show();
            } else {
                presenter.onTimeSelected(date, ((CrashKitActivity) requireActivity()).getAccident());
            }
        }
    }
    //endregion

    //region Base fragment overrides
    @Override
    public void initViews() {

    }

    @Override
    public void refresh() {

    }

    /**
     * The cast requires the host activity to be a BaseActivity.
     */
    @Override
    public void setupActionBar() {
        ((BaseActivity) requireActivity()).setActionBarLayout(R.layout.action_bar_map);
    }
    //endregion
}
