// Stand-in for the ad client's maker of request parcels (outside code that can't be had here).
package com.google.android.gms.internal.ads;

import android.content.Context;

public final class da {

    public static zzjj a(Context context, fg request) {
        return new zzjj();
    }
}
