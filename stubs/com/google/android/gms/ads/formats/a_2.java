// Stand-in for the ads API's native ad (outside code that can't be had here): only its image and AdChoices info types.
package com.google.android.gms.ads.formats;

public abstract class a_2 {

    /**
     * An image of the ad.
     */
    public abstract static class b {
    }

    /**
     * The AdChoices info of the ad.
     */
    public abstract static class a_3 {
    }
}
