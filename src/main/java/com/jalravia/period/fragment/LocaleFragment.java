/*
 * Base fragment that keeps the hosting BaseActivity from onAttach and, in onCreate, resolves a
 * Locale from the app's language setting through CycleFormatter.getLocale. onAttach runs before
 * onCreate, so activity is already set when the locale is computed.
 */
package com.jalravia.period.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalravia.period.BaseActivity;
import com.jalravia.period.analytics.CycleFormatter;
import com.jalravia.period.database.AppSettings;

import java.util.Locale;

public class LocaleFragment extends Fragment {
    public Locale locale;
    protected BaseActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
    }


    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        locale = CycleFormatter.getLocale(activity, AppSettings.getLanguage(activity));
    }
}
