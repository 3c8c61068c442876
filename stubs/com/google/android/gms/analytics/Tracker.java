// Stand-in for the mobile-services analytics tracker: plain, hits are dropped.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void setScreenName(String screenName) {
    }

    public void setSampleRate(double sampleRate) {
    }

    public void send(Map<String, String> hit) {
    }
}
