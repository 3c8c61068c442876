/*
 * Shows a web page inside the app in a WebView that is built in code and added to a container
 * layout. loadPage turns on JavaScript, holds back network images and shows a progress bar until a
 * page finishes loading, and keeps link navigation inside the same view. The back key walks the
 * web history before closing the page, and onDestroy detaches the view and then destroys it.
 */
package com.jalravia.period.setting;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.BaseSettingActivity;
import com.jalravia.period.analytics.AnalyticsHelper;

public class CommunityActivity extends BaseSettingActivity {
    private WebView webView;
    private LinearLayout webContainer;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.npc_setting_forum);
        initViews();
        bindListeners();

        setupContent();
    }

    @Override
    public void setPageName() {
        pageName = "社区页面";
    }


    public void initViews() {
        webContainer = findViewById(R.id.webview_layout);
        progressBar = findViewById(R.id.progress_bar);
    }

    public void setupContent() {
        // The view is created in code and added to webContainer, so onDestroy has to remove it
        // from that container before destroying it.
        webView = new WebView(this);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webContainer.addView(webView);

        setToolbarTitle(getString(R.string.community));
        String url = "https://plus.google.com/u/0/communities/000000000000000000000";
        loadPage(url);

    }

    public void bindListeners() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            closePage();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back steps through the WebView history first, stopping any load in progress. It
            // closes the page only when there is no page to go back to.
            if (webView != null && webView.canGoBack()) {
                webView.stopLoading();
                webView.goBack();
            } else {
                closePage();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void closePage() {
        finish();
    }

    @Override
    public void onDestroy() {
        // 释放资源
        if (webContainer != null) {
            webContainer.removeAllViews();
        }
        if (webView != null) {
            webView.destroy();
        }
        // An end event goes to analytics each time this page is destroyed.
        AnalyticsHelper.getInstance().sendEvent(CommunityActivity.this, pageName, "闪退检测", "结束", null);
        super.onDestroy();
    }

    private void loadPage(String url) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        // Network images stay blocked until onPageFinished lifts the block, so the page text is
        // not held up by images.
        webView.getSettings().setBlockNetworkImage(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                webView.getSettings().setBlockNetworkImage(false);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Load errors are only reported to analytics with their code and description; the
                // progress bar is left to onPageFinished.
                AnalyticsHelper.getInstance().sendEvent(CommunityActivity.this, pageName, "Error", "error_code:" + errorCode + "#en#" + description, null);
            }
        });
        webView.loadUrl(url);
    }
}
