// Stand-in for the ad client's ad request as the public AdRequest builds it (outside code that can't be had here).
package com.google.android.gms.internal.ads;

public final class fg {
    private final boolean childDirected;

    public fg(boolean childDirected) {
        this.childDirected = childDirected;
    }
}
