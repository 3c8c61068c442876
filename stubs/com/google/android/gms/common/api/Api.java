// Stand-in for the mobile-services client's API description (outside code that can't be had here): only the client view AvailabilityCache uses.
package com.google.android.gms.common.api;

public final class Api {

    public interface Client {
        boolean requiresAvailabilityCheck();

        int getMinVersion();
    }
}
