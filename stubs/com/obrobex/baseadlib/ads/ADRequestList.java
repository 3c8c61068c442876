// Stand-in for the ad library's ordered list of ad requests for one placement, with the app's listener.
package com.obrobex.baseadlib.ads;

import java.util.ArrayList;

public class ADRequestList extends ArrayList<c_2> {
    private final Object listener;

    /**
     * For a full-screen placement.
     */
    public ADRequestList(com.obrobex.baseadlib.ads.b.b listener) {
        this.listener = listener;
    }

    /**
     * For a card placement, whose ad is a view.
     */
    public ADRequestList(com.obrobex.baseadlib.ads.b.d listener) {
        this.listener = listener;
    }

    public Object getListener() {
        return listener;
    }
}
