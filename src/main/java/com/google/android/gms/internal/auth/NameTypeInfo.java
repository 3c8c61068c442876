/*
 * Carries a name, an int castType and a fixed version through a Parcel as a SafeParcelable;
 * writeToParcel writes them as fields 1 to 3 and NameTypeInfoCreator reads them back into the
 * package-private constructor.
 */
package com.google.android.gms.internal.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ad;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.a_2;

public final class NameTypeInfo extends AbstractSafeParcelable {
    
    public static final Parcelable.Creator<NameTypeInfo> CREATOR =new NameTypeInfoCreator();
    
    private final String name;
    
    private final int castType;
    
    private final int version ;
    
    /**
     * The stored version is always 1, whatever the version argument holds.
     */
    NameTypeInfo(int version, String name, int castType) {
        this.version = 1;
        this.name = (String) ad.a((Object) name);
        // castType is kept without any range check; a parcel with only fields 1 and 2 reaches here
        // with castType 0 from NameTypeInfoCreator.
        this.castType = castType;
    }

        @Override
	public final void writeToParcel(Parcel out, int flags) {
	    int begin=a_2.a(out);
	    // Field numbers 1 to 3 must match the cases in NameTypeInfoCreator.
	    a_2.a(out, 1, this.version);
            a_2.a(out, 2, this.name, false);
            a_2.a(out, 3, this.castType);
            a_2.a(out, begin);
	}
}
