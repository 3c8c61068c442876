// Stand-in for the ad client's rewarded video request parcel (outside code that can't be had here): the request as field 2 and the ad unit id as field 3, as aj reads them.
package com.google.android.gms.internal.ads;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.a_2;

public final class zzahk extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zzahk> CREATOR = new aj();

    private final zzjj request;
    private final String adUnitId;

    public zzahk(zzjj request, String adUnitId) {
        this.request = request;
        this.adUnitId = adUnitId;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int begin = a_2.a(out);
        a_2.a(out, 2, request, flags, false);
        a_2.a(out, 3, adUnitId, false);
        a_2.a(out, begin);
    }
}
