package com.pririvia.sdk.model.events;

import android.os.Parcel;

/**
 * Inherits from {@link TripEventContinuous}.
 */
public class TripEventPhoneUse extends TripEventContinuous {

    /**
     * Constructs a TripEventPhoneUse with the provided parameters.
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
    public TripEventPhoneUse(long timestamp, double speedKmh, double maxSpeed, int duration, double[] coordinates) {
        // Fixes the type to EVENT_TYPE_PHONE_USE; maxSpeed and duration are stored by
        // TripEventContinuous.
        super(TripEventType.EVENT_TYPE_PHONE_USE, timestamp, speedKmh, maxSpeed, duration, coordinates);
    }

    /**
     * No extra fields, so the parcel layout matches TripEventContinuous exactly.
     */
    public TripEventPhoneUse(Parcel in) {
        super(in);
    }

    /**
     * Without this CREATOR, reflection would find the parent's and rebuild a TripEventContinuous
     * instead.
     */
    public static final Creator<TripEventPhoneUse> CREATOR = new Creator<TripEventPhoneUse>() {
        @Override
        public TripEventPhoneUse createFromParcel(Parcel in) {
            return new TripEventPhoneUse(in);
        }

        @Override
        public TripEventPhoneUse[] newArray(int size) {
            return new TripEventPhoneUse[size];
        }
    };
}
