/*
 * Pairs an integer value with a ScoreComponentType and lets Android pass it across a Parcel; the
 * Parcel constructor and CREATOR rebuild what writeToParcel writes.
 */
package com.pririvia.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class ScoreComponent implements Parcelable {
    private final int value;
    private final ScoreComponentType type;

    public ScoreComponent(int value, ScoreComponentType type) {
        this.value = value;
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes type first, then value; the Parcel constructor reads in exactly this order, so
        // any added field must be written and read at the same position on both sides.
        dest.writeSerializable(type);
        dest.writeInt(value);
    }

    public ScoreComponent(Parcel in) {
        type = (ScoreComponentType) in.readSerializable();
        value = in.readInt();
    }

    public static final Creator<ScoreComponent> CREATOR = new Creator<ScoreComponent>() {
        @Override
        public ScoreComponent createFromParcel(Parcel in) {
            return new ScoreComponent(in);
        }

        @Override
        public ScoreComponent[] newArray(int size) {
            return new ScoreComponent[size];
        }
    };

    public ScoreComponentType getType() {
        return type;
    }

    public int getValue() {
        return value;
    }
}
