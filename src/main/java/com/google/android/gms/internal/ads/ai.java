package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Forwards rewarded video ad events received over binder to a {@link RewardedVideoAdListener}.
 */
@t
public final class ai extends ae {
    /**
     * Not final, because a(RewardedVideoAdListener) replaces it. Null silences every event.
     */
    private RewardedVideoAdListener a;

    /**
     * A null listener is allowed; ak starts with null until one is set.
     */
    public ai(RewardedVideoAdListener listener) {
        this.a = listener;
    }

    /**
     * This method delegates directly to {@link RewardedVideoAdListener#onRewardedVideoAdLoaded()}.
     */
    @Override
    public final void a() {
        // Each callback drops the event when no listener is set. Nothing is queued for a listener
        // set later.
        if (this.a != null) {
            this.a.onRewardedVideoAdLoaded();
        }
    }

    /**
     * This method delegates directly to {@link RewardedVideoAdListener#onRewardedVideoAdFailedToLoad(int)}.
     */
    @Override
    public final void a(int errorCode) {
        if (this.a != null) {
            this.a.onRewardedVideoAdFailedToLoad(errorCode);
        }
    }

    /**
     * Sets the RewardedVideoAdListener for which method calls should be delegated.
     */
    public final void a(RewardedVideoAdListener rewardedVideoAdListener) {
        // Setting null stops delivery without unregistering this forwarder from the remote ad.
        this.a = rewardedVideoAdListener;
    }

    /**
     * This method delegates a wrapping {@link ag} to {@link RewardedVideoAdListener#onRewarded}.
     */
    @Override
    public final void a(u rewardItem) {
        // A new ag is created for every reward, even for a null item. The listener therefore
        // always gets a non-null RewardItem, whose getters then return 0 and null.
        if (this.a != null) {
            this.a.onRewarded(new ag(rewardItem));
        }
    }

    /**
     * This method delegates directly to {@link RewardedVideoAdListener#onRewardedVideoAdOpened()}.
     */
    @Override
    public final void b() {
        if (this.a != null) {
            this.a.onRewardedVideoAdOpened();
        }
    }

    /**
     * This method delegates directly to {@link RewardedVideoAdListener#onRewardedVideoStarted()}.
     */
    @Override
    public final void c() {
        if (this.a != null) {
            this.a.onRewardedVideoStarted();
        }
    }

    /**
     * This method delegates directly to {@link RewardedVideoAdListener#onRewardedVideoAdClosed()}.
     */
    @Override
    public final void d() {
        if (this.a != null) {
            this.a.onRewardedVideoAdClosed();
        }
    }

    /**
     * This method delegates directly to {@link RewardedVideoAdListener#onRewardedVideoAdLeftApplication()}.
     */
    @Override
    public final void e() {
        if (this.a != null) {
            this.a.onRewardedVideoAdLeftApplication();
        }
    }

    /**
     * This method delegates directly to {@link RewardedVideoAdListener#onRewardedVideoCompleted()}.
     */
    @Override
    public final void f() {
        if (this.a != null) {
            this.a.onRewardedVideoCompleted();
        }
    }
}
