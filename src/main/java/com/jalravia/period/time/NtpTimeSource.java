/*
 * Holds one process-wide NTP source and caches the result of its latest successful query.
 * getInstance builds the instance on first use from the global ntp_server and ntp_timeout
 * settings, falling back to pool.ntp.org and 20000 ms, and later calls ignore their context.
 * querySntp makes one request through NtpClient and copies its time, sync tick and half round-trip
 * delay. getNtpTime returns the cached time, which is 0 until a query succeeds.
 */
package com.jalravia.period.time;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;

public class NtpTimeSource {

    private final String server;
    private final long timeout; /* milliseconds */
    private boolean synced; //是否已同步
    private long ntpTime;
    private long elapsedAtSync; /* milliseconds */
    private long halfDelay; //roundTripTime/2

    private static NtpTimeSource instance;

    private NtpTimeSource(String server, long timeout) {
        this.server = server;
        this.timeout = timeout;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized NtpTimeSource getInstance(Context context) {
        if (instance == null) {
            Resources res = context.getResources();
            ContentResolver resolver = context.getContentResolver();
            String defaultServer = Settings.Global.getString(resolver, "ntp_server");
            long defaultTimeout = Settings.Global.getLong(resolver, "ntp_timeout", 20000);

            instance = new NtpTimeSource(defaultServer != null ? defaultServer : "pool.ntp.org", defaultTimeout);
        }
        return instance;
    }

    public boolean querySntp() {
        if (server == null) {
            return false;
        }
        NtpClient client = new NtpClient();
        // Fields are updated only on success, so a failed query leaves the previous result in
        // place.
        if (client.requestTime(server, (int) timeout)) {
            synced = true;
            ntpTime = client.getTime();
            elapsedAtSync = client.getElapsedAtSync();
            halfDelay = client.getRoundTripDelay() / 2;
            return true;
        } else {
            return false;
        }
    }

    public long getNtpTime() {
        return ntpTime;
    }

}
