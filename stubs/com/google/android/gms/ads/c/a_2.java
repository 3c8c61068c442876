// Stand-in for the ads API's ad request builder (outside code that can't be had here).
package com.google.android.gms.ads.c;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.internal.ads.fg;

public final class a_2 {
    private boolean childDirected;

    /**
     * Marks the request as one for a child-directed app.
     */
    public void a(boolean childDirected) {
        this.childDirected = childDirected;
    }

    public AdRequest a() {
        return new AdRequest(new fg(childDirected));
    }
}
