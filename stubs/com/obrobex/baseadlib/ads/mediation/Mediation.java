// Stand-in for the ad library's mediation adapter callback type.
package com.obrobex.baseadlib.ads.mediation;

import android.app.Activity;
import android.view.View;

import com.obrobex.baseadlib.ads.AdErrorMessage;

public interface Mediation {

    interface MediationListener {
        void onAdLoad(Activity activity, View view);

        void onAdLoadFailed(Activity activity, AdErrorMessage message);

        void onAdClosed(Activity activity);

        void onAdClick(Activity activity);
    }
}
