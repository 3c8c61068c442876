// Stand-in for the mobile-services client's base of a service client (outside code that can't be had here): the services app is not here, so it never connects.
package com.google.android.gms.common.internal;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.a_2;
import com.google.android.gms.common.api.d;

public abstract class l implements a_2.f {
    private final g settings;

    protected l(Context context, Looper looper, int serviceId, g settings, d.b connectedListener,
            d.c connectionFailedListener) {
        this.settings = settings;
    }

    /**
     * Wraps the service binder in its interface.
     */
    protected abstract IInterface a(IBinder binder);

    /**
     * The service interface descriptor.
     */
    protected abstract String b();

    /**
     * The action that starts the service.
     */
    protected abstract String f_();

    /**
     * Extras sent with the service request.
     */
    protected Bundle y() {
        return new Bundle();
    }

    /**
     * The minimum services version the client needs.
     */
    public int f() {
        return 12451000;
    }

    /**
     * Whether the client needs a signed-in account.
     */
    public boolean j() {
        return false;
    }

    public final g D() {
        return settings;
    }

    /**
     * The connected service; there is never one here.
     */
    public final IInterface A() {
        throw new IllegalStateException("Not connected: the mobile services are not available.");
    }
}
