package com.google.android.gms.internal.ads;

import android.os.RemoteException;

import com.google.android.gms.ads.reward.RewardItem;

/**
 * This class is a client-local implementation of {@link RewardItem} that wraps a remote {@link u}.
 */
@t
public final class ag implements RewardItem {
    /**
     * May be null, and both getters then return their defaults.
     */
    private final u a;

    public ag(u rewardItemBinder) {
        this.a = rewardItemBinder;
    }

    /**
     * The client-local proxy for RewardItem#getAmount().
     */
    @Override
    public final int getAmount() {
        // 0 is returned both without a reward item and when the remote call fails, so callers
        // cannot tell these cases from a real zero amount.
        int i = 0;
        if (this.a == null) {
            return i;
        }
        try {
            i = this.a.b();
        } catch (RemoteException e) {
            ba.c("Could not forward getAmount to RewardItem", e);
        }
        return i;
    }

    /**
     * The client-local proxy for RewardItem#getType().
     */
    @Override
    public final String getType() {
        // The type likewise stays null when there is no reward item or the remote call fails.
        String str = null;
        if (this.a == null) {
            return str;
        }
        try {
            str = this.a.a();
        } catch (RemoteException e) {
            ba.c("Could not forward getType to RewardItem", e);
        }
        return str;
    }
}
