/*
 * Holds one recorded driving trip in two forms: the raw recorded data (GeoPoint track, per-point
 * speeds, a score array and driving events grouped by type code) and the SDK model views built
 * from it (Location, TripEvent, ScoreComponent, Address, TripTip). Route locations, scores, tip
 * and addresses are built on the first getter call and cached in public fields; trip events are
 * rebuilt eagerly by the constructors that take times and by addEvents. The object crosses process
 * boundaries as a Parcelable, where writeToParcel and the Parcel constructor must keep one field
 * order, and its fields carry short Gson names. Changes that must persist go through
 * ServiceLocator3.tripStorageRepo.save, and setTripType also sends the new type to the server.
 */
package com.pririvia.core.driving.helpers;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pririvia.sdk.model.Address;
import com.pririvia.sdk.model.Location;
import com.pririvia.sdk.model.ScoreComponent;
import com.pririvia.sdk.model.ScoreComponentType;
import com.pririvia.sdk.model.TripData;
import com.pririvia.sdk.model.TripTip;
import com.pririvia.sdk.model.TripType;
import com.pririvia.sdk.model.TripTypeHelper;
import com.pririvia.sdk.model.events.TripEvent;
import com.pririvia.sdk.model.events.TripEventAcceleration;
import com.pririvia.sdk.model.events.TripEventBraking;
import com.pririvia.sdk.model.events.TripEventCornering;
import com.pririvia.sdk.model.events.TripEventDirection;
import com.pririvia.sdk.model.events.TripEventHighSpeed;
import com.pririvia.sdk.model.events.TripEventPhoneCall;
import com.pririvia.sdk.model.events.TripEventPhoneUse;
import com.pririvia.sdk.model.events.TripEventType;
import com.pririvia.v3.model.UserRole;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AddressInfo;
import unnamed.BaseReport;
import unnamed.DateFormatUtils;
import unnamed.DeviceInfo3;
import unnamed.DrivingEvent;
import unnamed.EventWrapper;
import unnamed.GeoPoint;
import unnamed.MethodTracker;
import unnamed.CompressionType;
import unnamed.SensorData;
import unnamed.ServiceLocator3;
import unnamed.TipData;
import unnamed.TripContext;
import unnamed.TripPointStore;
import unnamed.TripTagsUpdater;

public class BaseTripData implements TripData, Parcelable {
    /**
     * SDK events built by buildTripEvents from the events map; reassigned by rebuildEvents, so a
     * caller holding the old list does not see later additions.
     */
    public ArrayList<TripEvent> tripEvents;
    /**
     * Built once by getLocations from locations and speeds; getStartLocation and getEndLocation
     * read it directly, so they call getLocations first to fill it.
     */
    public ArrayList<Location> routeLocations;
    public ArrayList<ScoreComponent> scoreComponents;
    /**
     * Once set, these stay cached; while the route is empty they remain null and are looked up
     * again on every call.
     */
    public Location cachedStartLocation;
    public Location cachedEndLocation;
    /**
     * Two entries, index 0 the start address and index 1 the end address, either of which may be
     * null; cached by the address getters and not rebuilt when the address info changes.
     */
    public Address[] addresses;
    public TripTip cachedTip;

    /**
     * Rebuilds instances through the Parcel constructor, which reads fields in the order
     * writeToParcel wrote them.
     */
    public static final Creator<BaseTripData> CREATOR = new Creator<BaseTripData>() {
        public BaseTripData createFromParcel(Parcel p) {
            return new BaseTripData(p);
        }

        public BaseTripData[] newArray(int size) {
            return new BaseTripData[size];
        }
    };

    /**
     * Together with components, decides isConfirmedOrComponents.
     */
    @SerializedName("cof")
    public boolean confirmed = false;
    @SerializedName("rea")
    private String reason = "";

    @SerializedName("da")
    public String formattedStartDate;
    @SerializedName("fda")
    public String formattedStartTime;
    /**
     * Computed in the times constructor as end minus start, at least 1; for example start 5000 and
     * end 5000 give 1, not 0.
     */
    @SerializedName("dur")
    public int duration;
    @SerializedName("stt")
    public long startTime;
    @SerializedName("et")
    public long endTime;
    /**
     * Both address flags start at 1; markStartAddressSet and markEndAddressSet set them to 2,
     * which makes buildAddresses produce a coordinate-only Address when no AddressInfo is present.
     */
    @SerializedName("staaf")
    public int startAddressFlag;
    @SerializedName("enaaf")
    public int endAddressFlag;
    @SerializedName("di")
    public double distance;
    @SerializedName("ms")
    public int score;
    /**
     * Indexed by ScoreIndices ordinals; setScores requires exactly scoreCount entries, buildScores
     * reads them.
     */
    @SerializedName("ss")
    public int[] scores;
    @SerializedName("isr")
    public boolean isRecorded;
    @SerializedName("lc")
    public ArrayList<GeoPoint> locations;
    /**
     * Parallel to locations: speeds[i] belongs to locations.get(i), and buildLocations reads one
     * speed per location.
     */
    @SerializedName("sps")
    public double[] speeds;
    @SerializedName("staa_n")
    public AddressInfo startAddressInfo;
    @SerializedName("enaa_n")
    public AddressInfo endAddressInfo;
    @SerializedName("tips")
    private TipData[] tips;
    @SerializedName("tip")
    public TipData tip;
    @SerializedName("pte")
    public GeoPoint startPoint;
    @SerializedName("enl")
    public GeoPoint endLocation;
    @SerializedName("tdl")
    public GeoPoint firstLocation;
    /**
     * Identifies the trip: it forms the second half of getTripId, keys the TripPointStore entries
     * and keys the trip-type update sent to the server.
     */
    @SerializedName("tdt")
    public long tripDetectedTime;
    @SerializedName("cdu")
    public long lastUpdate;
    /**
     * Zero counts as unset; getResolvedStartPoint trusts the start point only for a nonzero value
     * below the configured compensation maximum distance.
     */
    @SerializedName("cdi")
    public float confidence;
    @SerializedName("comp")
    public ArrayList<GeoPoint> components;
    @SerializedName("ro")
    public UserRole userRole;
    @SerializedName("ty")
    public TripType tripType;
    @SerializedName("isManualTrip")
    public boolean manualTrip;
    @SerializedName("eres")
    private int endReason1;
    @SerializedName("sptr")
    public int speedPoints;
    /**
     * Driving events grouped by type code; addEvents appends to it and buildTripEvents reads it.
     */
    @SerializedName("evs")
    public HashMap<Integer, ArrayList<DrivingEvent>> events;
    /**
     * setUploaded and setSynced keep this flag and isSynced opposite to each other.
     */
    @SerializedName("flu")
    private boolean uploaded;
    @SerializedName("fls")
    private boolean isSynced;
    @SerializedName("savedMoney")
    private float savedMoney;
    @SerializedName("potentialSavings")
    private float potentialSavings;
    /**
     * Derived in setScores from the overall score and distance.
     */
    @SerializedName("greenMiles")
    private float greenMilesValue;
    @SerializedName("ibt")
    private boolean isBtTrip;

    /**
     * Transient, so Gson skips these two by default, and writeToParcel does not write them either.
     */
    public transient SensorData sensorData;
    public transient List<BaseReport> matchedPoints;

    public static final Object lock = new Object();

    /**
     * Number of ScoreIndices constants, 7, which setScores demands as the length of the score
     * array.
     */
    public static final int scoreCount = ScoreIndices.values().length;

    /**
     * Each constant's ordinal is its index into scores, so reordering or inserting constants
     * changes which score buildScores reads for each component.
     */
    public enum ScoreIndices {
        acceleration,
        braking,
        cornering,
        speeding,
        gas,
        lowspeed,
        distracted
    }

    /**
     * Sets tripDetectedTime to start so the trip id is fixed by the start time.
     */
    public BaseTripData(long start, long end, double distance, GeoPoint pte, int points) {
        // The long difference is cast to int before the lower bound of 1 is applied.
        this.duration = Math.max(1, (int) (end - start));
        this.startTime = start;
        this.tripDetectedTime = start;
        this.endTime = end;

        this.distance = distance;
        this.startPoint = pte;
        // Runs after startTime is assigned because the formatted strings are derived from it.
        updateFormattedDates();
        this.isRecorded = false;
        this.events = new HashMap<>();
        this.speedPoints = points;
        this.tripType = TripType.NONE;
        this.userRole = UserRole.trip_captured;
        this.endAddressFlag = 1;
        this.startAddressFlag = 1;
        // Runs after the events map exists; with the empty map it yields an empty list, so
        // getEvents returns a non-null list right after construction.
        rebuildEvents();
    }

    /**
     * A trip as the trip builder starts it: its times, why it was recorded and its type. The
     * trip id is derived (getTripId), so the given one is not stored.
     */
    public BaseTripData(String tripId, long startTime, long endTime, TripContext.TripReason reason, TripType tripType) {
        this(startTime, endTime, 0.0, null, 0);
        // A null reason is stored as an empty string and a null type as NONE, overriding the NONE
        // set by the delegated constructor only when a type is given.
        setReason(reason == null ? "" : reason.name());
        this.tripType = tripType == null ? TripType.NONE : tripType;
    }

    @Override
    public Location getStartLocation() {
        MethodTracker.companion.trackMethodCall("getStartLocation", cachedStartLocation, new Object[]{null});

        // getLocations fills routeLocations before it is read here, so get(0) only runs on a
        // non-empty route.
        if (cachedStartLocation == null) {
            cachedStartLocation = !getLocations().isEmpty() ? routeLocations.get(0) : null;
        }
        return cachedStartLocation;
    }

    @Override
    public Location getEndLocation() {
        if (cachedEndLocation == null) {
            cachedEndLocation = !getLocations().isEmpty() ? routeLocations.get(routeLocations.size() - 1) : null;
        }
        return cachedEndLocation;
    }

    @Override
    public ArrayList<Location> getLocations() {
        if (routeLocations == null) {
            routeLocations = buildLocations();
        }

        MethodTracker.companion.trackMethodCall("getLocations", routeLocations, new Object[]{null});

        return routeLocations;
    }

    @Override
    public ArrayList<TripEvent> getEvents() {
        MethodTracker.companion.trackMethodCall("getDataEvents", tripEvents, new Object[]{null});

        return tripEvents;
    }

    @Override
    public ArrayList<ScoreComponent> getScores() {
        // buildScores indexes the score array, so scores must be set (setScores) before the first
        // call.
        if (scoreComponents == null) {
            scoreComponents = buildScores();
        }
        return scoreComponents;
    }

    @Override
    public TripTip getTip() {
        if (cachedTip == null) {
            cachedTip = buildTip();
        }

        return cachedTip;
    }

    @Override
    public Address getStartAddress() {
        // The pair is built together, so whichever address getter runs first fixes both entries.
        if (addresses == null) {
            addresses = buildAddresses();
        }

        MethodTracker.companion.trackMethodCall("getStartAddress", addresses[0], new Object[]{null});

        return addresses[0];
    }

    @Override
    public Address getEndAddress() {
        if (addresses == null) {
            addresses = buildAddresses();
        }

        MethodTracker.companion.trackMethodCall("getEndAddress", addresses[1], new Object[]{null});

        return addresses[1];
    }

    @Override
    public String getTripId() {
        // Built from the current user id and tripDetectedTime; for example user 42 and detected
        // time 5000 give "42_5000".
        return getUserId() + "_" + getTripDetectedTime();
    }

    @Override
    public long getStartTime() {
        return this.startTime;
    }

    @Override
    public long getEndTime() {
        return this.endTime;
    }

    @Override
    public double getDistance() {
        return this.distance;
    }

    @Override
    public TripType getTripType() {
        return tripType;
    }

    public GeoPoint getStartPoint() {
        // Falls back to firstLocation as stored, without the lazy lookup in getFirstLocation.
        return this.startPoint == null ? this.firstLocation : this.startPoint;
    }

    /**
     * Uses the detected start point while the confidence is set and below the compensation maxDistance (as TripRecorder.selectStartLocation),
     * otherwise the first recorded location.
     */
    public final GeoPoint getResolvedStartPoint() {
        GeoPoint point = getStartPoint();
        if (point != null) {
            float currentConfidence = this.confidence;
            // For example, with a maximum distance of 50, confidence 30 returns the start point,
            // while confidence 0 or 60 falls through to the first recorded location.
            if (currentConfidence != 0.0F && !(currentConfidence >= ServiceLocator3.configController.getConfig().getCompensation().getMaxDistance())) {
                return point;
            }
        }
        return getFirstLocation();
    }

    public void saveEndpoints() {
        // Stores both endpoints under the trip's detected time; the boolean marks the start (true)
        // and end (false) entries.
        TripPointStore.put(this.tripDetectedTime, getResolvedStartPoint(), true);
        TripPointStore.put(this.tripDetectedTime, getLastLocation(), false);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every write here must be matched by a read of the same type at the same position in the
        // Parcel constructor; a mismatch shifts every later field.
        dest.writeInt(this.duration);
        dest.writeString(this.formattedStartDate);
        dest.writeString(this.formattedStartTime);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeDouble(this.distance);
        dest.writeInt(this.score);
        dest.writeIntArray(this.scores);
        dest.writeByte((byte) (this.isRecorded ? 1 : 0));
        dest.writeTypedList(this.locations);
        dest.writeDoubleArray(this.speeds);
        dest.writeParcelable(this.startPoint, flags);
        dest.writeParcelable(this.endLocation, flags);
        dest.writeParcelable(this.firstLocation, flags);
        dest.writeLong(this.tripDetectedTime);
        dest.writeLong(this.lastUpdate);
        dest.writeFloat(this.confidence);
        dest.writeTypedList(this.components);
        dest.writeByte((byte) (this.confirmed ? 1 : 0));
        dest.writeInt(this.speedPoints);
        dest.writeInt(this.startAddressFlag);
        dest.writeInt(this.endAddressFlag);
        dest.writeByte((byte) (this.manualTrip ? 1 : 0));
        dest.writeInt(this.endReason1);
        dest.writeByte((byte) (this.uploaded ? 1 : 0));
        dest.writeByte((byte) (this.isSynced ? 1 : 0));
        dest.writeString(this.reason);
        dest.writeFloat(this.savedMoney);
        dest.writeFloat(this.potentialSavings);
        dest.writeFloat(this.greenMilesValue);
        dest.writeByte((byte) (this.isBtTrip ? 1 : 0));
        // The cached SDK views are written too, so the receiver gets them without rebuilding; the
        // events map, address infos, tip data, user role and trip type are not carried.
        dest.writeTypedList(this.tripEvents);
        dest.writeTypedList(this.routeLocations);
        dest.writeTypedList(this.scoreComponents);
        dest.writeParcelable(this.cachedStartLocation, flags);
        dest.writeParcelable(this.cachedEndLocation, flags);
        dest.writeTypedArray(this.addresses, flags);
        dest.writeParcelable(this.cachedTip, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in exactly the writeToParcel order; it does not call rebuildEvents, so
     * tripEvents comes from the parcel.
     */
    public BaseTripData(Parcel p) {
        this.duration = p.readInt();
        this.formattedStartDate = p.readString();
        this.formattedStartTime = p.readString();
        this.startTime = p.readLong();
        this.endTime = p.readLong();
        this.distance = p.readDouble();
        this.score = p.readInt();
        this.scores = p.createIntArray();
        this.isRecorded = p.readByte() != 0;
        this.locations = p.createTypedArrayList(GeoPoint.CREATOR);
        this.speeds = p.createDoubleArray();
        this.startPoint = (GeoPoint) p.readParcelable(GeoPoint.class.getClassLoader());
        this.endLocation = (GeoPoint) p.readParcelable(GeoPoint.class.getClassLoader());
        this.firstLocation = (GeoPoint) p.readParcelable(GeoPoint.class.getClassLoader());
        this.tripDetectedTime = p.readLong();
        this.lastUpdate = p.readLong();
        this.confidence = p.readFloat();
        this.components = p.createTypedArrayList(GeoPoint.CREATOR);
        this.confirmed = p.readByte() != 0;
        this.speedPoints = p.readInt();
        this.startAddressFlag = p.readInt();
        this.endAddressFlag = p.readInt();
        this.manualTrip = p.readByte() != 0;
        this.endReason1 = p.readInt();
        this.uploaded = p.readByte() != 0;
        this.isSynced = p.readByte() != 0;
        this.reason = p.readString();
        this.savedMoney = p.readFloat();
        this.potentialSavings = p.readFloat();
        this.greenMilesValue = p.readFloat();
        this.isBtTrip = p.readByte() != 0;
        this.tripEvents = p.createTypedArrayList(TripEvent.CREATOR);
        this.routeLocations = p.createTypedArrayList(Location.CREATOR);
        this.scoreComponents = p.createTypedArrayList(ScoreComponent.CREATOR);
        this.cachedStartLocation = (Location) p.readParcelable(Location.class.getClassLoader());
        this.cachedEndLocation = (Location) p.readParcelable(Location.class.getClassLoader());
        this.addresses = (Address[]) p.createTypedArray(Address.CREATOR);
        this.cachedTip = (TripTip) p.readParcelable(TripTip.class.getClassLoader());
    }

    public GeoPoint getFirstLocation() {
        // Caches the first raw location the first time it is asked for while no first location is
        // set.
        if (this.firstLocation == null && this.locations != null && this.locations.size() > 0) {
            this.firstLocation = this.locations.get(0);
        }
        return this.firstLocation;
    }

    public void setFirstLocation(GeoPoint firstLocation) {
        this.firstLocation = firstLocation;
    }

    public GeoPoint getLastLocation() {
        // Same lazy fill from the last raw location; setLocations sets it eagerly instead.
        if (this.endLocation == null && this.locations != null && this.locations.size() > 0) {
            this.endLocation = this.locations.get(this.locations.size() - 1);
        }
        return this.endLocation;
    }

    public int[] getScoreValues() {
        return this.scores;
    }

    public SensorData getSensorData() {
        return this.sensorData;
    }

    public double[] getSpeeds() {
        return this.speeds;
    }

    public static String getUserId() {
        return String.valueOf(ServiceLocator3.userData.getUserId());
    }

    public AddressInfo getStartAddressInfo() {
        return this.startAddressInfo;
    }

    public long getTripDetectedTime() {
        return this.tripDetectedTime;
    }

    public HashMap<Integer, ArrayList<DrivingEvent>> getEventMap() {
        return this.events;
    }

    public boolean hasBothAddresses() {
        // Needs both infos present and a non-empty formatted address for each; TextUtils.isEmpty
        // also treats a null result as empty.
        return this.startAddressInfo != null && this.endAddressInfo != null
                && !TextUtils.isEmpty(DeviceInfo3.buildAddress(this.startAddressInfo))
                && !TextUtils.isEmpty(DeviceInfo3.buildAddress(this.endAddressInfo));
    }

    public UserRole getRole() {
        // A null role reads as driver, although the times constructor sets trip_captured.
        return this.userRole == null ? UserRole.driver : this.userRole;
    }

    public final void rebuildEvents() {
        this.tripEvents = buildTripEvents();
    }

    public void updateFormattedDates() {
        // Formats startTime as a month-day-year date and a 12-hour time with AM/PM marker.
        this.formattedStartDate = DateFormatUtils.formatTime(this.startTime, "MM-dd-yyyy");
        this.formattedStartTime = DateFormatUtils.formatTime(this.startTime, "hh:mm a");
    }

    public void setScores(int score, int[] scores) {
        // A wrong length throws before any field changes.
        if (scores.length != scoreCount) {
            throw new IllegalArgumentException("given score count is " + scores.length + ", while required " + scoreCount);
        }
        this.score = score;
        this.scores = scores;
        // int times double is computed in double; for example score 80 over distance 25 gives 80 *
        // 25 / 100 = 20.0.
        greenMilesValue = (float) (score * distance / 100);
    }

    public void setLocations(ArrayList<GeoPoint> locations) {
        this.locations = locations;
        // The last point becomes endLocation right away; an empty or null list leaves the previous
        // endLocation in place.
        if (locations != null && locations.size() > 0) {
            this.endLocation = locations.get(locations.size() - 1);
        }

    }

    public void setTripTypeValue(TripType type) {
        tripType = type;
    }

    @Override
    public boolean setTripType(TripType type) {
        MethodTracker.companion.trackMethodCall("setTripType", null, type);

        // The local type changes first, so it stays changed even when the method returns false.
        tripType = type;
        // The stored copy is looked up by startTime, and that copy, not this object, receives the
        // confirmed change.
        BaseTripData tripData = ServiceLocator3.tripStorageRepo.getTrip(this.startTime);
        if (tripData == null) return false;
        // Sends one entry mapping the trip's detected time to the numeric id of the new type.
        Map<Long, Integer> map = singleEntryMap(tripData.getTripDetectedTime(), TripTypeHelper.Companion.getId(type));
        if (new TripTagsUpdater(ServiceLocator3.networkManager.createRequest(CompressionType.JSON))
                .updateTripTypes(getUserIdInt().toString(), map)) {
            tripData.setTripTypeValue(type);
            // setUploaded(true) also clears isSynced before the stored copy is saved.
            tripData.setUploaded(true);
            ServiceLocator3.tripStorageRepo.save(tripData, true);
            return true;
        }
        return false;
    }

    public void setTransportationMode(int transportationMode) {
        // Replaces the trip type with the one mapped from a numeric transportation mode id.
        tripType = TripTypeHelper.Companion.getTransportationModeById(transportationMode);
    }

    public AddressInfo getEndAddressInfo() {
        return this.endAddressInfo;
    }

    public boolean isBtTrip() {
        return this.isBtTrip;
    }

    public boolean isConfirmedOrComponents() {
        return this.confirmed || this.components != null;
    }

    public boolean isSyncedFlag() {
        return this.isSynced;
    }

    public boolean isUploadedFlag() {
        return this.uploaded;
    }

    public final Address[] buildAddresses() {
        Address[] result = new Address[2];
        GeoPoint startPoint = getResolvedStartPoint();
        GeoPoint endPoint = getLastLocation();
        // With address info the Address takes its coordinates from the resolved start point;
        // without info it is a coordinate-only Address when the flag is 2, otherwise null.
        if (this.startAddressInfo == null) {
            if (this.startAddressFlag == 2) {
                result[0] = new Address(startPoint.getLatitude(), startPoint.getLongitude());
            } else {
                result[0] = null;
            }
        } else {
            result[0] = this.startAddressInfo.toAddress();
            result[0].setLocation(startPoint.getLatitude(), startPoint.getLongitude());
        }

        // The end side follows the same rule, using the last recorded location for coordinates.
        if (this.endAddressInfo == null) {
            if (this.endAddressFlag == 2) {
                result[1] = new Address(endPoint.getLatitude(), endPoint.getLongitude());
            } else {
                result[1] = null;
            }
        } else {
            result[1] = this.endAddressInfo.toAddress();
            result[1].setLocation(endPoint.getLatitude(), endPoint.getLongitude());
        }

        return result;
    }

    /**
     * Codes 1, 2, 3, 4, 6 and 7 map to SDK event types; any other code, 5 included, gives null and
     * the event is dropped by buildTripEvents.
     */
    public final TripEventType toEventType(int type) {
        switch (type) {
            case 1:
                return TripEventType.EVENT_TYPE_ACCELERATION;
            case 2:
                return TripEventType.EVENT_TYPE_BRAKING;
            case 3:
                return TripEventType.EVENT_TYPE_CORNERING;
            case 4:
                return TripEventType.EVENT_TYPE_HIGH_SPEED;
            case 6:
                return TripEventType.EVENT_TYPE_PHONE_CALL;
            case 7:
                return TripEventType.EVENT_TYPE_PHONE_USE;
        }
        return null;
    }

    /**
     * Code 101 means left and 102 right; any other value is unknown.
     */
    public final TripEventDirection directionFromCode(int code) {
        switch (code) {
            case 101:
                return TripEventDirection.TRIP_EVENT_DIRECTION_LEFT;
            case 102:
                return TripEventDirection.TRIP_EVENT_DIRECTION_RIGHT;
            default:
                return TripEventDirection.TRIP_EVENT_DIRECTION_UNKNOWN;
        }
    }

    public final ArrayList<Location> buildLocations() {
        // The loop runs over locations, so speeds needs at least as many entries; for example 60
        // mph becomes about 26.82 m/s.
        int size = getRawLocations().size();
        ArrayList<Location> result = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            GeoPoint point = locations.get(i);
            // speeds are stored in mph, Location expects m/s
            result.add(new Location(point.getLatitude(), point.getLongitude(), speeds[i] * 0.44703999161720276, point.getTimestamp(), point.getAccuracy()));
        }
        return result;
    }

    /**
     * Events are filtered by their own type code, not by the map key they are stored under; the
     * list follows the HashMap key order and each list's insertion order, not time.
     */
    public final ArrayList<TripEvent> buildTripEvents() {
        ArrayList<TripEvent> result = new ArrayList<>();

        if (getEventMap() != null && !getEventMap().isEmpty()) {

            for (int type: getEventMap().keySet()) {
                // events of type 5 are not published as trip events
                if (type == 5) continue;
                List<DrivingEvent> externalEvents = getEventMap().get(type);

                if (externalEvents != null) {
                    for (DrivingEvent externalEvent : externalEvents) {
                        TripEventType eventType = toEventType(externalEvent.getType());
                        if (eventType != null) {
                            TripEvent event = toTripEvent(externalEvent);
                            if (event != null) {
                                result.add(event);
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Reads indices 0 to 3 and, when present, index 6; gas and lowspeed are not read. A
     * seven-entry array yields six components, the overall score always last.
     */
    public final ArrayList<ScoreComponent> buildScores() {
        ArrayList<ScoreComponent> result = new ArrayList<>();
        result.add(new ScoreComponent(getScoreValues()[ScoreIndices.acceleration.ordinal()], ScoreComponentType.SCORE_COMPONENT_TYPE_ACCELERATION));
        result.add(new ScoreComponent(getScoreValues()[ScoreIndices.braking.ordinal()], ScoreComponentType.SCORE_COMPONENT_TYPE_BRAKING));
        result.add(new ScoreComponent(getScoreValues()[ScoreIndices.cornering.ordinal()], ScoreComponentType.SCORE_COMPONENT_TYPE_CORNERING));
        result.add(new ScoreComponent(getScoreValues()[ScoreIndices.speeding.ordinal()], ScoreComponentType.SCORE_COMPONENT_TYPE_HIGH_SPEED));
        if (getScoreValues().length >= 7) {
            result.add(new ScoreComponent(getScoreValues()[ScoreIndices.distracted.ordinal()], ScoreComponentType.SCORE_COMPONENT_TYPE_DISTRACTED_DRIVING));
        }
        result.add(new ScoreComponent(getScore(), ScoreComponentType.SCORE_COMPONENT_TYPE_DRIVING));
        return result;
    }

    public final TripTip buildTip() {
        // Copies only title and message into a new TripTip; null when no tip is set.
        return tip != null ? new TripTip(tip.getTitle(), tip.getMessage()) : null;
    }

    public final TripEvent toTripEvent(DrivingEvent source) {
        // Cornering passes the event severity as a direction code; the high-speed, phone-call and
        // phone-use events pass the speed in two argument positions.
        if (source.getType() == 1) {
            return new TripEventAcceleration(source.getTimestamp(),
                    source.getSpeed(), source.getMagnitude(), source.getLocation());
        } else if (source.getType() == 2) {
            return new TripEventBraking(source.getTimestamp(),
                    source.getSpeed(), source.getMagnitude(), source.getLocation());
        } else if (source.getType() == 3) {
            return new TripEventCornering(source.getTimestamp(),
                    source.getSpeed(), directionFromCode(source.getSeverity()), source.getLocation());
        } else if (source.getType() == 4) {
            return new TripEventHighSpeed(source.getTimestamp(),
                    source.getSpeed(), source.getSpeed(), source.getDuration(), source.getLocation());
        } else if (source.getType() == 6) {
            return new TripEventPhoneCall(source.getTimestamp(),
                    source.getSpeed(), source.getSpeed(), source.getDuration(), source.getLocation());
        } else if (source.getType() == 7) {
            return new TripEventPhoneUse(source.getTimestamp(),
                    source.getSpeed(), source.getSpeed(), source.getDuration(), source.getLocation());
        }

        return null;
    }

    public void setLastUpdate(long lastUpdate) {
        // Refreshes the formatted dates, which still come from startTime, not from lastUpdate.
        this.lastUpdate = lastUpdate;
        updateFormattedDates();
    }

    public void markStartAddressSet() {
        // Flag change and save happen together, so the stored copy records the start address as
        // set.
        startAddressFlag = 2;
        ServiceLocator3.tripStorageRepo.save(this, true);
    }

    public void markEndAddressSet() {
        endAddressFlag = 2;
        ServiceLocator3.tripStorageRepo.save(this, true);
    }

    public void setUploaded(boolean uploaded) {
        // The two flags are kept opposite: setUploaded(true) clears isSynced and setSynced(true)
        // clears uploaded.
        this.uploaded = uploaded;
        this.isSynced = !uploaded;
    }

    public void setSynced(boolean isSynced) {
        this.isSynced = isSynced;
        this.uploaded = !isSynced;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
        updateFormattedDates();
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setSpeedValues(double[] speeds) {
        this.speeds = speeds;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setStartAddress(AddressInfo addressInfo, boolean isUpdate) {
        // Saves only when isUpdate is true; an already cached addresses array is not rebuilt from
        // the new info.
        this.startAddressInfo = addressInfo;
        saveStartAddress(isUpdate);
    }

    public void setEndAddress(AddressInfo addressInfo, boolean isUpdate) {
        this.endAddressInfo = addressInfo;
        saveEndAddress(isUpdate);
    }

    public void saveStartAddress(boolean isUpdate) {
        if (isUpdate) {
            ServiceLocator3.tripStorageRepo.save(this, true);
        }
    }

    public void saveEndAddress(boolean isUpdate) {
        if (isUpdate) {
            ServiceLocator3.tripStorageRepo.save(this, true);
        }
    }

    public void setTip(TipData tip) {
        this.tip = tip;
    }

    public void setBtTrip(boolean btTrip) {
        isBtTrip = btTrip;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public void setComponents(ArrayList<GeoPoint> components) {
        this.components = components;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setTips(TipData[] tips) {
        this.tips = tips;
    }

    public void addEvents(List<EventWrapper> events) {
        // Null wrappers are skipped and each event is filed under its own type code; requires the
        // events map to exist, as the times constructor ensures.
        for (EventWrapper eventWrapper: events) {
            if (eventWrapper == null) continue;
            DrivingEvent event = eventWrapper.getEvent();
            ArrayList<DrivingEvent> localEvents = this.events.get(event.getType());
            if (localEvents == null) {
                localEvents = new ArrayList<>();
                this.events.put(event.getType(), localEvents);
            }
            localEvents.add(event);
        }
        // Rebuilds the SDK event list once after all additions so getEvents reflects them.
        rebuildEvents();
    }

    public void setMatchedPoints(List<BaseReport> matchedPoints) {
        this.matchedPoints = matchedPoints;
    }

    public void setConfidence(float confidence) {
        this.confidence = confidence;
    }

    public void setSavedMoney(float savedMoney) {
        this.savedMoney = savedMoney;
    }

    public void setPotentialSavings(float potentialSavings) {
        this.potentialSavings = potentialSavings;
    }

    public void setManualTrip(boolean manualTrip) {
        this.manualTrip = manualTrip;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setSensorData(SensorData sensorData) {
        this.sensorData = sensorData;
    }

    public List<BaseReport> getMatchedPoints() {
        return this.matchedPoints;
    }

    public TipData getTipData() {
        return this.tip;
    }

    public List<GeoPoint> getComponents() {
        return this.components;
    }

    public ArrayList<GeoPoint> getRawLocations() {
        return this.locations;
    }

    public int getDuration() {
        return this.duration;
    }

    public int getScore() {
        return this.score;
    }

    public float getConfidence() {
        return this.confidence;
    }

    public String getReason() {
        return this.reason;
    }

    public HashMap<Integer, ArrayList<DrivingEvent>> getEventsByType() {
        return events;
    }

    public final Map<Long, Integer> singleEntryMap(Long key, int value) {
        // Builds the one-entry trip-type map that setTripType sends to TripTagsUpdater.
        Map<Long, Integer> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    public final Integer getUserIdInt() {
        // Numeric user id, used in setTripType as the user part of the update request.
        return ServiceLocator3.userData.getUserIdNumber();
    }
}
