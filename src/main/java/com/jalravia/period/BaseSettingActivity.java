package com.jalravia.period;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

/**
 * Base of the screens with an action bar: the home button, the title and the banner in the ad
 * layout.
 */
public class BaseSettingActivity extends BaseActivity {

    /** Shows the home (up) button; read once the screen's onCreate has run. */
    public boolean showHomeButton = true;
    /** The banner in the ad layout; the ad stand-in provides none, so it stays null. */
    public View bannerView;
    /** Keeps the banner hidden, e.g. on narrow screens. */
    public boolean bannerHidden;
    /** Set when the screen has put its own view into the ad layout, which the banner then leaves alone. */
    public boolean adShown;
    /** Set while a cloud account sign-in is under way. */
    public boolean syncing;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(showHomeButton);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateBanner();
    }

    /** Shows the ad layout only when there is a banner to show and it is not hidden. */
    public void updateBanner() {
        if (adLayout == null || adShown) {
            return;
        }
        adLayout.setVisibility(bannerView != null && !bannerHidden ? View.VISIBLE : View.GONE);
    }

    public void setToolbarTitle(String title) {
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
