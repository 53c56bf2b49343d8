package com.pririvia.sdk.model.events;

import android.os.Parcel;

/**
 * Inherits from {@link TripEventInstantaneous}.
 */
public class TripEventBraking extends TripEventInstantaneous {

    /**
     * Constructs a TripEventBraking with the provided parameters.
     *
     * @param timestamp    Timestamp of the event.
     * @param speedKmh     Speed of the event.
     * @param magnitude    Magnitude of braking.
     * @param coordinates  Coordinates including latitude, longitude, and altitude.
     *                     <ul>
     *                       <li>At index 0, the latitude value.</li>
     *                       <li>At index 1, the longitude value.</li>
     *                       <li>At index 2, the altitude value (optional).</li>
     *
     *                     </ul>
     */
    public TripEventBraking(long timestamp, double speedKmh, double magnitude, double[] coordinates) {
        // Fixes the type to EVENT_TYPE_BRAKING; magnitude is kept by TripEventInstantaneous and
        // speed is scaled in TripEvent.
        super(TripEventType.EVENT_TYPE_BRAKING, timestamp, speedKmh, magnitude, coordinates);
    }

    /**
     * Adds no fields, so the parent's read order applies unchanged.
     */
    public TripEventBraking(Parcel in) {
        super(in);
    }

    /**
     * Without this CREATOR, reflection would find the inherited one and rebuild a
     * TripEventInstantaneous instead.
     */
    public static final Creator<TripEventBraking> CREATOR = new Creator<TripEventBraking>() {
        @Override
        public TripEventBraking createFromParcel(Parcel in) {
            return new TripEventBraking(in);
        }

        @Override
        public TripEventBraking[] newArray(int size) {
            return new TripEventBraking[size];
        }
    };
}
