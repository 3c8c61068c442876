/*
 * Sets up ads for an Activity and shows a blank progress dialog while an ad loads. start registers
 * one listener whose loaded, error and dismissed callbacks each close the dialog, sets default ads
 * and initializes App, and loadAndShowLoading runs only when App reports completion through
 * onFinish. The static progressDialog is shared by the listener, the timer and loadAndShowLoading,
 * so whichever fires first closes it.
 */
package com.application;

import a.a.AdConfig;
import a.a.AdsListener;
import a.a.App;
import a.a.RequestListener;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.CountDownTimer;
import android.util.Log;

import com.periodapp.TrackReceiver;

public class AndroidApp {
    /**
     * Null until loadAndShowLoading first shows a dialog; the try blocks around each use also
     * catch the NullPointerException raised before then.
     */
    public static ProgressDialog progressDialog;

    public static void start(final Activity activity) {

        AdConfig.setAdListener(new AdsListener() {
            @Override
            public void onDismissed(String s) {
                Log.e("85_82","onDismissed");
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String s, String s1) {
                Log.e("85_82","onError = "+s+"  with "+s1);

                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onLoaded(String s) {
                Log.e("85_82","onLoaded : "+s);
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        AdConfig.setDefaultAds(activity, "start_app", "admob", "ca-app-pub-0000000000000000/0000000000", 1, 1, 0, 0, 0, 0);
        App.fInit(151, activity, "YOUR_APP_KEY", new RequestListener() {
            @Override
            public void onFinish(int i, String s) {
                Log.e("test", "onFinish connect");
                loadAndShowLoading("start_app", activity);
            }
        });

        TrackReceiver.start(activity);

    }

    /**
     * Works as a toggle: if a dialog is already showing it is cancelled and no ad is requested;
     * otherwise a dialog is shown and the ad for from is requested.
     */
    public static void loadAndShowLoading(String from, final Activity activity) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();//For cancel dialog if it's in loading
            } else {
                Log.e("of15", "loadAndShowLoading from : " + from);

                try {
                    progressDialog = ProgressDialog.show(activity, "", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Caps the wait at 3000 ms even if no ad callback arrives; the 1000 ms ticks are
                // ignored.
                new CountDownTimer(3000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        try {
                            if (progressDialog.isShowing()) {
                                progressDialog.cancel();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();

                AdConfig.loadAndShowAds(from, activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
