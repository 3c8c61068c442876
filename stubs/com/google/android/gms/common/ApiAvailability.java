// Stand-in for the mobile-services client's shared availability checker (outside code that can't be had here).
package com.google.android.gms.common;

public class ApiAvailability extends AvailabilityChecker {
    private static final ApiAvailability INSTANCE = new ApiAvailability();

    public static ApiAvailability getInstance() {
        return INSTANCE;
    }
}
