/*
 * Hosts a forum web page in a WebView that is built in code and added to a container layout.
 * onCreate finds the views, reads the integer "Type" extra, builds the WebView, then posts message
 * 1 to typeHandler with a 100 ms delay. The handler picks a forum loader by type, and every loader
 * ends in loadPage. loadPage installs a WebViewClient that sends mailto links to sendEmail and
 * store links to a store intent, and loads every other link in the WebView. For type 0 the forum
 * language comes from the locale and stored settings, possibly through a choice dialog whose
 * cancel closes the activity.
 */
package com.jalravia.period.setting;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.data.LocaleData;
import com.jalravia.period.BaseSettingActivity;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.dialog.AppAlertDialog;
import com.jalravia.period.analytics.AppUtils;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.analytics.GooglePlayUtils;

import java.net.URLDecoder;

public class ForumActivity extends BaseSettingActivity {
    private WebView webView;
    private LinearLayout webContainer;
    private ProgressBar progressBar;
    /**
     * Set from the "Type" extra by readForumType and read only by typeHandler; a value with no
     * case there, such as 6, loads no page.
     */
    private int forumType;
    /**
     * Consumed at most once in onActivityResult, then cleared so a later result cannot deliver to
     * it again.
     */
    private ValueCallback<Uri> uploadCallback;
    private boolean isDestroyed = false;

    @Override
    public void setPageName() {
        // pageName is the label passed with every analytics event in this class; error reports use
        // the fixed "ForumActivity" tag instead.
        pageName = "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.npc_setting_forum);
        isActive = true;

        // Order matters: initWebView adds the WebView to webContainer, so initViews must run
        // first, and forumType must be read before the delayed message is handled.
        initViews();
        readForumType();
        initWebView();
        AnalyticsHelper.getInstance().sendEvent(this, pageName, "", "", null);
    }

    public void initViews() {
        webContainer = findViewById(R.id.webview_layout);
        progressBar = findViewById(R.id.progress_bar);
    }

    public void initWebView() {
        // The WebView is built in code and added to webContainer, which onDestroy empties before
        // destroying the WebView.
        webView = new WebView(this);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webContainer.addView(webView);
        setToolbarTitle(getString(R.string.set_forum));
        // What value 1 is the only one typeHandler acts on; the delay makes the first load run
        // after onCreate has returned.
        typeHandler.sendEmptyMessageDelayed(1, 100);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home button closes the screen directly, without stepping back through
            // WebView history as the back key does.
            case android.R.id.home:
                exitActivity();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void exitActivity() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 with RESULT_OK reaches uploadCallback; any other result leaves the
        // callback as it is.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            if (uploadCallback != null) {
                // A null Intent yields a null Uri, which is passed on as it is.
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                uploadCallback.onReceiveValue(result);
                uploadCallback = null;
            }
        }
    }

    /**
     * Shows the progress bar, turns on JavaScript and blocks network images, then installs a new
     * WebViewClient on every call before loading url. Every loader and both dialog paths go
     * through here, so this client handles all navigation within the page.
     */
    private void loadPage(final String url) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        // Network images stay blocked until onPageFinished lifts the block, so each load first
        // renders without remote images.
        webView.getSettings().setBlockNetworkImage(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.startsWith("mailto")) {
                    sendEmail(url);
                } else if (url.startsWith("market://")
                        || url.startsWith("https://play.google.com/store/apps/details?id")
                        || url.startsWith("https://play.google.com/store/apps/details?id")) {
                    try {
                        startActivity(GooglePlayUtils.getPlayStoreIntent(ForumActivity.this, url));
                    } catch (ActivityNotFoundException e) {
                        // When no app handles the store intent, the error is reported under code 1
                        // and the link opens in the WebView instead.
                        AnalyticsHelper.getInstance()
                                .reportError(ForumActivity.this, "ForumActivity", 1, e, "");
                        e.printStackTrace();
                        view.loadUrl(url);
                    }
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the progress bar and lifts the image block set in loadPage, so the blocked
                // images are fetched after the page has finished.
                super.onPageFinished(view, url);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                webView.getSettings().setBlockNetworkImage(false);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                // Only logs the error: errorCode, currentLanguage and description are joined with
                // "#", so code -2 with language "x" and description "timeout" gives the label
                // "error_code:-2#x#timeout". The WebView is left showing whatever it has.
                AnalyticsHelper.getInstance()
                        .sendEvent(ForumActivity.this, pageName, "Error", "error_code:"
                                + errorCode + "#" + currentLanguage + "#" + description, null);
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        isDestroyed = true;
        // The WebView is detached from its container before destroy(); the null checks cover an
        // earlier failure in onCreate before the views were set.
        if (webContainer != null) {
            webContainer.removeAllViews();
        }
        if (webView != null) {
            webView.destroy();
        }
        AnalyticsHelper.getInstance().sendEvent(this, pageName, "", "", null);
        super.onDestroy();
    }

    /**
     * Set only when the localized forum is chosen and read only by onReceivedError; choosing
     * English does not reset it.
     */
    private String currentLanguage = "";

    //加载论坛
    private void loadLanguageForum() {
        // Every locale branch follows one pattern: with asking enabled it calls showLanguageDialog
        // with the localized language name, choices[0] and the localized URL; otherwise stored
        // language choice 0 loads the localized page and any other value loads the English page. A
        // locale that matches no branch goes straight to English.
        String choices[] = LocaleData.getInstance().languageNames;
        new AppAlertDialog.AppAlertDialogBuilder(this).setTitle(getString(R.string.set_language));
        if (locale.getLanguage().toLowerCase().equals("")) {
            if (AppSettings.isAskLanguage(this)) {
                showLanguageDialog(new String[]{choices[6], choices[0]}, "https://community.example/jp", "");
            } else {
                if (AppSettings.getLanguageChoice(this) == 0) {
                    loadPage("https://community.example/jp");
                    currentLanguage = "";
                } else {
                    loadPage("https://community.example/en");
                }
            }
        } else if (locale.getLanguage().toLowerCase().equals("")) {
            if (AppSettings.isAskLanguage(this)) {
                showLanguageDialog(new String[]{choices[11], choices[0]}, "https://ru.community.example", "");
            } else {
                if (AppSettings.getLanguageChoice(this) == 0) {
                    loadPage("https://ru.community.example");
                    currentLanguage = "";
                } else {
                    loadPage("https://community.example/en");
                }
            }
        } else if (locale.getLanguage().toLowerCase().equals("")) {
            if (AppSettings.isAskLanguage(this)) {
                showLanguageDialog(new String[]{choices[3], choices[0]}, "https://de.community.example", "");
            } else {
                if (AppSettings.getLanguageChoice(this) == 0) {
                    loadPage("https://de.community.example");
                    currentLanguage = "";
                } else {
                    loadPage("https://community.example/en");
                }
            }
        } else if (locale.getLanguage().toLowerCase().equals("")) {
            if (AppSettings.isAskLanguage(this)) {
                showLanguageDialog(new String[]{choices[1], choices[0]}, "https://fr.community.example", "");
            } else {
                if (AppSettings.getLanguageChoice(this) == 0) {
                    loadPage("https://fr.community.example");
                    currentLanguage = "";
                } else {
                    loadPage("https://community.example/en");
                }
            }
        } else if (locale.getLanguage().toLowerCase().equals("")) {
            if (AppSettings.isAskLanguage(this)) {
                showLanguageDialog(new String[]{choices[2], choices[0]}, "https://it.community.example", "");
            } else {
                if (AppSettings.getLanguageChoice(this) == 0) {
                    loadPage("https://it.community.example");
                    currentLanguage = "";
                } else {
                    loadPage("https://community.example/en");
                }
            }
        } else if (locale.getCountry().toLowerCase().equals("")) {
            if (AppSettings.isAskLanguage(this)) {
                // Before the dialog, this branch and the next also store 1 in their
                // region-specific choice setting when it differs; no other branch touches these
                // settings.
                if (AppSettings.getZhCnChoice(this) != 1) {
                    AppSettings.setZhCnChoice(this, 1);
                }
                showLanguageDialog(new String[]{choices[9], choices[0]}, "https://community.example/zh-CN", "");
            } else {
                if (AppSettings.getLanguageChoice(this) == 0) {
                    loadPage("https://community.example/zh-CN");
                    currentLanguage = "";
                } else {
                    loadPage("https://community.example/en");
                }
            }
        } else if (locale.getCountry().toLowerCase().equals("")) {
            if (AppSettings.isAskLanguage(this)) {
                if (AppSettings.getZhTwChoice(this) != 1) {
                    AppSettings.setZhTwChoice(this, 1);
                }
                showLanguageDialog(new String[]{choices[8], choices[0]}, "https://community.example/zh-TW", "");
            } else {
                if (AppSettings.getLanguageChoice(this) == 0) {
                    loadPage("https://community.example/zh-TW");
                    currentLanguage = "";
                } else {
                    loadPage("https://community.example/en");
                }
            }
        } else if (locale.getLanguage().toLowerCase().equals("")) {
            if (AppSettings.isAskLanguage(this)) {
                showLanguageDialog(new String[]{choices[4], choices[0]}, "https://community.example/es", "");
            } else {
                if (AppSettings.getLanguageChoice(this) == 0) {
                    loadPage("https://community.example/es");
                    currentLanguage = "";
                } else {
                    loadPage("https://community.example/en");
                }
            }
        } else if (locale.getLanguage().toLowerCase().equals("")) {
            if (AppSettings.isAskLanguage(this)) {
                showLanguageDialog(new String[]{choices[5], choices[0]}, "https://community.example/kr", "");
            } else {
                if (AppSettings.getLanguageChoice(this) == 0) {
                    loadPage("https://community.example/kr");
                    currentLanguage = "";
                } else {
                    loadPage("https://community.example/en");
                }
            }
        } else if (locale.getLanguage().toLowerCase().equals("")) {
            if (AppSettings.isAskLanguage(this)) {
                showLanguageDialog(new String[]{choices[14], choices[0]}, "https://community.example/pt", "");
            } else {
                if (AppSettings.getLanguageChoice(this) == 0) {
                    loadPage("https://community.example/pt");
                    currentLanguage = "";
                } else {
                    loadPage("https://community.example/en");
                }
            }
        } else {
            // No dialog and no stored choice are consulted here; English is loaded directly.
            loadPage("https://community.example/en");
        }
    }

    // Lets the user pick between the localized forum and the English one
    private void showLanguageDialog(String[] choices, final String url, final String language) {
        // Tapping either row acts at once: it checks that row's radio, stores remember as the
        // inverse of the checkbox, stores choice 0 with the localized url or 1 with the English
        // page, loads it and dismisses. The positive button does the same from whichever radio is
        // checked, and falls to English when the first is not. Cancelling finishes the activity
        // without loading anything.
        try {
            final AlertDialog dialog = new AppAlertDialog.AppAlertDialogBuilder(this).create();
            dialog.setTitle(getString(R.string.set_language));
            View dialogView =
                    LayoutInflater.from(this).inflate(R.layout.npc_dialog_choose_language, null);
            RelativeLayout layout1 = dialogView.findViewById(R.id.radio_layout_1);
            final TextView language1 = dialogView.findViewById(R.id.language1);
            final RadioButton radio1 = dialogView.findViewById(R.id.radio1);
            RelativeLayout layout2 = dialogView.findViewById(R.id.radio_layout_2);
            final TextView language2 = dialogView.findViewById(R.id.language2);
            final RadioButton radio2 = dialogView.findViewById(R.id.radio2);
            RelativeLayout layout3 = dialogView.findViewById(R.id.checkbox_layout);
            final CheckBox checkbox = dialogView.findViewById(R.id.checkbox);
            layout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    radio1.setChecked(true);
                    radio2.setChecked(false);
                    AppSettings.setRememberChoice(ForumActivity.this, !checkbox.isChecked());
                    AppSettings.setLanguageChoice(ForumActivity.this, 0);
                    loadPage(url);
                    // Only the localized choice records language; the English row leaves
                    // currentLanguage unchanged.
                    currentLanguage = language;
                    dialog.dismiss();
                }
            });
            language1.setText(choices[0]);
            layout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    radio2.setChecked(true);
                    radio1.setChecked(false);
                    AppSettings.setRememberChoice(ForumActivity.this, !checkbox.isChecked());
                    AppSettings.setLanguageChoice(ForumActivity.this, 1);
                    loadPage("https://community.example/en");
                    dialog.dismiss();
                }
            });
            language2.setText(choices[1]);
            layout3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole row toggles the checkbox, so a tap anywhere on it flips the box.
                    checkbox.setChecked(!checkbox.isChecked());
                }
            });
            dialog.setView(dialogView);

            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // As in the row handlers, a checked box saves remember as false.
                    AppSettings.setRememberChoice(ForumActivity.this, !checkbox.isChecked());
                    if (radio1.isChecked()) {
                        AppSettings.setLanguageChoice(ForumActivity.this, 0);
                        loadPage(url);
                        currentLanguage = language;
                    } else {
                        AppSettings.setLanguageChoice(ForumActivity.this, 1);
                        loadPage("https://community.example/en");
                    }
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    exitActivity();
                }
            });
            dialog.show();
        } catch (Exception e) {
            // Any failure while building or showing the dialog is reported under code 4, and no
            // page is loaded.
            AnalyticsHelper.getInstance().reportError(this, "ForumActivity", 4, e, "");
            e.printStackTrace();
        }

    }

    /**
     * These fixed loaders differ only in the f query parameter of the same viewforum.php page;
     * typeHandler maps types 1 to 5 onto them in declaration order.
     */
    private void loadConceiveForum() {
        loadPage("https://community.example/viewforum.php?f=8");
    }

    private void loadGeneralForum() {
        loadPage("https://community.example/viewforum.php?f=7");
    }

    private void loadPregnancyForum() {
        loadPage("https://community.example/viewforum.php?f=9");
    }

    private void loadFitnessForum() {
        loadPage("https://community.example/viewforum.php?f=59");
    }

    private void loadIfPregnantForum() {
        loadPage("https://community.example/viewforum.php?f=43");
    }


    public void readForumType() {
        // A missing extra gives 0, which typeHandler treats as the language-dependent forum.
        forumType = getIntent().getIntExtra("Type", 0);
    }

    /**
     * Splits a mailto URL by hand: the address is the text between the first ':' and the first
     * '?', and the subject is everything after the first '=', URL-decoded. For example
     * "mailto:name?subject=Hi%20there" gives address "name" and subject "Hi there", while
     * "subject=A&body=B" gives subject "A&body=B". A null or empty url leaves both empty.
     */
    public void sendEmail(String url) {
        String address = "";
        String subject = "";
        if (url != null && !url.equals("")) {
            if (url.contains("?")) {
                int end = url.indexOf("?");
                address = url.substring(url.indexOf(":") + 1, end);
                subject = URLDecoder.decode(url.substring(url.indexOf("=") + 1));
            } else {
                address = url.substring(url.indexOf(":") + 1);
            }
        }
        try {

            Intent email = new Intent(Intent.ACTION_SEND);
            email.setType("text/plain");
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
            email.putExtra(Intent.EXTRA_SUBJECT, subject);
            // The intent is pinned to the Gmail package when it is installed; if that start fails,
            // the catch sends the same intent without a package, and an exception from that second
            // start is not handled here.
            if (AppUtils.isGmailInstalled(this)) {
                email.setPackage("com.google.android.gm");
            }
            startActivity(email);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Intent email = new Intent(Intent.ACTION_SEND);
            email.setType("text/plain");
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
            email.putExtra(Intent.EXTRA_SUBJECT, subject);
            startActivity(email);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history first, stopping any load in progress; with no history
        // it finishes the activity. Both paths consume the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.canGoBack()) {
                webView.stopLoading();
                webView.goBack();
                return true;
            } else {
                exitActivity();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    long startTime = 0;
    // Opens the forum selected by the "Type" extra
    private Handler typeHandler = new Handler() {
        // Ignores any what other than 1. Type 0 chooses the forum by language, types 1 to 5 load
        // fixed forums with a mode event first, type 7 loads the "Url" extra as given, and any
        // other type does nothing. Exceptions from any loader are reported under code 0 and
        // swallowed.
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    switch (forumType) {
                        case 0:
                            loadLanguageForum();
                            break;
                        case 1:
                            AnalyticsHelper.getInstance().sendEventByMode(ForumActivity.this, pageName, "", "Conceive", null);
                            loadConceiveForum();
                            break;
                        case 2:
                            AnalyticsHelper.getInstance().sendEventByMode(ForumActivity.this, pageName, "", "", null);
                            loadGeneralForum();
                            break;
                        case 3:
                            AnalyticsHelper.getInstance().sendEventByMode(ForumActivity.this, pageName, "", "Pregnancy", null);
                            loadPregnancyForum();
                            break;
                        case 4:
                            AnalyticsHelper.getInstance().sendEventByMode(ForumActivity.this, pageName, "", "Fitness", null);
                            loadFitnessForum();
                            break;
                        case 5:
                            AnalyticsHelper.getInstance()
                                    .sendEventByMode(ForumActivity.this, pageName, "", "IfPregnant", null);
                            loadIfPregnantForum();
                            break;
                        case 7:
                            AnalyticsHelper.getInstance().sendEventByMode(ForumActivity.this, pageName, "", "other", null);
                            String link = getIntent().getStringExtra("Url");
                            loadPage(link);
                            break;
                    }
                } catch (Exception e) {
                    AnalyticsHelper.getInstance().reportError(ForumActivity.this, "ForumActivity", 0, e, "");
                    e.printStackTrace();
                }
            }
        }
    };
}
