// Stand-in for the ad library's request handed to one mediation adapter.
package com.obrobex.baseadlib.ads;

public class MediationRequest {
    private final AdConfig config;

    public MediationRequest(AdConfig config) {
        this.config = config;
    }

    public AdConfig getConfig() {
        return config;
    }
}
