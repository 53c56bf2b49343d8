/*
 * Mutable record of a place shown on a map: id, date, location, camera position, style, vehicle
 * data, a main marker, a marker list and labels. Identity rests only on the final id, since equals
 * and hashCode ignore every other field, so changing those fields leaves a stored instance's
 * equality and hash unchanged. Several accessors are aliases over the same fields, so a write
 * through one name is seen through the others.
 */
package unnamed;

import android.location.Location;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.ArrayList;
import java.util.Date;

public class MapPlaceData {
    public final String id;
    public Date date;
    public Location location;
    public CameraPosition cameraPosition;
    public MapStyle mapStyle;
    public VehicleData mapSettings;
    public DriverInfo markerInfo;
    public ArrayList<DriverInfo> markers;
    public ArrayList<String> labels;
    /**
     * The builder has setters only for id, date and location. Other fields can be assigned
     * directly as public fields; otherwise build passes null for them.
     */
    public static class Builder {
        public String id;
        public Date date;
        public Location location;
        public CameraPosition cameraPosition;
        public MapStyle mapStyle;
        public VehicleData mapSettings;
        public DriverInfo markerInfo;
        public ArrayList<DriverInfo> markers;
        public ArrayList<String> labels;



        public Builder setDate(Date date) {
            this.date = date;
            return Builder.this;
        }
        public Builder setId(String id) {
            this.id = id;
            return Builder.this;
        }
        public Builder setLocation(Location location) {
            this.location = location;
            return Builder.this;
        }
        public MapPlaceData build() {
            return new MapPlaceData(id, date, location, cameraPosition, mapStyle, mapSettings, markerInfo, markers, labels);
        }
    }



    /**
     * Stores the list references as given, so later changes to those lists show through this
     * object.
     */
    public MapPlaceData(String id, Date date, Location location, CameraPosition cameraPosition, MapStyle mapStyle, VehicleData mapSettings, DriverInfo markerInfo, ArrayList<DriverInfo> markers, ArrayList<String> labels) {
        this.id = id;
        this.date = date;
        this.location = location;
        this.cameraPosition = cameraPosition;
        this.mapStyle = mapStyle;
        this.mapSettings = mapSettings;
        this.markerInfo = markerInfo;
        this.markers = markers;
        this.labels = labels;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }



    /**
     * Two instances with null ids are equal, and a subclass instance with the same id also counts
     * as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MapPlaceData) {
            String otherId = ((MapPlaceData) obj).getId();
            return otherId == null ? this.getId() == null : otherId.equals(this.getId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals: the same id gives the same hash, and a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }

    public Date getDate() {
        return date;
    }

    public String getId() {
        return id;
    }

    public Location getLocation() {
        return location;
    }

    public ArrayList<String> getLabels() {
        return labels;
    }

    public VehicleData getMapSettings() {
        return mapSettings;
    }



    public DriverInfo getMarkerInfo() {
        return markerInfo;
    }


    public void setCameraPosition(CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
    }


    public void setDate(Date date) {
        this.date = date;
    }

    public void setLocation(Location location) {
        this.location = location;
    }



    public void setMarkers(ArrayList<DriverInfo> markers) {
        this.markers = markers;
    }

    public void setLabels(ArrayList<String> labels) {
        this.labels = labels;
    }

    public void setMapSettings(VehicleData mapSettings) {
        this.mapSettings = mapSettings;
    }

    public void setMarkerInfo(DriverInfo markerInfo) {
        this.markerInfo = markerInfo;
    }

    public ArrayList<DriverInfo> getMarkers() {
        return markers;
    }

    /** The user's own participant record (type YOU); the report's statements start from it. */
    public DriverInfo getOwnParticipant() {
        return markerInfo;
    }

    /**
     * getMarkerInfo, getOwnParticipant, getAccidentInfo and getDriver all read the same markerInfo
     * field.
     */
    public DriverInfo getAccidentInfo() {
        return markerInfo;
    }

    public DriverInfo getDriver() {
        return markerInfo;
    }

    /** The user's car in the accident. */
    public VehicleData getSelectedVehicle() {
        return mapSettings;
    }

    /**
     * Writes mapSettings, which getMapSettings, getVehicle and getSelectedVehicle all return.
     */
    public void setSelectedVehicle(VehicleData vehicle) {
        this.mapSettings = vehicle;
    }

    public VehicleData getVehicle() {
        return mapSettings;
    }

    /** Paths of the photos taken for the report. */
    public ArrayList<String> getImages() {
        // Same list that getLabels returns.
        return labels;
    }
}
