/*
 * Rebuilds a LatLng from a SafeParcel-encoded Parcel. It reads headers up to the end position
 * given by the object header, takes field 2 as latitude and field 3 as longitude, and skips any
 * other field.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.maps.model.LatLng;

public final class LatLngCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel src) {
        int next = SafeParcelReader.validateObjectHeader(src);
        // A field missing from the parcel stays 0.0; for example, a parcel holding only field 3 =
        // 10.5 gives LatLng(0.0, 10.5).
        double latitude = 0.0;
        double longitude = 0.0;
        while (src.dataPosition() < next) {
            int first = SafeParcelReader.readHeader(src);

            switch (SafeParcelReader.getFieldId(first)) {
                case 2:
                    latitude = SafeParcelReader.readDouble(src, first);
                    break;
                case 3:
                    longitude = SafeParcelReader.readDouble(src, first);
                    break;
                default:
                    // Skipping by the header's size keeps the reader aligned when the parcel holds
                    // fields this code doesn't know.
                    SafeParcelReader.skipUnknownField(src, first);
                    break;
            }
        }

        // Checks that reading stopped exactly at the end position from the object header.
        SafeParcelReader.ensureAtEnd(src, next);
        return new LatLng(latitude, longitude);
    }

    @Override
    public final Object[] newArray(int size) {
        return new LatLng[size];
    }
}
