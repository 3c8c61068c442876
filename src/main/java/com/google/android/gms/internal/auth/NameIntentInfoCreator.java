/*
 * Rebuilds a NameIntentInfo by reading field 1 as an int, field 2 as a String and field 3 as a
 * PendingIntent through PendingIntent.CREATOR, then passes all three to the constructor.
 */
package com.google.android.gms.internal.auth;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class NameIntentInfoCreator implements Parcelable.Creator {
  
    @Override
    public final Object createFromParcel(Parcel in) {
        int end=SafeParcelReader.b(in);
        int i=0;
        String name=null;
        PendingIntent pendingIntent=null;
        // Fields can arrive in any order, and a repeated number replaces the earlier value. Fields
        // that never appear leave 0 or null.
        while (in.dataPosition() < end) {
            int header = SafeParcelReader.a(in);
            switch (SafeParcelReader.a(header)) {
                case 1:
                    i = SafeParcelReader.d(in, header);
                    break;
                case 2:
                    name = SafeParcelReader.n(in, header);
                    break;
                case 3:
                    // PendingIntent.CREATOR builds the nested object, so its layout is whatever
                    // that creator reads.
                    pendingIntent=SafeParcelReader.a(in,header,PendingIntent.CREATOR);
                    break;
                default:
                    // Headers for numbers other than 1 to 3 go to SafeParcelReader.b.
                    SafeParcelReader.b(in, header);
                    break;
            }
        }
    	SafeParcelReader.E(in, end);
        // The version read from field 1 is passed in, but NameIntentInfo stores 1 regardless.
        return new NameIntentInfo(i,name,pendingIntent);
    }
  
    @Override
    public final Object[] newArray(int size) {
        return new NameIntentInfo[size];
    }
}
