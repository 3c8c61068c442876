// Stand-in for the ads API's video controller of an ad (outside code that can't be had here): keeps the ad's remote controller.
package com.google.android.gms.ads;

import com.google.android.gms.internal.ads.ez;

public final class i {
    private ez controller;

    public void a(ez controller) {
        this.controller = controller;
    }
}
