// Stand-in for the Fabric SDK start-up: plain, it starts nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    /**
     * Would start the given kits (e.g. Crashlytics); does nothing.
     */
    public static void with(Context context, Object... kits) {
    }
}
