package com.pririvia.sdk.model.events;

import android.os.Parcel;

/**
 * Inherits from {@link TripEventDirectionChange}.
 */
public class TripEventCornering extends TripEventDirectionChange {
    /**
     * Constructs a TripEventCornering with the provided parameters.
     *
     * @param timestamp    Timestamp of the event.
     * @param speedKmh     Speed of the event.
     * @param direction    {@link TripEventDirection}.
     * @param coordinates  Coordinates including latitude, longitude, and altitude.
     *                     <ul>
     *                       <li>At index 0, the latitude value.</li>
     *                       <li>At index 1, the longitude value.</li>
     *                       <li>At index 2, the altitude value (optional).</li>
     *
     *                     </ul>
     */
    public TripEventCornering(long timestamp, double speedKmh, TripEventDirection direction, double[] coordinates) {
        // Fixes the type to EVENT_TYPE_CORNERING; direction is kept by TripEventDirectionChange.
        super(TripEventType.EVENT_TYPE_CORNERING, timestamp, speedKmh, direction, coordinates);
    }

    /**
     * Adds no fields, so the parent's read order applies unchanged.
     */
    public TripEventCornering(Parcel in) {
        super(in);
    }

    /**
     * Own CREATOR so instances unparcel as TripEventCornering instead of the inherited parent
     * CREATOR's type.
     */
    public static final Creator<TripEventCornering> CREATOR = new Creator<TripEventCornering>() {
        @Override
        public TripEventCornering createFromParcel(Parcel in) {
            return new TripEventCornering(in);
        }

        @Override
        public TripEventCornering[] newArray(int size) {
            return new TripEventCornering[size];
        }
    };
}
