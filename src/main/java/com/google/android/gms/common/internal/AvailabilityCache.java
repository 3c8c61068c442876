/*
 * Caches availability-check error codes keyed by each client's minimum version in a
 * SparseIntArray, so the AvailabilityChecker is queried only when nothing usable is cached.
 * getErrorCode first tries the exact version, then any higher version whose cached result is
 * success (0), and stores the answer under the client's version. clear empties the cache so that
 * later calls check again.
 */
package com.google.android.gms.common.internal;

import android.content.Context;
import android.util.SparseIntArray;

import com.google.android.gms.common.ApiAvailability;
import com.google.android.gms.common.AvailabilityChecker;
import com.google.android.gms.common.api.Api;

public class AvailabilityCache {
    private final SparseIntArray cache;
    private AvailabilityChecker availability;

    public AvailabilityCache() {
        this(ApiAvailability.getInstance());
    }

    public AvailabilityCache(AvailabilityChecker availability) {
        this.cache = new SparseIntArray();
        Preconditions.checkNotNull(availability);
        this.availability = availability;
    }

    public int getErrorCode(Context context, Api.Client client) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(client);
        int errorCode = 0;
        // Clients that need no check get 0 without reading or writing the cache.
        if (!client.requiresAvailabilityCheck()) {
            return 0;
        }
        int sdk = client.getMinVersion();
        // -1 marks "no entry". A cached non-zero error for this exact version is returned as is,
        // without a new check.
        int cached = this.cache.get(sdk, -1);
        if (cached == -1) {
            // A cached success for a higher version also covers this one.
            int i = 0;
            while (true) {
                if (i >= this.cache.size()) {
                    break;
                }
                int key = this.cache.keyAt(i);
                if (key > sdk && this.cache.get(key) == 0) {
                    cached = 0;
                    break;
                }
                i++;
            }
        }
        if (cached != -1) {
            errorCode = cached;
        } else {
            errorCode = this.availability.checkAvailability(context, sdk);
        }
        // Example: the cache holds {12: 0} and a client needs version 10. The scan finds 12 > 10
        // with a result of 0, so 10 → 0 is stored and the checker is never called.
        this.cache.put(sdk, errorCode);
        return errorCode;
    }

    public void clear() {
        this.cache.clear();
    }
}
