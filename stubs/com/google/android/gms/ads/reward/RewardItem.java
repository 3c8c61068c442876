// Stand-in for the ads API's reward of a rewarded video (outside code that can't be had here).
package com.google.android.gms.ads.reward;

public interface RewardItem {
    int getAmount();

    String getType();
}
