// Stand-in for the ad library's full-screen ad listener: loaded, closed, failed, clicked.
package com.obrobex.baseadlib.ads.b;

import android.content.Context;

import com.obrobex.baseadlib.ads.b_2;

public interface b {
    void b(Context context);

    void c(Context context);

    void a(Context context, b_2 error);

    void a(Context context);
}
