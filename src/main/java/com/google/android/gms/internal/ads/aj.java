/*
 * Rebuilds a zzahk from a safe parcel. It reads field headers until the end offset, keeps field 2
 * as the zzjj request and field 3 as the string, and skips any other field id, so unknown fields
 * don't break reading. Fields that are absent stay null in the result.
 */
package com.google.android.gms.internal.ads;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class aj implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.b(parcel);
        zzjj adRequestParcel = null;
        String str = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.a(parcel);
            switch (SafeParcelReader.a(header)) {
                case 2:
                    adRequestParcel = SafeParcelReader.a(parcel, header, zzjj.CREATOR);
                    break;
                case 3:
                    str = SafeParcelReader.n(parcel, header);
                    break;
                default:
                    SafeParcelReader.b(parcel, header);
                    break;
            }
        }
        SafeParcelReader.E(parcel, end);
        return new zzahk(adRequestParcel, str);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzahk[i];
    }
}
