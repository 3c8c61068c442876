// Stand-in for the ad library's full-screen ad loader: no ad is ever served, so every load reports "failed" (posted).
package com.obrobex.baseadlib.ads.a;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.obrobex.baseadlib.ads.ADRequestList;
import com.obrobex.baseadlib.ads.b_2;

public class b {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;

    public b(final Activity activity, final ADRequestList requests) {
        final com.obrobex.baseadlib.ads.b.b listener = (com.obrobex.baseadlib.ads.b.b) requests.getListener();
        pending = new Runnable() {
            @Override
            public void run() {
                pending = null;
                if (listener != null) {
                    listener.a(activity, new b_2("no fill from " + requests.size() + " requests " + requests));
                }
            }
        };
        handler.post(pending);
    }

    /**
     * Shows the loaded ad; there never is one.
     */
    public boolean a() {
        return false;
    }

    /**
     * Releases the loader: a result not yet delivered is dropped.
     */
    public void a(Activity activity) {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }
}
