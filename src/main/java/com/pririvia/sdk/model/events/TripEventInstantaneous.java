package com.pririvia.sdk.model.events;

import android.os.Parcel;

/**
 * TripEventInstantaneous is a class representing trip events with a magnitude.
 * It inherits from the TripEvent class.
 */
public class TripEventInstantaneous extends TripEvent {
    /**
     * Public and non-final, so it can be reassigned after construction.
     */
    public double magnitude;

    /**
     * Constructs a TripEventInstantaneous with the provided parameters.
     *
     * @param type         {@link TripEventType}.
     * @param timestamp    Timestamp of the event.
     * @param speedKmh     Speed of the event.
     * @param magnitude    Magnitude of the event.
     * @param coordinates  Coordinates including latitude, longitude, and altitude.
     *                     <ul>
     *                       <li>At index 0, the latitude value.</li>
     *                       <li>At index 1, the longitude value.</li>
     *                       <li>At index 2, the altitude value (optional).</li>
     *
     *                     </ul>
     */
    public TripEventInstantaneous(TripEventType type, long timestamp, double speedKmh, double magnitude, double[] coordinates) {
        // Only speedKmh is scaled by TripEvent; magnitude is stored exactly as passed.
        super(type, timestamp, speedKmh, coordinates);

        this.magnitude = magnitude;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // magnitude is appended after the parent's fields; the Parcel constructor reads it last.
        super.writeToParcel(dest, flags);

        dest.writeDouble(magnitude);
    }

    public TripEventInstantaneous(Parcel in) {
        super(in);
        this.magnitude = in.readDouble();
    }

    /**
     * Shadows TripEvent.CREATOR so unparceling yields this class and also reads magnitude.
     */
    public static final Creator<TripEventInstantaneous> CREATOR = new Creator<TripEventInstantaneous>() {
        @Override
        public TripEventInstantaneous createFromParcel(Parcel in) {
            return new TripEventInstantaneous(in);
        }

        @Override
        public TripEventInstantaneous[] newArray(int size) {
            return new TripEventInstantaneous[size];
        }
    };

    /**
     * Get the magnitude of the event.
     *
     * @return the magnitude of the event.
     */
    public double getMagnitude() {
        return magnitude;
    }
}
