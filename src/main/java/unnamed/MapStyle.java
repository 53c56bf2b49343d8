package unnamed;

import com.google.android.gms.maps.GoogleMap;

/**
 * How the accident location map was shown when the place was picked: the Google map type
 * (GoogleMap.MAP_TYPE_*) and whether traffic was on. Stored with the accident record.
 */
public class MapStyle {

    public int mapType = GoogleMap.MAP_TYPE_NORMAL;
    public boolean trafficEnabled;

    public MapStyle() {
    }

    public MapStyle(int mapType, boolean trafficEnabled) {
        this.mapType = mapType;
        this.trafficEnabled = trafficEnabled;
    }

    /** Applies this style to [map]. */
    public void applyTo(GoogleMap map) {
        map.setMapType(mapType);
        map.setTrafficEnabled(trafficEnabled);
    }
}
