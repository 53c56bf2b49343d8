package com.pririvia.sdk.model.events;

import android.os.Parcel;

/**
 * Inherits from {@link TripEventInstantaneous}.
 */
public class TripEventAcceleration extends TripEventInstantaneous {

    /**
     * Constructs a TripEventAcceleration with the provided parameters.
     *
     * @param timestamp    Timestamp of the event.
     * @param speedKmh     Speed of the event.
     * @param magnitude    Magnitude of acceleration.
     * @param coordinates  Coordinates including latitude, longitude, and altitude.
     *                     <ul>
     *                       <li>At index 0, the latitude value.</li>
     *                       <li>At index 1, the longitude value.</li>
     *                       <li>At index 2, the altitude value (optional).</li>
     *
     *                     </ul>
     */
    public TripEventAcceleration(long timestamp, double speedKmh, double magnitude, double[] coordinates) {
        // Fixes the type to EVENT_TYPE_ACCELERATION; magnitude goes to TripEventInstantaneous and
        // speed is scaled in TripEvent.
        super(TripEventType.EVENT_TYPE_ACCELERATION, timestamp, speedKmh, magnitude, coordinates);
    }

    /**
     * Type is restored from the parcel, not from the fixed constant.
     */
    public TripEventAcceleration(Parcel in) {
        super(in);
    }

    /**
     * Own CREATOR is required: reflection on this class would otherwise find the inherited one and
     * rebuild a TripEventInstantaneous.
     */
    public static final Creator<TripEventAcceleration> CREATOR = new Creator<TripEventAcceleration>() {
        @Override
        public TripEventAcceleration createFromParcel(Parcel in) {
            return new TripEventAcceleration(in);
        }

        @Override
        public TripEventAcceleration[] newArray(int size) {
            return new TripEventAcceleration[size];
        }
    };
}
