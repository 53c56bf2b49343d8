/*
 * Holds the identity, location, state and confidence of one crash as immutable fields, and makes
 * them Parcelable: writeToParcel flattens the four values in a fixed order, and the Parcel
 * constructor, reached through CREATOR, rebuilds them in the same order.
 */
package com.pririvia.sdk.model.crash;

import android.os.Parcel;
import android.os.Parcelable;

import com.pririvia.sdk.model.Location;

public class CrashDescriptor implements Parcelable {
    private final String crashId;
    private final Location location;
    private final State state;
    private final Confidence confidence;

    public CrashDescriptor(String crashId, Location location, State state, Confidence confidence) {
        this.crashId = crashId;
        this.location = location;
        this.state = state;
        this.confidence = confidence;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence id, location, state, confidence must match the reads in the Parcel
        // constructor; a change on one side alone shifts every later value.
        dest.writeString(crashId);
        dest.writeParcelable(location, flags);
        dest.writeSerializable(state);
        dest.writeSerializable(confidence);
    }

    public CrashDescriptor(Parcel in) {
        this.crashId = in.readString();
        // Location is nested as a Parcelable, so its class loader is passed to find its CREATOR
        // when unparcelling.
        this.location = in.readParcelable(Location.class.getClassLoader());
        this.state = (State) in.readSerializable();
        this.confidence = (Confidence) in.readSerializable();
    }

    public static final Creator<CrashDescriptor> CREATOR = new Creator<CrashDescriptor>() {
        @Override
        public CrashDescriptor createFromParcel(Parcel in) {
            return new CrashDescriptor(in);
        }

        @Override
        public CrashDescriptor[] newArray(int size) {
            return new CrashDescriptor[size];
        }
    };

    public Confidence getConfidence() {
        return confidence;
    }

    public String getCrashId() {
        return crashId;
    }

    public Location getLocation() {
        return location;
    }

    public State getState() {
        return state;
    }
}
