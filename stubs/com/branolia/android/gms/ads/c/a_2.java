// Stand-in for the ads API's ad request builder (outside code that can't be had here).
package com.branolia.android.gms.ads.c;

import com.branolia.android.gms.ads.AdRequest;
import com.branolia.android.gms.internal.ads.fg;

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
