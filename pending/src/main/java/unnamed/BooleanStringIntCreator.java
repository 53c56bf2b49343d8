/*
 * Rebuilds a BooleanStringIntValue from a parcel by reading field headers until the parcel
 * position reaches the end value from z. Field id 1 sets the boolean, 2 sets the string and 3 sets
 * the int, while any other id goes to y.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class BooleanStringIntCreator implements Parcelable.Creator<BooleanStringIntValue> {
    @Override
    public final BooleanStringIntValue createFromParcel(Parcel parcel) {
        String str = null;
        int end = SafeParcelReader.z(parcel);
        boolean flag = false;
        int value = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.q(parcel);
            int fieldId = SafeParcelReader.i(header);
            if (fieldId == 1) {
                flag = SafeParcelReader.j(parcel, header);
            } else if (fieldId == 2) {
                str = SafeParcelReader.d(parcel, header);
            } else if (fieldId != 3) {
                SafeParcelReader.y(parcel, header);
            } else {
                value = SafeParcelReader.s(parcel, header);
            }
        }
        SafeParcelReader.h(parcel, end);
        // Fields absent from the parcel keep their starting values, so an empty payload yields
        // false, null and 0.
        return new BooleanStringIntValue(flag, str, value);
    }

    @Override
    public final BooleanStringIntValue[] newArray(int size) {
        return new BooleanStringIntValue[size];
    }
}
