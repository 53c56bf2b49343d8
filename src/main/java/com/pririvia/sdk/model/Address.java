/*
 * Holds a trip endpoint's coordinates and its optional address lines, and carries them across
 * Android parcels. The parcel constructor reads the seven fields in the same order that
 * writeToParcel writes them: two doubles, then five strings. CREATOR passes each parcel to that
 * constructor, so the two methods must always change together.
 */
package com.pririvia.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A trip's start or end address: its coordinates and, when resolved, the address lines.
 */
public class Address implements Parcelable {
    /**
     * Latitude and longitude stay 0.0 until setLocation or the two-argument constructor sets them.
     * The no-argument constructor also leaves every string null.
     */
    private double latitude;
    private double longitude;
    private String addressLine;
    private String city;
    private String state;
    private String country;
    private String postalCode;

    public Address() {
    }

    public Address(double latitude, double longitude) {
        setLocation(latitude, longitude);
    }

    /**
     * The read order must mirror writeToParcel exactly. Swapping two string reads, for example
     * city and state, would put each value into the other field without any error.
     */
    protected Address(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        addressLine = in.readString();
        city = in.readString();
        state = in.readString();
        country = in.readString();
        postalCode = in.readString();
    }

    public void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddressLine() {
        return addressLine;
    }

    /**
     * Each address line is set on its own, so any of them may be null; Parcel.writeString and
     * readString carry null through unchanged.
     */
    public void setAddressLine(String addressLine) {
        this.addressLine = addressLine;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(addressLine);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(country);
        dest.writeString(postalCode);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            // The returned array's slots are all null; the parcel machinery fills them through
            // createFromParcel.
            return new Address[size];
        }
    };
}
