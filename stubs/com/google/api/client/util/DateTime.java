// Stand-in for the Google API client's date-time value (modification times of Drive files and revisions).
package com.google.api.client.util;

public class DateTime {
    private final long value;

    public DateTime(long value) {
        this.value = value;
    }

    /**
     * Milliseconds since the epoch.
     */
    public long a() {
        return value;
    }
}
