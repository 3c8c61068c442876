/*
 * Lets the user choose a four-digit PIN by typing it twice, then asks for an email and stores both
 * through AppSettings.PasswordStore. Typed digits go into the inputText field, whose watcher
 * copies each character into the single-character boxes pin1 to pin4. pin4Watcher runs when the
 * last box fills and moves the shared state field from entering to confirming to done. It keeps
 * the first entry in password and compares the second entry against it. On Done the email is
 * checked, the PIN is saved with lock type 1, and the activity finishes with RESULT_OK.
 */
package com.jalravia.period.setting;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.app.AppState;
import com.dralavia.periodcalendar.model_compat.UserCompat;
import com.jalravia.period.BaseSettingActivity;
import com.jalravia.period.analytics.ToastUtils;
import com.jalravia.period.database.AppSettings;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SetPinActivity extends BaseSettingActivity {

    private TextView pinTip;
    private RelativeLayout pinLayout;
    private EditText emailInput;
    private EditText pin1;
    private EditText pin2;
    private EditText pin3;
    private EditText pin4;
    private EditText inputText;
    private LinearLayout buttonLayout;
    private Button cancelButton;
    private Button confirmButton;

    private ScrollView scrollView;

    /**
     * State codes for the PIN flow. pin4Watcher moves state from 0 to 1 after the first entry and
     * from 1 to 2 when the entries match. A mismatch sends it back to 0.
     */
    private final int stateEnter = 0;
    private final int stateConfirm = 1;
    private final int stateDone = 2;
    private int state = stateEnter;

    /**
     * flagOne is stored as the property value in the temp1 JSON that savePin writes.
     */
    private final int flagOne = 1;
    private final int flagZero = 0;

    /**
     * Holds the first four-digit entry, captured by pin4Watcher while state is stateEnter. savePin
     * writes it as the stored password once the second entry has matched it.
     */
    private String password = "";

    /**
     * Loaded once in onCreate and used only to prefill the email field after the PIN is confirmed.
     * It can remain null if both load attempts fail.
     */
    private UserCompat user;
    /**
     * Message 0 scrolls the scroll view down by 70 pixels. pin4Watcher posts it with a 500 ms
     * delay right after showing the email field, so the scroll runs after that visibility change.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                scrollView.smoothScrollBy(0, 70);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.npc_activity_setting_pin);
        showHomeButton = true;
        // Views must be bound first, because setupViews attaches filters and listeners to these
        // fields and would hit null references otherwise.
        bindViews();
        loadUser();
        setupViews();
    }

    @Override
    public void setPageName() {
        pageName = "";
    }

    public void bindViews() {
        pinTip = findViewById(R.id.pin_tip);
        pinLayout = findViewById(R.id.pin_layout);
        emailInput = findViewById(R.id.email);
        pin1 = findViewById(R.id.pin1);
        pin2 = findViewById(R.id.pin2);
        pin3 = findViewById(R.id.pin3);
        pin4 = findViewById(R.id.pin4);
        inputText = findViewById(R.id.input_text);
        buttonLayout = findViewById(R.id.btn_layout);
        cancelButton = findViewById(R.id.btn_cancel);
        confirmButton = findViewById(R.id.btn_right);
        scrollView = findViewById(R.id.scroll_view);
    }

    public void loadUser() {
        // The record is looked up under AppSettings.getPrefsKey. A null result leads to preparing
        // the store and loading a second time.
        user = AppSettings.PasswordStore.load(this, AppSettings.getPrefsKey(this));
        if (user == null) {
            // 初始化失败时重试一次
            if (!AppSettings.DateUtils.prepare(this, AppSettings.PasswordStore)) {
                AppSettings.DateUtils.prepare(this, AppSettings.PasswordStore);
            }
            // Second and last load attempt. If it still returns null, user stays null, and
            // pin4Watcher checks for null before using it.
            user = AppSettings.PasswordStore.load(this, AppSettings.getPrefsKey(this));
        }
    }

    public void setupViews() {
        setToolbarTitle(getString(R.string.unlock_set_unlock_pin_title));
        // Each box accepts at most one character, so the four boxes work as display cells for the
        // digits typed into inputText.
        pin1.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1) });
        pin2.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1) });
        pin3.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1) });
        pin4.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1) });
        // The Cancel and Done buttons stay hidden until both entries match; pin4Watcher makes them
        // visible in the done state.
        buttonLayout.setVisibility(View.GONE);
        pinTip.setText(getString(R.string.restr_pin_enter_pin));
        // pin1Watcher only updates the tip text. pin4Watcher drives the state changes, because a
        // filled pin4 means four digits have been typed.
        pin1.addTextChangedListener(pin1Watcher);
        pin4.addTextChangedListener(pin4Watcher);
        inputText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Copies the trimmed text into the boxes, one character each, and clears the rest.
                // For example, "12" sets pin1 to "1" and pin2 to "2", and empties pin3 and pin4. A
                // length above four matches no case and leaves the boxes unchanged.
                String str = s.toString().trim();
                int length = str.length();
                switch (length) {
                    case 0:
                        pin1.setText("");
                        pin2.setText("");
                        pin3.setText("");
                        pin4.setText("");
                        break;
                    case 1:
                        char one = str.charAt(0);
                        pin1.setText(String.valueOf(one));
                        pin2.setText("");
                        pin3.setText("");
                        pin4.setText("");
                        break;
                    case 2:
                        char two = str.charAt(0);
                        char three = str.charAt(1);
                        pin1.setText(String.valueOf(two));
                        pin2.setText(String.valueOf(three));
                        pin3.setText("");
                        pin4.setText("");
                        break;
                    case 3:
                        char four = str.charAt(0);
                        char five = str.charAt(1);
                        char six = str.charAt(2);
                        pin1.setText(String.valueOf(four));
                        pin2.setText(String.valueOf(five));
                        pin3.setText(String.valueOf(six));
                        pin4.setText("");
                        break;
                    case 4:
                        char seven = str.charAt(0);
                        char eight = str.charAt(1);
                        char nine = str.charAt(2);
                        char ten = str.charAt(3);
                        pin1.setText(String.valueOf(seven));
                        pin2.setText(String.valueOf(eight));
                        pin3.setText(String.valueOf(nine));
                        // Setting pin4 here triggers pin4Watcher synchronously, and that watcher
                        // records or compares the entry. Its reset then clears inputText, which
                        // re-enters this watcher with length 0.
                        pin4.setText(String.valueOf(ten));
                        break;
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel closes the page without calling setResult.
                finish();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 隐藏输入法
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                        emailInput.getWindowToken(), 0);
                String email = emailInput.getText().toString().trim().replace("", "@");
                // 验证邮箱格式是否正确
                Pattern pattern = Pattern.compile("");
                Matcher matcher = pattern.matcher(email);
                if (!matcher.find()) {
                    // When the email check fails, only a toast is shown and nothing is saved, so
                    // the user can correct the address and press Done again.
                    ToastUtils.show(new WeakReference<>(SetPinActivity.this),
                            getString(R.string.wrong_email_tip), "");
                    return;
                }
                // Reached only in the done state, because the buttons are visible only after the
                // two entries matched.
                savePin();
            }
        });
    }

    /**
     * 保存PIN码到数据库
     *
     */
    private void savePin() {
        // Reads the email field again at save time instead of receiving it from the click handler.
        // The record holds the confirmed PIN, the email and a temp1 JSON.
        String email = emailInput.getText().toString().trim().replace("", "@");
        ContentValues values = new ContentValues();
        values.put("password", password);
        values.put("email", email);
        JsonObject jsons = new JsonObject();
        String secret = "";
        // This JSON stores flag 1, which goes with lock type 1 below. SetPwdActivity writes 0 in
        // both places for a text password.
        jsons.addProperty(secret, flagOne);
        values.put("temp1", jsons.toString());
        // If save returns false, only a failure toast appears and the page stays in the done
        // state, so Done can be pressed again.
        boolean save = AppSettings.PasswordStore.save(this, values, AppSettings.getPrefsKey(this));
        if (save) {
            AppSettings.setSecret(this, secret);
            AppSettings.setLockType(this, 1);
            ToastUtils.show(new WeakReference<>(SetPinActivity.this),
                    getString(R.string.add_pin_success), "");
            // Marks the shared AppState as having a PIN set before the page closes.
            AppState state = AppState.getInstance();
            state.pinSet = true;
            finishWithResult();
        } else {
            ToastUtils.show(new WeakReference<>(SetPinActivity.this),
                    getString(R.string.add_pin_fail), "");
        }

    }

    /**
     * Once a first digit appears, this restores the tip for the current state. For example, it
     * replaces the mismatch message shown after a failed confirmation.
     */
    TextWatcher pin1Watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String pin = s.toString().trim();
            // An empty pin1, which happens on each reset, leaves the current tip as it is.
            if (pin.length() != 0) {
                if (state == stateEnter) {
                    pinTip.setText(getString(R.string.pin_length_tip_1));
                } else if (state == stateConfirm) {
                    pinTip.setText(getString(R.string.lockpassword_confirm_your_pin_header));
                }
            }
        }
    };

    TextWatcher pin4Watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String pin = s.toString().trim();
            // The resets below clear pin4, which re-enters this watcher. The early return keeps
            // those clears from being handled as a finished entry.
            if (pin.length() == 0)
                return;
            else {
                if (state == stateEnter) {
                    inputText.requestFocus();
                    pinTip.setText(getString(R.string.lockpassword_confirm_your_pin_header));
                    // The PIN has to be read before the boxes are cleared. Clearing first would
                    // store an empty password.
                    password = currentPin();
                    inputText.setText("");
                    pin2.setText("");
                    pin3.setText("");
                    pin4.setText("");
                    pin1.setText("");
                    state = stateConfirm;
                } else if (state == stateConfirm) {
                    // For example, a first entry of "1234" followed by "1234" reaches the done
                    // state. A second entry of "1235" goes back to entering and shows the mismatch
                    // tip.
                    if (password.equals(currentPin())) {
                        state = stateDone;
                        pinTip.setText(getString(R.string.pin_length_tip_3));
                        buttonLayout.setVisibility(View.VISIBLE);
                        confirmButton.setText(getString(R.string.done));
                        // On screens 320 pixels wide or narrower, the keyboard is hidden instead
                        // of focusing the email field.
                        if (getResources().getDisplayMetrics().widthPixels > 320) {
                            emailInput.requestFocus();
                        } else {
                            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                                    .hideSoftInputFromWindow(emailInput.getWindowToken(), 0);
                        }
                        emailInput.setVisibility(View.VISIBLE);
                        handler.sendEmptyMessageDelayed(0, 500);
                        pinLayout.setVisibility(View.GONE);
                        // Prefills a previously stored email with the cursor at its end; otherwise
                        // the field starts blank.
                        if (user != null && user.getEmail() != null && !user.getEmail().equals("")) {
                            emailInput.setText(user.getEmail());
                            emailInput.setSelection(user.getEmail().length());
                        } else
                            emailInput.setText("");
                    } else {
                        // A mismatch restarts from the first entry. The old password value stays
                        // until the next first entry overwrites it.
                        state = stateEnter;
                        inputText.requestFocus();
                        inputText.setText("");
                        pin2.setText("");
                        pin3.setText("");
                        pin4.setText("");
                        pin1.setText("");
                        pinTip.setText(getString(R.string.lockpassword_confirm_pins_dont_match));
                    }
                }
            }
        }
    };

    /**
     * Joins the trimmed box contents in order. Empty boxes shorten the result, so boxes holding
     * "1", "2", "", "" give "12".
     */
    private String currentPin() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(pin1.getText().toString().trim()).append(pin2.getText().toString().trim()).append(pin3.getText().toString().trim())
                .append(pin4.getText().toString().trim());
        return buffer.toString();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                        emailInput.getWindowToken(), 0);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key behaves like the home button: it hides the keyboard and closes without a
        // result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    emailInput.getWindowToken(), 0);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 完成操作，页面返回结果
     *
     */
    private void finishWithResult() {
        // setResult must come before finish so that the caller receives RESULT_OK.
        setResult(RESULT_OK);
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                emailInput.getWindowToken(), 0);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request code 1 closes this page with RESULT_OK, whatever resultCode is.
        // Other request codes are ignored.
        switch (requestCode) {
            case 1:
                finishWithResult();
                break;
        }
    }
}
