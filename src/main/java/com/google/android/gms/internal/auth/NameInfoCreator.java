/*
 * Decodes a NameInfo from a parcel, taking field 1 as an int and field 2 as a String in whatever
 * order they arrive. Anything missing becomes 0 or null.
 */
package com.google.android.gms.internal.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class NameInfoCreator implements Parcelable.Creator {
    
        @Override
	public final Object createFromParcel(Parcel in) {
		int end = SafeParcelReader.b(in);
		int i = 0;
		String name = null;
		while (in.dataPosition() < end) {
			int header = SafeParcelReader.a(in);
			switch (SafeParcelReader.a(header)) {
			case 1:
				i = SafeParcelReader.d(in, header);
				break;
			case 2:
				name = SafeParcelReader.n(in, header);
				break;
			default:
				// Any other field number goes to SafeParcelReader.b with its header.
				SafeParcelReader.b(in, header);
				break;
			}
		}
		SafeParcelReader.E(in, end);
		// The int from field 1 is passed in, but NameInfo's constructor keeps 1 as the version
		// regardless.
		return new NameInfo(i, name);
	}

        @Override
	public final Object[] newArray(int size) {
		return new NameInfo[size];
	}
}
