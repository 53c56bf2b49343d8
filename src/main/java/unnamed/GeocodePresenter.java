package unnamed;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

/**
 * The review step's presenter: turns the review's taps into the screen's actions (edit car, date
 * and place, photos; save, report, submit, delete) and looks up the accident's address.
 */
public class GeocodePresenter extends ValueHolder<ReviewView> {
    public final StringBuilder addressBuilder = new StringBuilder();

    public final void showAddress(Address address) {
        addressBuilder.setLength(0);

        String country = address.getCountryName();
        String adminArea = address.getAdminArea();
        String subAdminArea = address.getSubAdminArea();
        String locality = address.getLocality();
        String subLocality = address.getSubLocality();
        String thoroughfare = address.getThoroughfare();
        String subThoroughfare = address.getSubThoroughfare();

        if (!TextUtils.isEmpty(country)) {
            addressBuilder.append(country).append(", ");
        }

        if (!TextUtils.isEmpty(adminArea)) {
            addressBuilder.append(adminArea).append(", ");
        }

        if (!TextUtils.isEmpty(subAdminArea)) {
            addressBuilder.append(subAdminArea).append(", ");
        }

        if (!TextUtils.isEmpty(locality)) {
            addressBuilder.append(locality).append(", ");
        }

        if (!TextUtils.isEmpty(subLocality)) {
            addressBuilder.append(subLocality).append(", ");
        }

        if (!TextUtils.isEmpty(thoroughfare)) {
            addressBuilder.append(thoroughfare).append(", ");
        }

        if (!TextUtils.isEmpty(subThoroughfare)) {
            addressBuilder.append(subThoroughfare);
        } else if (addressBuilder.length() > 1) {
            addressBuilder.deleteCharAt(addressBuilder.lastIndexOf(", "));
        }

        getValue().setLocationText(addressBuilder.toString());
    }

    public void attachView(ReviewView view) {
        setValue(view);
    }

    public void start() {
        getValue().onInitialize();
        getValue().setupActionBar();
    }

    /** The car card: choose the car again. */
    public void showLoading() {
        getValue().navigateToVehicles();
    }
    /** The date card: edit the date, time and place. */
    public void hideLoading() {
        getValue().onPhotoCardClick();
    }
    /** A tap on the map: edit the place. */
    public void showEmptyState() {
        getValue().onPhotoCardClick();
    }
    /** The photos card. */
    public void showRetry() {
        getValue().onPhotoListClick();
    }
    /** Delete confirmed: the report [accidentId] is removed from the device. */
    public void showTitle(String accidentId) {
       AccidentDataSourceImpl.getInstance().delete(accidentId);
       getValue().onDataChanged();
    }
    /** Save: the report is kept and the crash kit closes. */
    public void onStop() {
       getValue().onClose();
    }

    public void reverseGeocode(final Activity activity, final LatLng latLng) {
        // The lookup waits on the network, so it runs on the background executor; the view is told
        // on the calling (main) thread.
        final Handler handler = new Handler();
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<Address> addresses;
                try {
                    Geocoder geocoder = new Geocoder(activity);
                    addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                } catch (IOException e) {
                    /* Catch network or other IO problems. */
                    handler.post(() -> getValue().onMessage(e.getMessage()));
                    e.printStackTrace();
                    return;
                }

                /* Handle case where Geocoder returns no results */
                if (addresses == null) {
                    handler.post(() -> getValue().onMessage("Could not get address!"));
                    return;
                }


                if(addresses.isEmpty()) {
                    handler.post(() -> getValue().onMessage("Could not get address!"));
                    return;
                }

                handler.post(() -> GeocodePresenter.handleAddress(GeocodePresenter.this, addresses.get(0)));
            }
        });
    }

    public static void handleAddress(GeocodePresenter presenter, Address address) {
        presenter.showAddress(address);
    }


    public void onCameraMoved(Location lastKnownLocation, CameraPosition cameraPosition){
        getValue().onLocationChanged(new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude()), cameraPosition);
    }


    /** Share: a report is made from accident [reportId]. */
    public void showMessage(String reportId){
        getValue().onReport(reportId);
    }

    /** Submit: accident [reportId] is sent. */
    public void showError(String reportId){
        getValue().onSubmitted(reportId);
    }

    /** "I want to submit": the confirmation step. */
    public void onDestroy() {
        getValue().navigateToSettings();
    }

}
