// Stand-in for the ad library's request config: an ad unit id and its extra parameters.
package com.obrobex.baseadlib.ads;

import android.os.Bundle;

public class AdConfig {
    private final String id;
    private final Bundle params = new Bundle();

    public AdConfig(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Bundle getParams() {
        return params;
    }
}
