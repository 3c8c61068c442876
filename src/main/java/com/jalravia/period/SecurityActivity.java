/*
 * Shows a password entry screen that, once the typed text equals the stored user's password,
 * either forwards to MainActivity or, in lock mode, reports RESULT_OK and finishes. Input is
 * checked in three places: the done button, the keyboard done action and a text watcher that
 * unlocks on an exact match while typing. After three wrong button or keyboard attempts, or on
 * request, a security-question dialog opens. A correct answer clears the password through
 * resetPassword, and a wrong one leads to recovery options. Recovery either POSTs an encrypted
 * payload from a background thread or exports a backup and mails it, and both report back through
 * the main-thread handler with message codes 2 and 4 and the managed dialog ids 3, 4 and 5.
 */
package com.jalravia.period;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.app.AppState;
import com.dralavia.periodcalendar.crypto.AesCipher;
import com.dralavia.periodcalendar.crypto.Hasher;
import com.dralavia.periodcalendar.model_compat.UserCompat;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.analytics.AppUtils;
import com.jalravia.period.analytics.BackupManager;
import com.jalravia.period.analytics.BackupUtils;
import com.jalravia.period.analytics.ToastUtils;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.CycleCalculator;
import com.jalravia.period.database.DatabaseUtils;
import com.jalravia.period.dialog.AppAlertDialog;
import com.jalravia.period.dialog.ReinstallDialog;
import com.jalravia.period.log.CrashLogger;
import com.jalravia.period.setting.AccountActivity;
import com.jalravia.period.theme.ThemeColors;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Dialog ids passed to showDialog are 0 for the security question, 3 for contact support with
 * backup export, 4 for recovery mail sent and 5 for recovery failed. Handler message codes are 2
 * to mail the exported file, 3 to focus the field and show the keyboard, and 4 to end a recovery
 * request.
 */
public class SecurityActivity extends BaseActivity {

    private TextView mQuestion, mForgetPassword, mAddAccount;
    private EditText mPassword;
    private Button mButton;
    /**
     * Counts submissions from the done button and the keyboard done action and is never reset.
     * With two wrong tries only a toast appears. The third wrong try (3 >= 3) opens dialog 0, and
     * so does every later one.
     */
    private int mTryNum;
    /**
     * Current user record, loaded in loadData and reloaded lazily by the handlers when null. It
     * supplies the password, question, answer and email for every check and dialog.
     */
    private UserCompat u;
    /**
     * Taken from AppSettings in loadData. UT writes the reset in resetPassword, and both UT and UL
     * are handed to the backup in exportBackup.
     */
    private DatabaseUtils UT;
    private CycleCalculator UL;
    /**
     * Forward intent to MainActivity built by setIntent. It is only built outside lock mode, and
     * the lock mode paths never start it.
     */
    private Intent intent;
    /**
     * Set when super.onCreate or setContentView throws, so the view setup, which needs the
     * inflated layout, is skipped and only the reinstall dialog is shown.
     */
    private boolean isError = false;
    /**
     * Shared by prepareExport and sendRecoveryEmail, which each assign a new one. It is dismissed
     * by sendLogEmail or by handler message 4.
     */
    private ProgressDialog progressDialog;
    /**
     * Becomes true on the first sendRecoveryEmail call and from then on reveals the
     * contact-support buttons in showFindPasswordDialog and showOnlineRetrieveDialog.
     */
    private boolean isEmail = false;

    /**
     * When true the screen only unlocks the running app. Success sets AppState.unlocked and
     * RESULT_OK instead of starting MainActivity, the add-account link stays hidden and Back
     * leaves AppState.appRunning unchanged.
     */
    private boolean isLockMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A failure in the base onCreate is reported and turns the screen into a reinstall prompt
        // instead of letting the exception propagate.
        try {
            super.onCreate(savedInstanceState);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            AnalyticsHelper.getInstance().reportError(this, "SecurityActivity", 0, e, "");
            isError = true;
            new ReinstallDialog(this).showReinstallDialog("密码界面layout加载");
        }
        // logStep is called with 35 before setup and 40 after it, whether or not setup failed.
        logStep(35);
        if (!isError) {
            try {
                setContentView(R.layout.npc_security);
            } catch (Exception e) {
                AnalyticsHelper.getInstance().reportError(this, "SecurityActivity", 1, e, "");
                isError = true;
                e.printStackTrace();
                new ReinstallDialog(this).showReinstallDialog("密码界面layout加载");
            }
        }
        // initView must run first because addListerner and the autofill line use the views it
        // finds. loadData must run before the autofill line, which reads u.
        if (!isError) {
            initView();
            loadData();
            addListerner();
            // The TextWatcher is already attached at this point, so filling in the stored password
            // makes afterTextChanged see a match and leave the screen at once.
            if (AppState.getInstance().autoFillPassword) {
                mPassword.setText(u.getPassword());
            }
        }
        logStep(40);
    }

    /**
     * Finds the views and applies theme colours. The add-account link starts hidden and is only
     * shown after a wrong security answer outside lock mode.
     */
    public void initView() {
        mPassword = (EditText) this.findViewById(R.id.password);
        mQuestion = (TextView) this.findViewById(R.id.security_question);
        mQuestion.setTextColor(ThemeColors.getAccentColor(this));
        mForgetPassword = (TextView) this.findViewById(R.id.forget_password);
        mForgetPassword.setTextColor(ThemeColors.getAccentColor(this));
        mAddAccount = (TextView) this.findViewById(R.id.add_account);
        mAddAccount.setTextColor(ThemeColors.getAccentColor(this));
        mAddAccount.setVisibility(View.GONE);
        mButton = (Button) this.findViewById(R.id.bt_done);
        mButton.setBackgroundResource(ThemeColors.getButtonBackground());
    }

    /**
     * Clears AppState.lockRequested, picks up the shared helpers, reads lock mode from the
     * launching intent (false when the extra is absent) and loads the current user. The forward
     * intent is only built outside lock mode.
     */
    public void loadData() {
        AppState.getInstance().lockRequested = false;
        UL = AppSettings.calculator;
        UT = AppSettings.dbUtils;
        isLockMode = getIntent().getBooleanExtra("", false);
        u = AppSettings.dbUtils.getUser(this, AppSettings.getUserId(this));
        if (!isLockMode) {
            // This no-argument private method is an overload and does not replace the activity's
            // own intent the way Activity.setIntent(Intent) would.
            setIntent();
        }
    }

    /**
     * Sets the link texts, fonts and all input listeners, then schedules message 3 to focus the
     * field and raise the keyboard.
     */
    public void addListerner() {
        if (locale.getLanguage().toLowerCase().equals("")) {
            mQuestion.setText(Html.fromHtml("" + getString(R.string.forget_password) + ""));
            mForgetPassword.setText(Html.fromHtml("" + getString(R.string.forget_password_email_title) + ""));
        } else {
            mQuestion.setText(Html.fromHtml("" + getString(R.string.forget_password) + ""));
            mForgetPassword.setText(Html.fromHtml("" + getString(R.string.forget_password_email_title) + ""));
        }
        mAddAccount.setText(Html.fromHtml("" + getString(R.string.add_account_tip) + ""));

        // Typeface.createFromFile throws when the font file cannot be loaded. The exception is
        // caught, so the views keep their existing typeface.
        try {
            Typeface def = Typeface.createFromFile("/system/fonts/Roboto-Light.ttf");
            mQuestion.setTypeface(def);
            mForgetPassword.setTypeface(def);
            mPassword.setTypeface(def);
            mButton.setTypeface(def);
            mAddAccount.setTypeface(def);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Compares the typed text with the stored password. On a match it hides the keyboard, then
        // forwards to MainActivity or, in lock mode, records the unlock and returns RESULT_OK, and
        // finishes.
        mButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                mTryNum++;

                String input = mPassword.getText() + "";

                // Reloads the user when the earlier lookup left u null.
                if (u == null) {
                    u = AppSettings.dbUtils.getUser(SecurityActivity.this,
                            AppSettings.getUserId(SecurityActivity.this));
                }
                // u.getPassword() must be non-null here. String.equals makes the comparison exact
                // and case-sensitive.
                if (u.getPassword().equals(input)) {
                    ((InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // Lock mode hands control back to the caller with RESULT_OK instead of opening
                    // MainActivity.
                    if (!isLockMode) {
                        SecurityActivity.this.startActivity(intent);
                    } else {
                        AppState.getInstance().unlocked = true;
                        SecurityActivity.this.setResult(Activity.RESULT_OK);
                    }
                    SecurityActivity.this.finish();
                } else {
                    ToastUtils.show(new WeakReference<>(SecurityActivity.this),
                            getString(R.string.password_wrong),
                            "");

                    // From the third wrong attempt on, the security question dialog is shown. A
                    // BadTokenException, thrown when the window can no longer host a dialog, is
                    // reported instead of propagating.
                    if (mTryNum >= 3) {
                        try {
                            showDialog(0);
                        } catch (WindowManager.BadTokenException e) {
                            AnalyticsHelper.getInstance().reportError(SecurityActivity.this, "SecurityActivity", 3, e, "");
                            e.printStackTrace();
                        }
                    }

                    // CrashLogger.writeLog is called after every wrong attempt made with the
                    // button.
                    CrashLogger.getInstance().writeLog(SecurityActivity.this, "");
                }
                // The field is cleared after each attempt. This setText also runs the TextWatcher
                // with the new, empty text.
                mPassword.setText("");
            }
        });

        // The question link opens dialog 0 directly, without waiting for three wrong attempts.
        mQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(v.getWindowToken(), 0);
                showDialog(0);
            }
        });

        // Opens the three-button recovery dialog and logs an analytics event with this page's
        // name.
        mForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(v.getWindowToken(), 0);
                showFindPasswordDialog();
                AnalyticsHelper.getInstance().sendEvent(SecurityActivity.this, pageName, "", "", null);
            }
        });


        // Switches to AccountActivity with extra from=1 and closes this screen. The link is only
        // visible after a wrong security answer outside lock mode.
        mAddAccount.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(SecurityActivity.this,
                        AccountActivity.class);
                intent.putExtra("from", 1);
                startActivity(intent);
                SecurityActivity.this.finish();

                AnalyticsHelper.getInstance().sendEvent(SecurityActivity.this, pageName, "", "", null);

            }

        });

        // The keyboard done action repeats the button's check and counts as an attempt. Returning
        // false leaves the action to the default handling as well.
        mPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mPassword.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {

                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        mTryNum++;

                        String input = mPassword.getText() + "";
                        if (u == null) {
                            u = AppSettings.dbUtils.getUser(SecurityActivity.this,
                                    AppSettings.getUserId(SecurityActivity.this));
                        }
                        if (u.getPassword().equals(input)) {
                            ((InputMethodManager) getSystemService(
                                    Context.INPUT_METHOD_SERVICE))
                                    .hideSoftInputFromWindow(v.getWindowToken(),
                                            0);
                            if (!isLockMode) {
                                SecurityActivity.this.startActivity(intent);
                            } else {
                                AppState.getInstance().unlocked = true;
                                SecurityActivity.this.setResult(Activity.RESULT_OK);
                            }
                            SecurityActivity.this.finish();
                        } else {
                            // input password is wrong
                            ToastUtils.show(new WeakReference<>(SecurityActivity.this),
                                    getString(R.string.password_wrong),
                                    "");

                            if (mTryNum >= 3) {
                                showDialog(0);
                            }
                        }

                        mPassword.setText("");

                        return false;
                    }

                });

        // Unlocks as soon as the field text equals the stored password, without a button press. It
        // neither counts attempts nor reacts to mismatches.
        mPassword.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

                String input = mPassword.getText() + "";
                if (u == null) {
                    u = AppSettings.dbUtils.getUser(SecurityActivity.this,
                            AppSettings.getUserId(SecurityActivity.this));
                }
                if (u.getPassword().equals(input)) {
                    ((InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(mPassword.getWindowToken(),
                                    0);

                    if (!isLockMode) {
                        SecurityActivity.this.startActivity(intent);
                    } else {
                        AppState.getInstance().unlocked = true;
                        SecurityActivity.this.setResult(Activity.RESULT_OK);
                    }
                    SecurityActivity.this.finish();
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        });

        // After 500 ms, message 3 focuses the field and forces the soft keyboard open.
        handler.sendEmptyMessageDelayed(3, 500);
    }

    /**
     * Builds the intent MainActivity is started with, always flagging showRate and open_app, and
     * copies the notification extras when the launch came from a notification. Type 64 also passes
     * its date, defaulting to the current time, and type 20000000 passes its pill model. Other
     * types pass only the type.
     */
    private void setIntent() {
        intent = new Intent(SecurityActivity.this, MainActivity.class);
        intent.putExtra("showRate", true);
        intent.putExtra("open_app", true);
        Intent i = getIntent();
        boolean notification = i.getBooleanExtra("notification", false);
        if (notification) {
            intent.putExtra("notification", notification);
            int type = i.getIntExtra("notification_type", 0);
            intent.putExtra("notification_type", type);
            switch (type) {
                case 64:
                    long date = i.getLongExtra("notification_date",
                            System.currentTimeMillis());
                    intent.putExtra("notification_date", date);
                    break;
                case 20000000:
                    int pillModel = i.getIntExtra("notification_pill_model", 0);
                    intent.putExtra("notification_pill_model", pillModel);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each return to the screen puts focus back on the password field.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mPassword != null) {
            mPassword.requestFocus();
        }
    }

    /**
     * Created on the main thread while the activity is constructed, so messages posted from the
     * export and recovery threads are handled on the UI thread. Message 2 mails the file at
     * msg.obj, 3 shows the keyboard, and 4 closes the progress dialog and shows dialog 5 when arg1
     * is 1, or dialog 4 otherwise.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    String path = msg.obj.toString();
                    sendLogEmail(path);
                    break;
                case 3:
                    if (mPassword != null) {
                        mPassword.requestFocus();
                    }

                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
                    break;
                case 4:
                    // progress dialog stop
                    try {
                        // Result dialogs only appear while the progress dialog is still showing.
                        // If it is already gone, the result is dropped.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            if (msg.arg1 == 1) {
                                AnalyticsHelper.getInstance().sendEventByMode(SecurityActivity.this, pageName, "", "", null);

                                showDialog(5);
                            } else {
                                AnalyticsHelper.getInstance().sendEventByMode(SecurityActivity.this, pageName, "", "", null);

                                showDialog(4);
                            }

                        }
                    } catch (Exception e) {
                        AnalyticsHelper.getInstance().reportError(SecurityActivity.this, "SecurityActivity", 4, e, "");
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Back hides the keyboard, clears AppState.appRunning outside lock mode, finishes, and
     * consumes the key so the default handling does not run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            View localView = getCurrentFocus();
            if (localView != null) {
                ((InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(localView.getWindowToken(), 0);
            }

            if (!isLockMode) {
                AppState.getInstance().appRunning = false;
            }

            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * These are managed dialogs: Activity calls this method once per id and reuses the result on
     * later showDialog calls. The question, the email text and the views captured here therefore
     * stay as they were when each dialog was first built.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(this);
        switch (id) {
            case 0:
                if (u == null) {
                    u = AppSettings.dbUtils.getUser(this,
                            AppSettings.getUserId(this));
                }
                builder.setTitle(getString(R.string.forget_password));
                LayoutInflater inflater = LayoutInflater
                        .from(SecurityActivity.this);
                View diaView = inflater.inflate(
                        R.layout.npc_security_question_dialog, null);
                final EditText borthday = (EditText) diaView
                        .findViewById(R.id.question);
                final EditText answer = (EditText) diaView
                        .findViewById(R.id.answer);
                // The question is shown read-only, and only the answer field takes input.
                borthday.setText(u.getQuestion());
                borthday.setEnabled(false);
                answer.requestFocus();
                answer.setHint(getString(R.string.answer_hint));
                builder.setView(diaView);
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String input2 = answer.getText() + "";
                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                INPUT_METHOD_SERVICE);
                        if (imm != null && answer != null) {
                            imm.hideSoftInputFromWindow(answer.getWindowToken(), 0);
                        }
                        // The answer must match exactly. A wrong one reopens the recovery options,
                        // reveals the add-account link outside lock mode and shows a toast.
                        if (!u.getAnswer().equals(input2)) {
                            showFindPasswordDialog();
                            if (!isLockMode) {
                                mAddAccount.setVisibility(View.VISIBLE);
                            }
                            ToastUtils.show(new WeakReference<>(SecurityActivity.this),
                                    getString(R.string.answer_wrong),
                                    "");

                            CrashLogger.getInstance().writeLog(SecurityActivity.this, "");
                        } else {
                            // reset password
                            resetPassword();

                            // With the password, question and answer cleared, the screen proceeds
                            // exactly as it does after a correct password.
                            if (!isLockMode) {
                                SecurityActivity.this.startActivity(intent);
                            } else {
                                AppState.getInstance().unlocked = true;
                                SecurityActivity.this.setResult(Activity.RESULT_OK);
                            }

                            SecurityActivity.this.finish();
                        }
                        // The answer is cleared on both buttons because the dialog, and so this
                        // field, is reused the next time id 0 is shown.
                        answer.setText("");
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                answer.setText("");
                            }
                        });
                return builder.create();
            // In the contact-support dialog, the positive button exports a backup and mails it,
            // and the negative one offers online retrieval.
            case 3:
                builder.setTitle(getString(R.string.find_password));
                builder.setMessage(getString(R.string.contact_us_tip));
                builder.setPositiveButton(getString(R.string.contact_us),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                prepareExport();
                            }
                        });
                builder.setNegativeButton(getString(R.string.online_password_retrieve),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showOnlineRetrieveDialog();
                            }
                        });
                return builder.create();
            // Shown after the server answered success. The user's email is built into the message
            // when the dialog is first created.
            case 4:
                builder.setTitle(getString(R.string.retrieve_password_success_title));
                String tipText = getString(R.string.retrieve_password_success_tip,
                        "<font color=\"red\"><u>" + u.getEmail() + "</u></font>");
                builder.setMessage(Html.fromHtml(tipText.replace("\n", "")));
                builder.setPositiveButton(getString(R.string.ok), null);
                return builder.create();
            // Shown after a failed request. It offers another send or a move to the
            // contact-support dialog.
            case 5:
                builder.setTitle(getString(R.string.find_password));
                builder.setMessage(getString(R.string.retrieve_password_failed));
                builder.setPositiveButton(getString(R.string.send_email_again),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendRecoveryEmail();
                            }
                        });
                builder.setNegativeButton(getString(R.string.contact_support),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                showDialog(3);
                            }
                        });
                return builder.create();
        }
        // Ids not handled above fall through to the default implementation.
        return super.onCreateDialog(id);
    }

    /**
     * Clears the password, question and answer in the user row, and sets an empty password and
     * lock type 0 in AppSettings. It returns the result of updateUser.
     */
    private boolean resetPassword() {
        ContentValues cv = new ContentValues();
        cv.put("password", "");
        cv.put("question", "");
        cv.put("answer", "");
        AppSettings.setPassword(this, "");
        AppSettings.setLockType(this, 0);
        return UT.updateUser(this,
                cv, AppSettings.getUserId(this));
    }

    /**
     * 发送邮件
     */
    private void sendLogEmail(String input) {
        File f = new File(input);
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(SecurityActivity.this, "com.dralavia.periodtracker.fileprovider", f);
        } else {
            uri = Uri.fromFile(f);
        }

        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");

            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.forget_password_email_title));
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.find_passwrod_email_text));
            // When AppUtils reports Gmail installed, the send intent is bound to the Gmail
            // package.
            if (AppUtils.isGmailInstalled(SecurityActivity.this)) {
                intent.setPackage("com.google.android.gm");
            }

            // progress dialog stop
            try {
                // The progress dialog from prepareExport is closed before the mail app takes over.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                AnalyticsHelper.getInstance().reportError(this, "SecurityActivity", 5, e, "");
                e.printStackTrace();
            }

            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AnalyticsHelper.getInstance().reportError(this, "SecurityActivity", 6, e, "");
            e.printStackTrace();

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");

            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.forget_password_email_title));
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.find_passwrod_email_text));

            // progress dialog stop
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e2) {
                AnalyticsHelper.getInstance().reportError(this, "SecurityActivity", 7, e2, "");
                e2.printStackTrace();
            }

            startActivity(intent);
        }
    }

    /**
     * Shows a non-cancelable progress dialog, then runs the export on a background thread. The
     * dialog is closed in sendLogEmail once message 2 arrives.
     */
    private void prepareExport() {
        // progress dialog start
        progressDialog = ProgressDialog.show(this, null,
                getString(R.string.loding));
        progressDialog.setCancelable(false);
        exportBackup();

    }

    /**
     * 导出备份
     */
    private void exportBackup() {
        // Makes a manual backup, copies it into debug.log in the export directory with a 4096-byte
        // buffer, then posts message 2 with that file's path. The message is posted even after an
        // IOException during the copy.
        new Thread(new Runnable() {

            public void run() {
                BackupUtils mBackup = new BackupUtils();

                String path = mBackup.backupManual(SecurityActivity.this,
                        this, UL, UT,
                        BackupManager.getInstance().getBackupName(SecurityActivity.this),
                        false);
                File file = new File(
                        BackupManager.getInstance().getExportDir(SecurityActivity.this) + "/debug.log");
                FileOutputStream fOut;
                int byteread = 0; // 读取的字节数

                try {
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    InputStream in = new FileInputStream(new File(path));

                    // FileOutputStream without append truncates the file, so each export replaces
                    // the previous copy.
                    fOut = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[4096];
                        while ((byteread = in.read(buffer)) != -1) {
                            fOut.write(buffer, 0, byteread);
                        }
                        fOut.flush();
                    } finally {
                        fOut.close();
                        in.close();
                    }
                } catch (IOException e) {
                    AnalyticsHelper.getInstance().reportError(SecurityActivity.this, "SecurityActivity", 8, e, "");
                    e.printStackTrace();
                }

                // Message.obtain takes a message from the shared pool instead of allocating one.
                Message msg = Message.obtain();
                msg.what = 2;
                msg.obj = file.getAbsolutePath();
                handler.sendMessage(msg);

            }
        }).start();
    }

    /**
     * 发送忘记密码邮件
     */
    public void sendRecoveryEmail() {
        // Because isEmail is set first, the contact-support buttons show from now on, even if this
        // request fails.
        isEmail = true;
        // progress dialog start
        progressDialog = ProgressDialog.show(this, null,
                getString(R.string.sending));

        // Runs the POST off the main thread, and each outcome posts message 4. arg1 is 0 only when
        // the server returns HTTP 200 and a body that trims to success. It is 1 for any other code
        // or body, a missing payload or an exception.
        new Thread(new Runnable() {

            public void run() {
                Message msg = Message.obtain();
                try {
                    AnalyticsHelper.getInstance().sendEventByMode(SecurityActivity.this, pageName, "发送找回密码邮件", "", null);

                    URL url = new URL("https://service.example/forgot.php");
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    // Connect and read each time out after 10 seconds. A timeout surfaces as an
                    // IOException and so as a failure result.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded");
                    conn.setRequestProperty("Charset", "utf-8");

                    OutputStream out = conn.getOutputStream();
                    String temp = buildRecoveryPayload();
                    // A null payload means no key or ciphertext could be made. The failure is
                    // reported before anything is written.
                    if (temp == null) {
                        msg.what = 4;
                        msg.arg1 = 1;
                        handler.sendMessage(msg);
                        return;
                    }
                    out.write(temp.getBytes());
                    out.flush();
                    out.close();
                    if (200 == conn.getResponseCode()) {

                        InputStreamReader in = new InputStreamReader(
                                conn.getInputStream());

                        // Reads the whole response body in 1024-char chunks before comparing it.
                        char[] tempCha = new char[1024];
                        StringBuffer sb = new StringBuffer();
                        int r = 0;
                        while ((r = in.read(tempCha)) != -1) {
                            sb.append(tempCha, 0, r);
                        }
                        in.close();

                        // Whitespace around the reply is ignored, and any other text counts as
                        // failure.
                        if (sb.toString().trim().equals("success")) {
                            msg.what = 4;
                            msg.arg1 = 0;
                            handler.sendMessage(msg);
                        } else {
                            msg.what = 4;
                            msg.arg1 = 1;
                            handler.sendMessage(msg);
                        }
                    } else {
                        msg.what = 4;
                        msg.arg1 = 1;
                        handler.sendMessage(msg);
                    }

                    conn.disconnect();
                } catch (MalformedURLException e) {
                    AnalyticsHelper.getInstance().reportError(SecurityActivity.this, "SecurityActivity", 9, e, "");
                    e.printStackTrace();
                    msg.what = 4;
                    msg.arg1 = 1;
                    handler.sendMessage(msg);
                } catch (IOException e) {
                    AnalyticsHelper.getInstance().reportError(SecurityActivity.this, "SecurityActivity", 10, e, "");
                    e.printStackTrace();
                    msg.what = 4;
                    msg.arg1 = 1;
                    handler.sendMessage(msg);
                }

            }
        }).start();
    }

    /**
     * Builds the form body from a lang field taken from the resource locale, the URL-encoded
     * email, and a data field holding the password encrypted with a key derived from the email. It
     * returns null when the key or ciphertext cannot be made.
     */
    public String buildRecoveryPayload() {
        StringBuffer sb = new StringBuffer();
        String email = u.getEmail();
        String password = u.getPassword();

        sb.append("lang=");
        Locale locale = SecurityActivity.this.getResources()
                .getConfiguration().locale;
        String language = locale.getLanguage();
        String country = locale.getCountry();
        // Language and country are joined with a hyphen: en and US give en-US, and fr with no
        // country gives fr. An empty language leaves the field empty.
        if (language != null && !language.equals("")) {
            sb.append(language);
            if (country != null && !country.equals("")) {
                sb.append("-" + country);
            }
        }
        sb.append("");
        // The one-argument URLEncoder.encode uses the platform default charset.
        sb.append(URLEncoder.encode(email)).append("&data=");

        String input = "email=" + email;
        Hasher hashUtils = new Hasher();
        // Hashes the text email= followed by the address. Only the first 16 characters of the
        // result are used as the key, so a 40-character hash contributes characters 0 to 15.
        String key = hashUtils.hash(input);

        // A null, empty or shorter-than-16 hash stops the payload, as does a null result from
        // AesCipher.encrypt.
        if (key != null && !key.equals("") && key.length() >= 16) {
            String mKey = key.substring(0, 16);
            byte[] bytes = AesCipher.encrypt(mKey, password);
            if (bytes == null) {
                return null;
            }
            // AesCipher.encode turns the cipher bytes into the text appended after data=.
            String temp = AesCipher.encode(bytes);

            sb.append(temp);
        } else {
            return null;
        }
        return sb.toString();
    }

    /**
     * Builds the three-button recovery dialog from a custom layout: search mail, online retrieval,
     * and contact support. Any exception while building it is reported instead of thrown.
     */
    private void showFindPasswordDialog() {
        try {
            // 显示提示信息
            AppAlertDialog.AppAlertDialogBuilder mDialogBuilder = new AppAlertDialog.AppAlertDialogBuilder(this);
            final AlertDialog dialog = mDialogBuilder.create();
            dialog.setTitle(getString(R.string.find_password));
            LayoutInflater inflater = LayoutInflater.from(SecurityActivity.this);
            View view = inflater.inflate(R.layout.npc_dialog_three_bt_layout, null);

            TextView tv = (TextView) view.findViewById(R.id.content);
            tv.setTextAppearance(SecurityActivity.this, R.style.holo_dialog_text);
            Button button1 = (Button) view.findViewById(R.id.top);
            Button button2 = (Button) view.findViewById(R.id.mid);
            Button button3 = (Button) view.findViewById(R.id.buttom);

            dialog.setView(view);
            // Html.fromHtml shows the user's email in red and underlined, and the backup password
            // title in red.
            String temp = getString(R.string.find_password_tip, "<font color=\"red\"><u>" + u.getEmail() + "</u></font>"
                    , "<font color=\"red\">" + getString(R.string.backup_password_title) + "</font>");
            tv.setText(Html.fromHtml(temp));
            button1.setText(getString(R.string.search_email));
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // gmail搜索
                    if (u.getEmail().toLowerCase().contains("@gmail") && AppUtils.isGmailInstalled(SecurityActivity.this)) {
                        try {
                            // The intent names only a package, with no action or component.
                            Intent intent = new Intent();
                            intent.setPackage("com.google.android.gm");
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            AnalyticsHelper.getInstance().reportError(SecurityActivity.this, "SecurityActivity", 11, e, "");
                            e.printStackTrace();
                        }
                    }
                    dialog.dismiss();
                }
            });
            button2.setText(getString(R.string.online_password_retrieve));
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOnlineRetrieveDialog();
                    dialog.dismiss();
                }
            });
            // Each call builds a new dialog, so button3 appears from the first call after isEmail
            // became true.
            if (!isEmail) {
                button3.setVisibility(View.GONE);
            }
            button3.setText(getString(R.string.contact_support));
            button3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(3);
                    dialog.dismiss();
                }
            });
            dialog.show();

            AnalyticsHelper.getInstance().sendEvent(this, pageName, "弹出忘记密码对话框", "", null);
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(this, "SecurityActivity", 12, e, "");
            e.printStackTrace();
        }
    }

    /**
     * Confirms the address before sending: the positive button calls sendRecoveryEmail, and the
     * contact-support button is added only after a recovery email was attempted.
     */
    private void showOnlineRetrieveDialog() {
        try {
            AppAlertDialog.AppAlertDialogBuilder mDialogBuilder = new AppAlertDialog.AppAlertDialogBuilder(this);
            // 显示提示信息
            mDialogBuilder.setTitle(getString(R.string.find_password));
            String temp = getString(R.string.send_email_tip, "<font color=\"red\"><u>" + u.getEmail() + "</u></font>");
            mDialogBuilder.setMessage(Html.fromHtml(temp.replace("\n", "")));
            mDialogBuilder.setPositiveButton(getString(R.string.online_password_retrieve), new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendRecoveryEmail();
                }
            });
            if (isEmail) {
                mDialogBuilder.setNegativeButton(getString(R.string.contact_support), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 弹出联系我们
                        showDialog(3);
                        dialog.dismiss();
                    }
                });
            }
            // A new dialog is built on every call, so the email shown is read from u each time.
            mDialogBuilder.create().show();

            AnalyticsHelper.getInstance().sendEvent(this, pageName, "弹出查找密码对话框", "", null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets the pageName passed with the analytics events sent from this screen.
     */
    @Override
    public void setPageName() {
        pageName = "输入密码页面";
    }
}
