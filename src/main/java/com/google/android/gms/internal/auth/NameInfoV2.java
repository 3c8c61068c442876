/*
 * Parcelable name-and-version record laid out exactly like NameInfo, with field 1 for the version
 * and field 2 for the name. NameInfoV2Creator is its CREATOR.
 */
package com.google.android.gms.internal.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ad;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.a_2;

public final class NameInfoV2 extends AbstractSafeParcelable {
    
    public static final Parcelable.Creator<NameInfoV2> CREATOR=new NameInfoV2Creator();

    private final String name;

    private final int version;

    NameInfoV2(int version, String name) {
        // Every instance stores version 1, whatever argument it receives.
        this.version = 1;
        this.name = (String) ad.a((Object) name);
    }

        @Override
	public final void writeToParcel(Parcel out, int flags) {
		// Numbers 1 and 2 here must line up with the cases in NameInfoV2Creator, or the name would
		// be read into the wrong slot.
		int begin = a_2.a(out);
		a_2.a(out, 1, this.version);
		a_2.a(out, 2, this.name, false);
		a_2.a(out, begin);
	}
}
