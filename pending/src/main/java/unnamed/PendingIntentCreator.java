/*
 * Rebuilds a ConnectionStatus from a Parcel. createFromParcel walks the tagged fields up to the
 * end position it reads first, sends each one by field id into version, code, pendingIntent or
 * str, and passes the four values to the ConnectionStatus constructor. newArray gives a
 * ConnectionStatus array of the requested size.
 */
package unnamed;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Safe parcelable creator for ConnectionStatus.
 */
public final class PendingIntentCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.z(parcel);
        // Fields that are absent from the parcel keep these defaults: 0 for the two ints and null
        // for the intent and the string.
        int version = 0;
        int code = 0;
        PendingIntent pendingIntent = null;
        String str = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.q(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    version = SafeParcelReader.s(parcel, header);
                    break;
                case 2:
                    code = SafeParcelReader.s(parcel, header);
                    break;
                case 3:
                    pendingIntent = (PendingIntent) SafeParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
                    break;
                case 4:
                    str = SafeParcelReader.d(parcel, header);
                    break;
                // Any field id outside 1 to 4 goes to this call and is not stored.
                default:
                    SafeParcelReader.y(parcel, header);
                    break;
            }
        }
        SafeParcelReader.h(parcel, end);
        return new ConnectionStatus(version, code, pendingIntent, str);
    }

    @Override
    public final Object[] newArray(int i) {
        return new ConnectionStatus[i];
    }
}
