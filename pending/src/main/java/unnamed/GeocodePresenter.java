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

public class GeocodePresenter extends ValueHolder<GeocodeView> {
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

        getValue().displayAddress(addressBuilder.toString());
    }

    public void showLoading() {
        getValue().showLoading();
    }
    public void hideLoading() {
        getValue().hideLoading();
    }
    public void showEmptyState() {
        getValue().showEmptyState();
    }
    public void showRetry() {
        getValue().showRetry();
    }
    public void showTitle(String title) {
       getValue().showTitle(title);
    }
    public void onStop() {
       getValue().onStop();
    }

    public void reverseGeocode(final Activity activity, final LatLng latLng) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                List<Address> addresses;
                try {
                    Geocoder geocoder = new Geocoder(activity);
                    addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                } catch (IOException e) {
                    /* Catch network or other IO problems. */
                    getValue().showAddressError(e.getMessage());
                    e.printStackTrace();
                    return;
                }

                /* Handle case where Geocoder returns no results */
                if (addresses == null) {
                    getValue().showAddressError("Could not get address!");
                    return;
                }


                if(addresses.isEmpty()) {
                    getValue().showAddressError("Could not get address!");
                    return;
                }

                GeocodePresenter.handleAddress(GeocodePresenter.this, addresses.get(0));
            }
        });
    }

    public static void handleAddress(GeocodePresenter presenter, Address address) {
        presenter.showAddress(address);
    }


    public void onCameraMoved(Location lastKnownLocation, CameraPosition cameraPosition){
        getValue().moveCamera(new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude()), cameraPosition);
    }


    public void showMessage(String message){
        getValue().showMessage(message);
    }

    public void showError(String message){
        getValue().showError(message);
    }

    public void onDestroy() {
        getValue().onDestroy();
    }

}
