/*
 * Rebuilds an EntryListResult from a safe-parcel Parcel. It reads the object header to learn where
 * the object ends, then reads fields by id up to that position, and finally builds the result from
 * entries, status, label and detail.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class EntryListResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        ArrayList<ResultEntry> entries = null;
        int status = 0;
        // Fields absent from the parcel keep these defaults: null list, status 0, empty label and
        // null detail.
        String label = "";
        String detail = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                // Unknown field ids are skipped rather than rejected, so a parcel with extra
                // fields still parses.
                default: {
                    SafeParcelReader.skipUnknownField(parcel, header);
                    continue;
                }
                case 1: {
                    entries = SafeParcelReader.createTypedList(parcel, header, ResultEntry.CREATOR);
                    continue;
                }
                case 2: {
                    status = SafeParcelReader.readInt(parcel, header);
                    continue;
                }
                case 3: {
                    label = SafeParcelReader.createString(parcel, header);
                    continue;
                }
                // Case 4 is the only branch that leaves the switch, so only field 4 reaches the
                // detail read below; every other branch continues the loop.
                case 4:
            }
            detail = SafeParcelReader.createString(parcel, header);
        }
        // Confirms that reading stopped exactly at the end position taken from the header.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new EntryListResult(entries, status, label, detail);
    }

    @Override
    public final Object[] newArray(int size) {
        return new EntryListResult[size];
    }
}
