// Stand-in for the ad library's request config under its short name: an AdConfig whose b() gives the parameters.
package com.obrobex.baseadlib.ads;

import android.os.Bundle;

public class a_2 extends AdConfig {

    public a_2(String id) {
        super(id);
    }

    public Bundle b() {
        return getParams();
    }
}
