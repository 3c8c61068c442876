/*
 * Gates entry with a four-digit PIN: digit buttons append to a pending string, and at four
 * characters it is compared with the password of the current user from the password store. A match
 * either opens the main screen, passing on any notification extras, or, when the caller asked for
 * a result, returns OK and finishes. From the third wrong try on, a recovery dialog offers to have
 * the server e-mail the password, or to send a backup log file by e-mail. Worker threads report
 * back through the shared handler, which closes the shared progress dialog and shows the outcome
 * dialogs by id.
 */
package com.jalravia.period;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.app.AppState;
import com.dralavia.periodcalendar.crypto.AesCipher;
import com.dralavia.periodcalendar.crypto.Hasher;
import com.dralavia.periodcalendar.model_compat.UserCompat;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.dialog.AppAlertDialog;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.analytics.AppUtils;
import com.jalravia.period.analytics.BackupManager;
import com.jalravia.period.analytics.BackupUtils;
import com.jalravia.period.analytics.ToastUtils;
import com.jalravia.period.log.CrashLogger;
import com.jalravia.period.theme.ThemeColors;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

public class PinActivity extends BaseActivity {
    /**
     * Loaded in initData and reloaded in verifyPin if still null; its password is what the typed
     * digits must equal, and its e-mail appears in the recovery dialogs and the reset request.
     */
    private UserCompat user;
    /**
     * Counts every call to verifyPin in this activity instance and is never reset, so once it
     * reaches 3, each later wrong entry shows the recovery dialog again.
     */
    private int wrongAttempts;
    /**
     * Holds the typed digits; the listeners keep it in step with pinLength, so its length and
     * pinLength always match.
     */
    private String enteredPin = "";
    private int pinLength = 0;
    /**
     * Set by the first reset attempt; after that the recovery dialog also offers the
     * contact-support button.
     */
    private boolean emailSent = false;
    /**
     * Read from a boolean extra of the launching intent; when true, a correct PIN returns
     * RESULT_OK to the caller instead of starting the main screen.
     */
    private boolean needsResult = false;
    /**
     * Built only when needsResult is false, so verifyPin reads it only on that branch.
     */
    private Intent mainIntent;
    /**
     * Shared by the log-upload path and the reset-email path; each worker's handler message
     * dismisses it on the main thread.
     */
    private ProgressDialog progressDialog;

    private ImageView pin1, pin2, pin3, pin4;
    private TextView num1, num2, num3, num4, num5, num6, num7, num8, num9, num0, cancelButton;
    private ImageView deleteButton;

    /**
     * Created as a field with no Looper argument, so it binds to the thread that builds the
     * activity, which is the main thread; the worker threads post results here so that dialogs and
     * activity starts happen on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 2:
                    // Sent by downloadLogFile with the absolute path of the copied log file in
                    // obj.
                    sendEmailWithFile(message.obj.toString());
                    break;
                case 3:
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
                    break;
                case 4:
                    try {
                        // Outcome of sendResetEmail: arg1 of 1 means failure and opens dialog 5
                        // (retry or contact support); any other value, which the worker sends as 0
                        // only when the server replies "success", opens dialog 4. Nothing is shown
                        // if the progress dialog is already gone.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            if (message.arg1 == 1) {
                                AnalyticsHelper.getInstance().sendEventByMode(
                                        PinActivity.this, PinActivity.this.pageName,
                                        "", "",
                                        null);
                                showDialog(5);
                            } else {
                                AnalyticsHelper.getInstance().sendEventByMode(
                                        PinActivity.this, PinActivity.this.pageName,
                                        "", "",
                                        null);
                                showDialog(4);
                            }
                        }
                    } catch (Exception e) {
                        AnalyticsHelper.getInstance().reportError(PinActivity.this, "PinActivity", 4, e, "");
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme colour is set before setContentView so that the inflated layout uses it.
        applyThemeColor(ThemeColors.getTealColor());
        setContentView(R.layout.npc_activity_pin);
        // Order matters: the views must exist before listeners are attached, and initData loads
        // the user before any digit can be verified.
        initViews();
        initData();
        setClickListeners();
    }

    /**
     * Looks up the four PIN dots and the keypad, and tints the labels and digits with the theme
     * colour.
     */
    public void initViews() {
        ((TextView) findViewById(R.id.enter_pin)).setTextColor(ThemeColors.getThemeColor(this));

        pin1 = (ImageView) findViewById(R.id.pin_1);
        pin2 = (ImageView) findViewById(R.id.pin_2);
        pin3 = (ImageView) findViewById(R.id.pin_3);
        pin4 = (ImageView) findViewById(R.id.pin_4);

        num1 = (TextView) findViewById(R.id.num_1);
        num1.setTextColor(ThemeColors.getThemeColor(this));
        num2 = (TextView) findViewById(R.id.num_2);
        num2.setTextColor(ThemeColors.getThemeColor(this));
        num3 = (TextView) findViewById(R.id.num_3);
        num3.setTextColor(ThemeColors.getThemeColor(this));
        num4 = (TextView) findViewById(R.id.num_4);
        num4.setTextColor(ThemeColors.getThemeColor(this));
        num5 = (TextView) findViewById(R.id.num_5);
        num5.setTextColor(ThemeColors.getThemeColor(this));
        num6 = (TextView) findViewById(R.id.num_6);
        num6.setTextColor(ThemeColors.getThemeColor(this));
        num7 = (TextView) findViewById(R.id.num_7);
        num7.setTextColor(ThemeColors.getThemeColor(this));
        num8 = (TextView) findViewById(R.id.num_8);
        num8.setTextColor(ThemeColors.getThemeColor(this));
        num9 = (TextView) findViewById(R.id.num_9);
        num9.setTextColor(ThemeColors.getThemeColor(this));
        num0 = (TextView) findViewById(R.id.num_0);
        num0.setTextColor(ThemeColors.getThemeColor(this));
        cancelButton = (TextView) findViewById(R.id.num_cancle);
        cancelButton.setTextColor(ThemeColors.getThemeColor(this));
        deleteButton = (ImageView) findViewById(R.id.num_del);
        deleteButton.setImageResource(R.drawable.npc_pin_delete_green);
    }

    /**
     * Reads the result mode and loads the current user; the main-screen intent is prepared only
     * when no result is expected.
     */
    public void initData() {
        needsResult = getIntent().getBooleanExtra("", false);
        user = AppSettings.passwordStore.loadUser(this, AppSettings.getCurrentUserKey(this));
        if (!needsResult) {
            prepareMainIntent();
        }
    }

    /**
     * All ten digit buttons share one pattern: append the digit, increase pinLength, redraw the
     * dots, and verify once four digits are in. Only one digit is added per tap, so the length
     * passes exactly through 4 and never skips past it.
     */
    public void setClickListeners() {
        num1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enteredPin = enteredPin + "1";
                pinLength++;
                updatePinDots();
                // For example, after taps 1, 2, 3 the length is 3; the fourth tap makes it 4 and
                // triggers verification, which either finishes the activity or clears the entry
                // back to 0.
                if (pinLength == 4) {
                    verifyPin();
                }
            }
        });
        num2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enteredPin = enteredPin + "2";
                pinLength++;
                updatePinDots();
                if (pinLength == 4) {
                    verifyPin();
                }
            }
        });
        num3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enteredPin = enteredPin + "3";
                pinLength++;
                updatePinDots();
                if (pinLength == 4) {
                    verifyPin();
                }
            }
        });
        num4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enteredPin = enteredPin + "4";
                pinLength++;
                updatePinDots();
                if (pinLength == 4) {
                    verifyPin();
                }
            }
        });
        num5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enteredPin = enteredPin + "5";
                pinLength++;
                updatePinDots();
                if (pinLength == 4) {
                    verifyPin();
                }
            }
        });
        num6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enteredPin = enteredPin + "6";
                pinLength++;
                updatePinDots();
                if (pinLength == 4) {
                    verifyPin();
                }
            }
        });
        num7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enteredPin = enteredPin + "7";
                pinLength++;
                updatePinDots();
                if (pinLength == 4) {
                    verifyPin();
                }
            }
        });
        num8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enteredPin = enteredPin + "8";
                pinLength++;
                updatePinDots();
                if (pinLength == 4) {
                    verifyPin();
                }
            }
        });
        num9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enteredPin = enteredPin + "9";
                pinLength++;
                updatePinDots();
                if (pinLength == 4) {
                    verifyPin();
                }
            }
        });
        num0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enteredPin = enteredPin + "0";
                pinLength++;
                updatePinDots();
                if (pinLength == 4) {
                    verifyPin();
                }
            }
        });
        // Clears the whole entry at once and shows four empty dots.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enteredPin = "";
                pinLength = 0;
                updatePinDots();
            }
        });
        // Removes the last digit; the zero check prevents substring from being called with an end
        // index of -1 on an empty string.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pinLength != 0) {
                    enteredPin = enteredPin.substring(0, enteredPin.length() - 1);
                    pinLength--;
                    updatePinDots();
                }
            }
        });
    }

    /**
     * Fills the first pinLength dots with the active image and leaves the rest empty; for example,
     * a length of 2 fills dots 1 and 2 and empties 3 and 4.
     */
    private void updatePinDots() {
        switch (pinLength) {
            case 1:
                pin1.setImageResource(getActivePinResource());
                pin2.setImageResource(R.drawable.pin_round);
                pin3.setImageResource(R.drawable.pin_round);
                pin4.setImageResource(R.drawable.pin_round);
                break;
            case 2:
                pin1.setImageResource(getActivePinResource());
                pin2.setImageResource(getActivePinResource());
                pin3.setImageResource(R.drawable.pin_round);
                pin4.setImageResource(R.drawable.pin_round);
                break;
            case 3:
                pin1.setImageResource(getActivePinResource());
                pin2.setImageResource(getActivePinResource());
                pin3.setImageResource(getActivePinResource());
                pin4.setImageResource(R.drawable.pin_round);
                break;
            case 4:
                pin1.setImageResource(getActivePinResource());
                pin2.setImageResource(getActivePinResource());
                pin3.setImageResource(getActivePinResource());
                pin4.setImageResource(getActivePinResource());
                break;
            // Covers length 0 after cancel, delete or a failed check, so every dot is shown empty.
            default:
                pin1.setImageResource(R.drawable.pin_round);
                pin2.setImageResource(R.drawable.pin_round);
                pin3.setImageResource(R.drawable.pin_round);
                pin4.setImageResource(R.drawable.pin_round);
                break;
        }
    }

    /**
     * Compares the four typed digits with the user's stored password using exact string equality.
     * On a mismatch it shows a toast, opens the recovery dialog from the third attempt on, clears
     * the entry and writes a log; on a match it moves on and finishes this activity.
     */
    private void verifyPin() {
        wrongAttempts++;
        // Reloads the user in case it was not available when initData ran.
        if (user == null) {
            user = AppSettings.passwordStore.loadUser(this, AppSettings.getCurrentUserKey(this));
        }
        if (!user.getPassword().equals(enteredPin)) {
            ToastUtils.show(new WeakReference<>(this),
                    getString(R.string.password_wrong), "");
            // showResetDialog creates and shows a dialog immediately, so a window token error is
            // caught here; showResetDialog also catches its own exceptions.
            if (wrongAttempts >= 3) {
                try {
                    showResetDialog();
                } catch (WindowManager.BadTokenException e) {
                    AnalyticsHelper.getInstance().reportError(this, "PinActivity", 3, e, "");
                    e.printStackTrace();
                }
            }
            // Clearing the entry lets the next four taps start a new attempt; without this the
            // length would go past 4 and never trigger verification again.
            enteredPin = "";
            pinLength = 0;
            updatePinDots();
            CrashLogger.getInstance().writeLog(this, "");
            return;
        }
        // needsResult decides between the two ways to continue: launch the main screen with the
        // prepared intent, or mark app state for refresh and return RESULT_OK, which is -1.
        if (!needsResult) {
            startActivity(mainIntent);
        } else {
            AppState.getInstance().needsRefresh = true;
            setResult(-1);
        }
        // Runs on both success branches, so the PIN screen is left off the back stack.
        finish();
    }

    @Override
    public void setPageName() {
        this.pageName = "";
    }

    /**
     * Builds the dialogs shown by id: 3 offers contact by e-mail or the online reset, 4 reports
     * that the reset mail was sent, and 5 reports a failed reset with retry or support options.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(this);
        switch (id) {
            // The positive button starts the log backup and e-mail share flow; the negative button
            // reopens the online reset dialog.
            case 3:
                builder.setTitle(getString(R.string.find_password));
                builder.setMessage(getString(R.string.contact_us_tip));
                builder.setPositiveButton(getString(R.string.contact_us),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PinActivity.this.showProgressAndPrepare();
                            }
                        });
                builder.setNegativeButton(getString(R.string.online_password_retrieve),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PinActivity.this.showResetDialog();
                            }
                        });
                return builder.create();
            case 4:
                builder.setTitle(getString(R.string.retrieve_password_success_title));
                // Puts the user's e-mail, underlined in red HTML, into the success message;
                // newlines are removed because Html.fromHtml treats text as markup.
                builder.setMessage(Html.fromHtml(getString(R.string.retrieve_password_success_tip,
                        new Object[]{"<font color=\"red\"><u>" + user.getEmail() + "</u></font>"}).replace("\n", "")));
                builder.setPositiveButton(getString(R.string.ok),
                        null);
                return builder.create();
            // Retrying calls sendResetEmail again, which shows a new progress dialog and sends
            // again; the support button moves on to dialog 3.
            case 5:
                builder.setTitle(getString(R.string.find_password));
                builder.setMessage(getString(R.string.retrieve_password_failed));
                builder.setPositiveButton(getString(R.string.send_email_again),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PinActivity.this.sendResetEmail();
                            }
                        });
                builder.setNegativeButton(getString(R.string.contact_support),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                PinActivity.this.showDialog(3);
                            }
                        });
                return builder.create();
            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * Shares the file at the given path as an e-mail attachment. On Android N and later a
     * FileProvider content URI is used, since exposing a plain file URI to another app there
     * throws an exception. If the targeted app cannot be found, the same intent is rebuilt without
     * a package and started again.
     */
    private void sendEmailWithFile(String filePath) {
        Uri mUri;
        File file = new File(filePath);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mUri = FileProvider.getUriForFile(this, "com.dralavia.periodtracker.fileprovider",
                    file);
        } else {
            mUri = Uri.fromFile(file);
        }
        try {

            Intent it = new Intent(Intent.ACTION_SEND);
            it.setType("text/plain");
            it.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
            it.putExtra(Intent.EXTRA_SUBJECT,
                    getString(R.string.forget_password_email_title));
            it.putExtra(Intent.EXTRA_STREAM, mUri);
            it.putExtra(Intent.EXTRA_TEXT,
                    getString(R.string.find_passwrod_email_text));

            // The intent is pinned to the Gmail package only when AppUtils reports it installed;
            // otherwise the system picks a handler.
            if (AppUtils.isGmailInstalled(this)) {
                it.setPackage("com.google.android.gm");
            }

            // The progress dialog from showProgressAndPrepare is closed before the chooser opens;
            // errors here are reported but do not stop the send.
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                AnalyticsHelper.getInstance().reportError(this, "PinActivity", 5, e, "");
                e.printStackTrace();
            }
            startActivity(it);
        } catch (ActivityNotFoundException e1) {
            AnalyticsHelper.getInstance().reportError(this, "PinActivity", 6, e1, "");
            e1.printStackTrace();

            // Fallback after ActivityNotFoundException: same extras and attachment, but with no
            // package set, so any app that handles ACTION_SEND text/plain can take it.
            Intent it = new Intent(Intent.ACTION_SEND);
            it.setType("text/plain");
            it.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
            it.putExtra(Intent.EXTRA_SUBJECT,
                    getString(R.string.forget_password_email_title));
            it.putExtra(Intent.EXTRA_STREAM, mUri);
            it.putExtra(Intent.EXTRA_TEXT,
                    getString(R.string.find_passwrod_email_text));
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                AnalyticsHelper.getInstance().reportError(this, "PinActivity", 7, e, "");
                e.printStackTrace();
            }
            startActivity(it);
        }
    }

    /**
     * The progress dialog cannot be cancelled, so it stays up until sendEmailWithFile dismisses it
     * after the log is ready.
     */
    private void showProgressAndPrepare() {
        progressDialog = ProgressDialog.show(this, null,
                getString(R.string.loding));
        progressDialog.setCancelable(false);
        downloadLogFile();
    }

    /**
     * Runs the manual backup on a worker thread, copies the resulting file to debug.log in the
     * backup directory, and posts message 2 with that path. The message is posted even if the copy
     * fails, so the e-mail step still runs.
     */
    private void downloadLogFile() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // backupManual returns the path of the file it produced; that path is then opened
                // as the source of the copy.
                String logFilePath = new BackupUtils().backupManual(PinActivity.this, this, AppSettings.dateUtils, AppSettings.passwordStore, BackupManager.getInstance().getSourceDir(PinActivity.this), false);
                File file = new File(BackupManager.getInstance().getBackupDir(PinActivity.this) + "/debug.log");

                try {
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    FileInputStream inputStream = new FileInputStream(new File(logFilePath));
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        // Copies in 4096-byte chunks, writing only the count each read returns, so
                        // the last partial chunk is not padded.
                        byte[] buffer = new byte[4096];
                        int b;
                        while ((b = inputStream.read(buffer)) != -1) {
                            fos.write(buffer, 0, b);
                        }
                        fos.flush();
                    } finally {
                        // Both streams are closed in finally, so an IOException in the loop still
                        // releases them before the catch reports it.
                        fos.close();
                        inputStream.close();
                    }
                } catch (IOException e) {
                    AnalyticsHelper.getInstance().reportError(PinActivity.this, "PinActivity", 8, e, "");
                    e.printStackTrace();
                }

                Message message = Message.obtain();
                message.what = 2;
                message.obj = file.getAbsolutePath();
                PinActivity.this.handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Posts the user's locale, e-mail and encrypted password as a form to the reset endpoint on a
     * worker thread. Every result goes to the handler as message 4: arg1 0 only when the server
     * answers 200 with a body of "success" once whitespace is trimmed, and 1 for any other status,
     * body, missing request body or exception.
     */
    public void sendResetEmail() {
        // Set before the request starts, so a later recovery dialog shows the support button
        // whatever the outcome.
        this.emailSent = true;
        this.progressDialog = ProgressDialog.show(this, null,
                getString(R.string.sending));
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                try {
                    AnalyticsHelper.getInstance().sendEventByMode(
                            PinActivity.this, PinActivity.this.pageName,
                            "发送找回密码邮件", "",
                            null);

                    HttpURLConnection connection = (HttpURLConnection) new URL("https://api.app-server.example/forgot.php").openConnection();

                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    // Connect and read each time out after 10 seconds, and the timeout then
                    // arrives as an IOException, which is reported as a failure.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setRequestProperty("Charset", "utf-8");

                    // The output stream is opened before the body is built; if
                    // buildResetRequestBody returns null, failure is reported and the method
                    // returns without writing.
                    OutputStream outputStream = connection.getOutputStream();
                    String postData = PinActivity.this.buildResetRequestBody();
                    if (postData == null) {
                        msg.what = 4;
                        msg.arg1 = 1;
                        PinActivity.this.handler.sendMessage(msg);
                        return;
                    }
                    outputStream.write(postData.getBytes());
                    outputStream.flush();
                    outputStream.close();

                    if (200 == connection.getResponseCode()) {
                        // Reads the whole response in 1024-char chunks before comparing, so a
                        // reply that arrives in pieces is still matched as a whole.
                        InputStreamReader inputStreamReader = new InputStreamReader(connection.getInputStream());
                        char[] buffer = new char[1024];
                        StringBuffer sb = new StringBuffer();
                        while (true) {
                            int readLength = inputStreamReader.read(buffer);
                            if (readLength == -1) {
                                break;
                            }
                            sb.append(buffer, 0, readLength);
                        }
                        inputStreamReader.close();
                        if (sb.toString().trim().equals("success")) {
                            msg.what = 4;
                            msg.arg1 = 0;
                            PinActivity.this.handler.sendMessage(msg);
                        } else {
                            msg.what = 4;
                            msg.arg1 = 1;
                            PinActivity.this.handler.sendMessage(msg);
                        }
                    } else {
                        msg.what = 4;
                        msg.arg1 = 1;
                        PinActivity.this.handler.sendMessage(msg);
                    }
                    // Reached only after a full request; the null-body return and the exception
                    // paths leave the connection without calling disconnect.
                    connection.disconnect();
                } catch (MalformedURLException e) {
                    AnalyticsHelper.getInstance().reportError(PinActivity.this, "PinActivity", 9, e, "");
                    e.printStackTrace();
                    msg.what = 4;
                    msg.arg1 = 1;
                    PinActivity.this.handler.sendMessage(msg);
                } catch (IOException e2) {
                    AnalyticsHelper.getInstance().reportError(PinActivity.this, "PinActivity", 10, e2, "");
                    e2.printStackTrace();
                    msg.what = 4;
                    msg.arg1 = 1;
                    PinActivity.this.handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Builds the form body: a lang field from the current locale, then the URL-encoded e-mail,
     * then a data field with the AES-encrypted password in AesCipher's text encoding. The AES key
     * is the first 16 characters of a hash of "email=" plus the address. Returns null if the hash
     * is shorter than 16 characters or encryption fails, and the caller treats null as a failed
     * send.
     */
    public String buildResetRequestBody() {
        StringBuffer dataBuilder = new StringBuffer();
        String email = this.user.getEmail();
        String password = this.user.getPassword();

        dataBuilder.append("lang=");
        Locale locale = getResources().getConfiguration().locale;

        String languageName = locale.getLanguage();
        String countryName = locale.getCountry();
        // A locale of en_US gives "lang=en-US"; a language with no country gives "lang=en"; an
        // empty language leaves "lang=" with no value.
        if (!(languageName == null || languageName.equals(""))) {
            dataBuilder.append(languageName);
            if (!(countryName == null || countryName.equals(""))) {
                dataBuilder.append("-" + countryName);
            }
        }

        dataBuilder.append("").append(URLEncoder.encode(email)).append("&data=");
        // The password is encrypted with a key derived from the e-mail address
        String hashKey = "email=" + email;
        String key = new Hasher().hash(hashKey);
        // substring(0, 16) below would throw on a shorter hash, so a null, empty or short hash
        // ends the request here.
        if (key == null || key.equals("") || key.length() < 16) {
            return null;
        }

        byte[] data = AesCipher.encrypt(key.substring(0, 16), password);
        if (data == null) {
            return null;
        }
        dataBuilder.append(AesCipher.encode(data));
        return dataBuilder.toString();
    }

    /**
     * Shows the recovery dialog with the user's e-mail highlighted, and a button that sends the
     * reset e-mail. Any failure to build or show it is caught and only printed.
     */
    private void showResetDialog() {
        try {
            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(this);
            builder.setTitle(getString(R.string.find_password));
            builder.setMessage(Html.fromHtml(getString(R.string.send_email_tip,
                    "<font color=\"red\"><u>" + this.user.getEmail() + "</u></font>").replace("\n", "")));
            builder.setPositiveButton(getString(R.string.online_password_retrieve),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PinActivity.this.sendResetEmail();
                        }
                    });
            // The support button, which opens dialog 3, is added only after at least one reset
            // e-mail has been attempted in this instance.
            if (this.emailSent) {
                builder.setNegativeButton(getString(R.string.contact_support),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PinActivity.this.showDialog(3);
                                dialog.dismiss();
                            }
                        });
            }
            builder.create().show();
            AnalyticsHelper.getInstance().sendEvent(
                    PinActivity.this, PinActivity.this.pageName,
                    "弹出查找密码对话框", "", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the main-screen intent and passes on notification extras from the launching intent,
     * so the main screen can react to the notification that opened the app.
     */
    private void prepareMainIntent() {
        this.mainIntent = new Intent(this, MainActivity.class);
        this.mainIntent.putExtra("showRate", true);
        this.mainIntent.putExtra("open_app", true);
        Intent intent = getIntent();
        // The type is always copied when the notification flag is set; the type value then decides
        // which extra field is copied as well.
        boolean isNotification = intent.getBooleanExtra("notification", false);
        if (isNotification) {
            this.mainIntent.putExtra("notification", isNotification);
            int type = intent.getIntExtra("notification_type", 0);
            this.mainIntent.putExtra("notification_type", type);
            switch (type) {
                case 4:
                    break;
                // For type 64 the notification date is copied, using the current time if the
                // launching intent has none.
                case 64:
                    long date = intent.getLongExtra("notification_date", System.currentTimeMillis());
                    this.mainIntent.putExtra("notification_date", date);
                    return;
                // For type 20000000 the pill model extra is copied, defaulting to 0.
                case 20000000:
                    int pill_model = intent.getIntExtra("notification_pill_model", 0);
                    this.mainIntent.putExtra("notification_pill_model", pill_model);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * The image used for filled dots in updatePinDots.
     */
    private int getActivePinResource() {
        return R.drawable.npc_pin_round_on_green;
    }
}
