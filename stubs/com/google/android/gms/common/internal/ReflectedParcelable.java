// Stand-in for the mobile-services client's marker of parcelables kept by name (outside code that can't be had here).
package com.google.android.gms.common.internal;

import android.os.Parcelable;

public interface ReflectedParcelable extends Parcelable {
}
