/*
 * Holds a tip's title and body strings and makes them Parcelable; the no-argument constructor
 * leaves both null, while the other two fill them from arguments or from a Parcel.
 */
package com.pririvia.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.MethodTracker;

public class TripTip implements Parcelable {
    private String title;
    private String body;

    public TripTip() {
    }

    /**
     * Reports the method name and body to MethodTracker.Reporter.report before returning it;
     * getTitle does the same for title.
     */
    public String getBody() {
        MethodTracker.Reporter.report("getBody", body, new Object[]{null});
        return body;
    }

    public String getTitle() {
        MethodTracker.Reporter.report("getTitle", title, new Object[]{null});
        return title;
    }

    public static final Creator<TripTip> CREATOR = new Creator<TripTip>() {
        @Override
        public TripTip createFromParcel(Parcel in) {
            return new TripTip(in);
        }

        @Override
        public TripTip[] newArray(int size) {
            return new TripTip[size];
        }
    };

    public TripTip(String title, String body) {
        this.title = title;
        this.body = body;
    }

    public TripTip(Parcel in) {
        this.title = in.readString();
        this.body = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Title goes before body, matching the read order in the Parcel constructor.
        dest.writeString(title);
        dest.writeString(body);
    }
}
