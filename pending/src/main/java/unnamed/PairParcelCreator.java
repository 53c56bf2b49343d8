/*
 * Builds an IntPair from a SafeParcel-encoded object whose two int fields carry ids 1 and 2. The
 * fields may appear in any order, unknown ids are skipped, and a field that is absent stays 0.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class PairParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Reads the object header and gets the data position where this object ends; the loop must
        // not read past it.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int second = 0;
        int first = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    first = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    second = SafeParcelReader.readInt(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Checks that reading stopped exactly at the object's end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new IntPair(first, second);
    }

    @Override
    public final Object[] newArray(int size) {
        return new IntPair[size];
    }
}
