// Stand-in for the ad library's card ad listener: loaded (with the ad view), failed, clicked.
package com.obrobex.baseadlib.ads.b;

import android.content.Context;
import android.view.View;

import com.obrobex.baseadlib.ads.b_2;

public interface d {
    void a(Context context, View view);

    void a(Context context, b_2 error);

    void a(Context context);
}
