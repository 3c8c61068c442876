// Stand-in for the ad library's base of a rewarded-video mediation adapter.
package com.obrobex.baseadlib.ads.mediation;

import android.app.Activity;

import com.obrobex.baseadlib.ads.MediationRequest;

public abstract class VideoMediation {

    public abstract void load(Activity activity, MediationRequest request, Mediation.MediationListener callback);

    public abstract void destroy(Activity activity);
}
