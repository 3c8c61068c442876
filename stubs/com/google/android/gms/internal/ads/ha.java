// Stand-in for the ad client's AdChoices info on a remote one (outside code that can't be had here).
package com.google.android.gms.internal.ads;

import android.os.IInterface;

public final class ha extends com.google.android.gms.ads.formats.a_2.a_3 {
    private final IInterface info;

    public ha(IInterface info) {
        this.info = info;
    }
}
