/*
 * Obtains rewarded video ads from a dynamically loaded creator: a(Context, jc) gets the creator
 * instance, asks it for an ad binder and wraps that binder as a y. b(IBinder) is the hook that
 * turns the creator's binder into an ab, so the cast in a() relies on it. Every failure path
 * yields null rather than an exception.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.dynamic.RemoteCreator;

/**
 * A remote creator for rewarded video ads.
 */
@t
public final class ah extends RemoteCreator {
    public ah() {
        super("com.google.android.gms.ads.reward.RewardedVideoAdCreatorImpl");
    }

    /**
     * Creates a remote rewarded video ad, or returns null if it could not be created.
     */
    public final y a(Context context, jc adIdentifier) {
        y rewardedVideoAd = null;
        try {
            IObjectWrapper wrap = ObjectWrapper.wrap(context);
            // The context is wrapped so it can cross binder as an IObjectWrapper.
            IBinder createRewardedVideoAd = ((ab) a(context)).a(wrap, adIdentifier, 12451000);
            if (createRewardedVideoAd == null) {
                return rewardedVideoAd;
            }
            IInterface queryLocalInterface = createRewardedVideoAd.queryLocalInterface("com.google.android.gms.ads.internal.reward.client.IRewardedVideoAd");
            // An in-process implementation is used directly; otherwise an aa proxy forwards calls
            // over binder.
            if (queryLocalInterface instanceof y) {
                return (y) queryLocalInterface;
            }
            return new aa(createRewardedVideoAd);
        } catch (RemoteException | RemoteCreatorException e) {
            ba.c("Could not get remote RewardedVideoAd.", e);
            return rewardedVideoAd;
        }
    }

    /**
     * Wraps the binder of the remote rewarded video ad creator.
     */
    @Override
    protected final Object b(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.reward.client.IRewardedVideoAdCreator");
        if (queryLocalInterface instanceof ab) {
            return (ab) queryLocalInterface;
        }
        return new ac(iBinder);
    }
}
