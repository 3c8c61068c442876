// Stand-in for the ad library's card ad loader: no ad is ever served, so every load reports "failed" (posted).
// The full-screen loader (b) is the same but for its listener.
package com.obrobex.baseadlib.ads.a;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.obrobex.baseadlib.ads.ADRequestList;
import com.obrobex.baseadlib.ads.b_2;

public class c {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;

    public c(final Activity activity, final ADRequestList requests) {
        final Object listener = requests.getListener();
        pending = new Runnable() {
            @Override
            public void run() {
                pending = null;
                if (listener != null) {
                    failed(listener, activity, new b_2("no fill from " + requests.size() + " requests " + requests));
                }
            }
        };
        handler.post(pending);
    }

    /** Tells the listener of this kind of loader that the load failed. */
    void failed(Object listener, Activity activity, b_2 error) {
        ((com.obrobex.baseadlib.ads.b.d) listener).a(activity, error);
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
