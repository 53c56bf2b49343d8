package com.pririvia.sdk.model.events;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A base class for events that involve a change in direction.
 * This class represents a trip event where there is a change in the direction of motion.
 *
 * @see TripEvent
 */
public class TripEventDirectionChange extends TripEvent {
    /**
     * Public and non-final, so it may be reassigned after construction; a null direction is
     * written and read back as null.
     */
    public TripEventDirection direction;

    /**
     * Constructs a TripEventDirectionChange with the provided parameters.
     *
     * @param type         {@link TripEventType}.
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
    public TripEventDirectionChange(TripEventType type, long timestamp, double speedKmh, TripEventDirection direction, double[] coordinates) {
        super(type, timestamp, speedKmh, coordinates);

        this.direction = direction;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // Parent fields go first, then direction; TripEventDirectionChange(Parcel) reads them back
        // in the same order.
        super.writeToParcel(dest, flags);
        dest.writeSerializable(direction);
    }

    public TripEventDirectionChange(Parcel in) {
        super(in);

        // TripEventDirection is stored via Java serialization, so it must remain Serializable.
        this.direction = (TripEventDirection) in.readSerializable();
    }

    /**
     * Own CREATOR keeps the type; without it the inherited TripEvent CREATOR would rebuild a plain
     * TripEvent and leave direction unread.
     */
    public static final Parcelable.Creator<TripEventDirectionChange> CREATOR = new Parcelable.Creator<TripEventDirectionChange>() {
        @Override
        public TripEventDirectionChange createFromParcel(Parcel in) {
            return new TripEventDirectionChange(in);
        }

        @Override
        public TripEventDirectionChange[] newArray(int size) {
            return new TripEventDirectionChange[size];
        }
    };

    /**
     * Get the direction of the event.
     *
     * @return the direction of the event.
     */
    public TripEventDirection getDirection() {
        return direction;
    }
}
