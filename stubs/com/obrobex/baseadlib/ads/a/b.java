// Stand-in for the ad library's full-screen ad loader: no ad is ever served, so every load reports "failed" (posted).
package com.obrobex.baseadlib.ads.a;

import android.app.Activity;

import com.obrobex.baseadlib.ads.ADRequestList;
import com.obrobex.baseadlib.ads.b_2;

public class b extends c {

    public b(Activity activity, ADRequestList requests) {
        super(activity, requests);
    }

    @Override
    void failed(Object listener, Activity activity, b_2 error) {
        ((com.obrobex.baseadlib.ads.b.b) listener).a(activity, error);
    }

    /**
     * Shows the loaded ad; there never is one.
     */
    public boolean a() {
        return false;
    }
}
