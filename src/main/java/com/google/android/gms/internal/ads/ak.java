/*
 * Public rewarded video ad backed by a y remote ad, which may be null; in that case every remote
 * call is skipped. One ai forwarder d is created once and reused: setting a listener swaps its
 * target and registers d with the remote ad, and the context call clears it. Every remote call
 * runs while holding lock c, so listener swaps and remote calls don't interleave.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.dynamic.ObjectWrapper;

/**
 * Implements the public rewarded video ad API on top of the remote rewarded video ad.
 */
@t
public final class ak implements RewardedVideoAd {
    private final Object c;
    private final Context b_3;
    private final y a;
    private final ai d;

    public ak(Context context, y rewardedVideoAd) {
        this.c = new Object();
        this.d = new ai(null);
        this.a = rewardedVideoAd;
        this.b_3 = context;
    }

    @Override
    public final void a(Context context) {
        synchronized (this.c) {
            // The listener is cleared before the null check, so events stop reaching the old
            // listener even when there is no remote ad.
            this.d.a((RewardedVideoAdListener) null);
            if (this.a == null) {
                return;
            }
            try {
                this.a.c(ObjectWrapper.wrap(context));
            } catch (RemoteException e) {
                ba.d("#007 Could not call remote method.", e);
            }
        }
    }

    @Override
    public final void a(RewardedVideoAdListener rewardedVideoAdListener) {
        synchronized (this.c) {
            this.d.a(rewardedVideoAdListener);
            if (this.a == null) {
                return;
            }
            try {
                // The same d is passed on every call, so later events reach whatever listener d
                // holds at that moment.
                this.a.a(this.d);
            } catch (RemoteException e) {
                ba.d("#007 Could not call remote method.", e);
            }
        }
    }

    /**
     * Loads an ad with the given request.
     */
    @Override
    public final void a(String str, AdRequest requestFactory) {
        a(str, requestFactory.a());
    }

    /**
     * Builds the request parcel and passes it to the remote rewarded video ad.
     */
    private final void a(String str, fg request) {
        synchronized (this.c) {
            if (this.a == null) {
                return;
            }
            try {
                // da.a builds the request from the stored context, and zzahk carries it to the
                // remote ad together with str.
                this.a.a(new zzahk(da.a(this.b_3, request), str));
            } catch (RemoteException e) {
                ba.d("#007 Could not call remote method.", e);
            }
        }
    }
}
