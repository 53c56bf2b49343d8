package unnamed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * Debug tool: a test location provider that replaces one system provider (GPS by default) with
 * locations set by hand, plus a stream of the locations that provider reports. The app has to be
 * chosen as the mock location app in the developer options; otherwise the system refuses and the
 * calls only log.
 */
public class MockLocationProvider {

    private static final String TAG = "MockLocationProvider";

    private final LocationManager locationManager;
    private final Context context;
    private final String providerName;
    private final MutableLiveData<Location> locationData = new MutableLiveData<>();
    private boolean testProviderAdded;
    private LocationListener listener;

    public MockLocationProvider(Context context, String providerName) {
        this.context = context.getApplicationContext();
        this.providerName = providerName;
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public String getProviderName() {
        return providerName;
    }

    /** Switches the mock on (adding the test provider first) or off (removing it). */
    @SuppressWarnings("deprecation")
    public void setEnabled(boolean enabled) {
        if (locationManager == null) {
            return;
        }
        try {
            if (enabled) {
                if (!testProviderAdded) {
                    locationManager.addTestProvider(providerName, false, false, false, false,
                            true, true, true, Criteria.POWER_LOW, Criteria.ACCURACY_FINE);
                    testProviderAdded = true;
                }
                locationManager.setTestProviderEnabled(providerName, true);
            } else if (testProviderAdded) {
                locationManager.setTestProviderEnabled(providerName, false);
                locationManager.removeTestProvider(providerName);
                testProviderAdded = false;
            }
        } catch (SecurityException | IllegalArgumentException e) {
            Log.w(TAG, "mock location not allowed: " + e.getMessage());
        }
    }

    /** Reports [location] through the test provider; completes missing time fields first. */
    public void setLocation(Location location) {
        if (locationManager == null || location == null) {
            return;
        }
        Location mock = new Location(location);
        mock.setProvider(providerName);
        if (mock.getTime() == 0) {
            mock.setTime(System.currentTimeMillis());
        }
        if (mock.getElapsedRealtimeNanos() == 0) {
            mock.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        }
        if (!mock.hasAccuracy()) {
            mock.setAccuracy(5f);
        }
        try {
            locationManager.setTestProviderLocation(providerName, mock);
        } catch (SecurityException | IllegalArgumentException e) {
            Log.w(TAG, "mock location not set: " + e.getMessage());
        }
        locationData.postValue(mock);
    }

    /**
     * Locations the provider reports, starting with its last known one. Listening starts on the
     * first call and needs the location permission; without it the stream stays empty.
     */
    @SuppressLint("MissingPermission")
    public LiveData<Location> getLocationData() {
        if (listener == null && locationManager != null
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    locationData.postValue(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            try {
                Location last = locationManager.getLastKnownLocation(providerName);
                if (last != null) {
                    locationData.postValue(last);
                }
                locationManager.requestLocationUpdates(providerName, 2000L, 0f, listener, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                Log.w(TAG, "no location updates: " + e.getMessage());
                listener = null;
            }
        }
        return locationData;
    }

    /** Stops the location stream started by getLocationData. */
    public void stopUpdates() {
        if (listener != null && locationManager != null) {
            locationManager.removeUpdates(listener);
            listener = null;
        }
    }
}
