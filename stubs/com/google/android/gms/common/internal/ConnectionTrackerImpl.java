// Stand-in for the mobile-services client's service binder (outside code that can't be had here): binds through the application context.
package com.google.android.gms.common.internal;

import android.content.Context;
import android.content.ServiceConnection;

public class ConnectionTrackerImpl extends ConnectionTracker {
    private final Context context;

    ConnectionTrackerImpl(Context context) {
        this.context = context;
    }

    @Override
    protected boolean bindService(ServiceKey key, ServiceConnection conn, String serviceProvider) {
        return context.bindService(key.toIntent(context), conn, key.getFlags());
    }

    @Override
    protected void unbindService(ServiceKey key, ServiceConnection conn, String serviceProvider) {
        context.unbindService(conn);
    }
}
