// Stand-in for the ad library's ad request: network id, priority kind ("h", "r", or "n" for any) and config.
package com.obrobex.baseadlib.ads;

public class c_2 {
    private final String network;
    private final String kind;
    private final a_2 config;

    public c_2(String network, String kind, a_2 config) {
        this.network = network;
        this.kind = kind;
        this.config = config;
    }

    public String a() {
        return network;
    }

    public String c() {
        return kind;
    }

    @Override
    public String toString() {
        return network + "/" + kind + "/" + config.getId();
    }
}
