package com.google.android.gms.internal.ads;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.dynamic.RemoteCreator;

/**
 * Creates ad overlays through the remote AdOverlayCreatorImpl.
 */
@t
public final class a_2 extends RemoteCreator {
    /**
     * The class name of the remote creator implementation that the base RemoteCreator loads.
     */
    public a_2() {
        super("com.google.android.gms.ads.AdOverlayCreatorImpl");
    }

    /**
     * Creates a remote ad overlay for the given activity, or returns null if it could not be created.
     */
    public final b a(Activity activity) {
        // A remote failure and a failure to load the creator both end in null, so callers must
        // handle a missing overlay.
        try {
            IObjectWrapper wrappedActivity = ObjectWrapper.wrap(activity);
            // The cast relies on b wrapping the creator binder as an e.
            IBinder binder = ((e) a((Context) activity)).a(wrappedActivity);
            if (binder == null) {
                return null;
            }
            // In the same process the binder already is the overlay object; otherwise it is
            // wrapped in the d proxy.
            IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.overlay.client.IAdOverlay");
            if (queryLocalInterface instanceof b) {
                return (b) queryLocalInterface;
            }
            return new d(binder);
        } catch (RemoteException | RemoteCreatorException e) {
            ba.c("Could not create remote AdOverlay.", e);
            return null;
        }
    }

    /**
     * Wraps the binder of the remote overlay creator.
     */
    @Override
    protected final Object b(IBinder iBinder) {
        // A null creator binder yields null rather than a proxy.
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.overlay.client.IAdOverlayCreator");
        if (queryLocalInterface instanceof e) {
            return (e) queryLocalInterface;
        }
        return new f(iBinder);
    }
}
