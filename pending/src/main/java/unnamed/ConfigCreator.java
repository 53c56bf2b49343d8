/*
 * Reads and writes ConnectionConfig objects in the safe-parcel format, where each value is stored
 * under a numeric field id so the reader can take fields in any order. createFromParcel loops over
 * the fields up to the object's end position, puts each value into a local that starts at a
 * default, and then builds the object. writeToParcel writes the same ids, so the two methods must
 * change together whenever a field is added or renumbered.
 */
package unnamed;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ConfigCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        // The value kept in z is used as the end position of this object: the loop reads fields
        // only while the parcel position is below it.
        int z = SafeParcelReader.z(parcel);
        // Fields absent from the parcel keep these defaults of zero, false or null in the built
        // object.
        int requestType = 0;
        boolean primaryFlag = false;
        int clientVersion = 0;
        boolean secondaryFlag = false;
        String callingPackage = null;
        IBinder binder = null;
        Scope[] scopes = null;
        Bundle extras = null;
        Account account = null;
        ConfigItem[] defaultItems = null;
        ConfigItem[] requestedItems = null;
        String extraTag = null;
        int version = 0;
        int serviceId = 0;
        while (parcel.dataPosition() < z) {
            int q = SafeParcelReader.q(parcel);
            // Known ids are 1 to 8 and 10 to 15; there is no case for 9.
            switch (SafeParcelReader.i(q)) {
                case 1:
                    version = SafeParcelReader.s(parcel, q);
                    break;
                case 2:
                    serviceId = SafeParcelReader.s(parcel, q);
                    break;
                case 3:
                    clientVersion = SafeParcelReader.s(parcel, q);
                    break;
                case 4:
                    callingPackage = SafeParcelReader.d(parcel, q);
                    break;
                case 5:
                    binder = SafeParcelReader.r(parcel, q);
                    break;
                case 6:
                    scopes = SafeParcelReader.f(parcel, q, Scope.CREATOR);
                    break;
                case 7:
                    extras = SafeParcelReader.a(parcel, q);
                    break;
                case 8:
                    account = SafeParcelReader.c(parcel, q, Account.CREATOR);
                    break;
                case 10:
                    defaultItems = SafeParcelReader.f(parcel, q, ConfigItem.CREATOR);
                    break;
                case 11:
                    requestedItems = SafeParcelReader.f(parcel, q, ConfigItem.CREATOR);
                    break;
                case 12:
                    primaryFlag = SafeParcelReader.j(parcel, q);
                    break;
                case 13:
                    requestType = SafeParcelReader.s(parcel, q);
                    break;
                case 14:
                    secondaryFlag = SafeParcelReader.j(parcel, q);
                    break;
                case 15:
                    extraTag = SafeParcelReader.d(parcel, q);
                    break;
                default:
                    // Any id without a case, such as 9, lands here and the loop goes on with the
                    // next field, so unexpected fields do not stop the read.
                    SafeParcelReader.y(parcel, q);
                    break;
            }
        }
        SafeParcelReader.h(parcel, z);
        // Arguments follow field-id order, 1 to 15 without 9, for example requestType (id 13) sits
        // between primaryFlag (12) and secondaryFlag (14).
        return new ConnectionConfig(version, serviceId, clientVersion, callingPackage, binder, scopes, extras, account, defaultItems, requestedItems, primaryFlag, requestType, secondaryFlag, extraTag);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        // Array for Parcelable array reads; every element starts as null.
        return new ConnectionConfig[i];
    }

    /**
     * Writes each value under the same id that createFromParcel switches on, so a value written as
     * id 13 comes back as requestType.
     */
    public static void writeToParcel(ConnectionConfig connectionConfig, Parcel parcel, int i) {
        // The value a is passed to finishObjectHeader after the last field, so these two calls
        // bracket every field write.
        int a = ParcelWriter.beginObjectHeader(parcel);
        ParcelWriter.writeInt(parcel, 1, connectionConfig.version);
        ParcelWriter.writeInt(parcel, 2, connectionConfig.serviceId);
        ParcelWriter.writeInt(parcel, 3, connectionConfig.clientVersion);
        ParcelWriter.writeString(parcel, 4, connectionConfig.callingPackage, false);
        ParcelWriter.writeIBinder(parcel, 5, connectionConfig.binder, false);
        ParcelWriter.writeTypedArray(parcel, 6, connectionConfig.scopes, i, false);
        ParcelWriter.writeBundle(parcel, 7, connectionConfig.extras, false);
        ParcelWriter.writeParcelable(parcel, 8, connectionConfig.account, i, false);
        ParcelWriter.writeTypedArray(parcel, 10, connectionConfig.defaultItems, i, false);
        ParcelWriter.writeTypedArray(parcel, 11, connectionConfig.requestedItems, i, false);
        ParcelWriter.writeBoolean(parcel, 12, connectionConfig.primaryFlag);
        ParcelWriter.writeInt(parcel, 13, connectionConfig.requestType);
        ParcelWriter.writeBoolean(parcel, 14, connectionConfig.secondaryFlag);
        // extraTag is the only value read through a getter; the other thirteen come straight from
        // fields.
        ParcelWriter.writeString(parcel, 15, connectionConfig.getExtraTag(), false);
        ParcelWriter.finishObjectHeader(parcel, a);
    }
}
