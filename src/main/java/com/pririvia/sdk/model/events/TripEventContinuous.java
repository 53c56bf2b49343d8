package com.pririvia.sdk.model.events;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * TripEventContinuous is a class representing continuous trip events.
 * It inherits from the TripEvent class.
 */
public class TripEventContinuous extends TripEvent {
    /**
     * Public and non-final, so they can change after construction; the getters only read them.
     */
    public int duration;
    public double maxSpeed;

    /**
     * Constructs a TripEventContinuous with the provided parameters.
     *
     * @param type         {@link TripEventType}.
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
    public TripEventContinuous(TripEventType type, long timestamp, double speedKmh, double maxSpeed, int duration, double[] coordinates) {
        // maxSpeed is stored as given; only speedKmh gets the scaling applied in TripEvent.
        super(type, timestamp, speedKmh, coordinates);

        this.duration = duration;
        this.maxSpeed = maxSpeed;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // Parent fields must be written first; duration and maxSpeed follow in this order,
        // mirrored by the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeInt(duration);
        dest.writeDouble(maxSpeed);
    }

    public TripEventContinuous(Parcel in) {
        super(in);
        this.duration = in.readInt();
        this.maxSpeed = in.readDouble();
    }

    /**
     * Needed so parceled instances come back as TripEventContinuous rather than as a plain
     * TripEvent via the inherited CREATOR.
     */
    public static final Parcelable.Creator<TripEventContinuous> CREATOR = new Parcelable.Creator<TripEventContinuous>() {
        @Override
        public TripEventContinuous createFromParcel(Parcel in) {
            return new TripEventContinuous(in);
        }

        @Override
        public TripEventContinuous[] newArray(int size) {
            return new TripEventContinuous[size];
        }
    };

    /**
     * Get the duration of the event.
     *
     * @return the duration of the event.
     */
    public int getDuration() {
        return duration;
    }

    /**
     * Get the maximum speed during the event.
     *
     * @return the maximum speed of the event.
     */
    public double getMaxSpeed() {
        return maxSpeed;
    }
}
