/*
 * Parcelable record that pairs a name with a PendingIntent and carries a version that is always 1.
 * Its fields go out as 1 (version), 2 (name) and 3 (pending intent), the layout that
 * NameIntentInfoCreator reads back.
 */
package com.google.android.gms.internal.auth;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ad;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.a_2;

public final class NameIntentInfo extends AbstractSafeParcelable {

    public static final Parcelable.Creator<NameIntentInfo>CREATOR=new NameIntentInfoCreator();

    private final PendingIntent pendingIntent;
    private final int version;
    private final String name;

    NameIntentInfo(int version,String name,PendingIntent pendingIntent) {
        // The version argument is not used, so field 1 is written as 1 for every instance.
        this.version=1;
        this.name=(String)ad.a((Object)name);
        this.pendingIntent=ad.a(pendingIntent);
    }

        @Override
	public final void writeToParcel(Parcel out, int flags) {
		int begin=a_2.a(out);
		a_2.a(out, 1, this.version);
		a_2.a(out, 2, this.name, false);
		// The incoming flags are forwarded, so the nested PendingIntent is written with the same
		// parcelable flags as the outer object.
		a_2.a(out, 3, this.pendingIntent, flags, false);
		a_2.a(out, begin);
	}
}
