package com.pririvia.sdk.model.events;

import android.os.Parcel;

/**
 * Inherits from {@link TripEventContinuous}.
 */
public class TripEventHighSpeed extends TripEventContinuous {

    /**
     * Constructs a TripEventHighSpeed with the provided parameters.
     *
     * @param timestamp    Timestamp of the event.
     * @param speedKmh     Speed of the event.
     * @param maxSpeed     Maximum speed during the event.
     * @param duration     Duration of the event.
     * @param coordinates  Coordinates including latitude, longitude, and altitude.
     *                     <ul>
     *                       <li>At index 0, the latitude value.</li>
     *                       <li>At index 1, the longitude value.</li>
     *                       <li>At index 2, the altitude value (optional).</li>
     *
     *                     </ul>
     */
    public TripEventHighSpeed(long timestamp, double speedKmh, double maxSpeed, int duration, double[] coordinates) {
        // Fixes the type to EVENT_TYPE_HIGH_SPEED; maxSpeed and duration are stored by
        // TripEventContinuous.
        super(TripEventType.EVENT_TYPE_HIGH_SPEED, timestamp, speedKmh, maxSpeed, duration, coordinates);
    }

    /**
     * No extra fields, so the parcel layout is exactly that of TripEventContinuous.
     */
    public TripEventHighSpeed(Parcel in) {
        super(in);
    }

    /**
     * Without this CREATOR, reflection would find the parent's and rebuild a TripEventContinuous
     * instead.
     */
    public static final Creator<TripEventHighSpeed> CREATOR = new Creator<TripEventHighSpeed>() {
        @Override
        public TripEventHighSpeed createFromParcel(Parcel in) {
            return new TripEventHighSpeed(in);
        }

        @Override
        public TripEventHighSpeed[] newArray(int size) {
            return new TripEventHighSpeed[size];
        }
    };
}
