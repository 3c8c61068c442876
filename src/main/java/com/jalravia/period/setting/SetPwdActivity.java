/*
 * Sets a text password together with a recovery question, an answer and an email, and prefills
 * them from an existing record when its pwdType is 0. The save handler checks its inputs in this
 * order: a non-empty password, a matching repeat, the email format, a chosen question and a
 * non-empty answer. The custom question field is also required when the last spinner item is
 * chosen. After a successful save with lock type 0, it opens an email send intent that carries the
 * password to the given address. The page closes with RESULT_OK when that intent returns under
 * request code 1, or when no app can handle it.
 */
package com.jalravia.period.setting;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.model_compat.UserCompat;
import com.jalravia.period.BaseSettingActivity;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.analytics.AppUtils;
import com.jalravia.period.analytics.ToastUtils;
import com.jalravia.period.database.AppSettings;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SetPwdActivity extends BaseSettingActivity {

    private EditText passwordInput;
    private EditText repasswordInput;
    private EditText emailInput;
    private LinearLayout questionLayout;
    private Spinner questionSpinner;
    private EditText customQuestionInput;
    private EditText answerInput;
    private Button saveButton;
    private final int defaultMode = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showHomeButton = true;
        // Right-to-left locales get their own layout. Both layouts must provide the same view ids,
        // since bindViews looks up the same ones.
        if (AppSettings.isRtl(locale)) {
            setContentView(R.layout.npc_ldrtl_setting_password);
        } else {
            setContentView(R.layout.npc_setting_password);
        }
        bindViews();
        // loadUser fills in views and selects spinner items, so it must run after bindViews has
        // created and attached the spinner.
        loadUser();
        setListeners();
    }

    @Override
    public void setPageName() {
        pageName = "设置密码页面";
    }

    public void bindViews() {
        passwordInput = findViewById(R.id.password);
        repasswordInput = findViewById(R.id.repassword);
        emailInput = findViewById(R.id.email);
        questionLayout = findViewById(R.id.question_layout);
        // The spinner is created in code and added to questionLayout. The save handler treats
        // position 0 as no question chosen and the last position as a custom question.
        questionSpinner = new Spinner(this);
        questionSpinner.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.questions));
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        questionSpinner.setAdapter(adapter);
        questionLayout.addView(questionSpinner);
        customQuestionInput = findViewById(R.id.my_question);
        answerInput = findViewById(R.id.answer);
        saveButton = findViewById(R.id.bt_save);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button closes without setResult.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void setListeners() {
        setToolbarTitle(getString(R.string.password));

        questionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Only the last item shows the custom question field. For example, with five
                // items, position 4 shows it and positions 0 to 3 hide it.
                int count = questionSpinner.getCount();
                if (position == count - 1) {
                    customQuestionInput.setVisibility(View.VISIBLE);
                } else {
                    customQuestionInput.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String password = ("" + passwordInput.getText()).trim();
                String repassword = ("" + repasswordInput.getText()).trim();
                String email = emailInput.getText().toString().trim().replace("", "@");
                // Each failed check shows its toast and returns before anything is stored.
                if (password.equals("")) {
                    ToastUtils.show(new WeakReference<>(SetPwdActivity.this),
                            getString(R.string.password_null), "");
                    return;
                }
                if (!repassword.equals(password)) {
                    ToastUtils.show(new WeakReference<>(SetPwdActivity.this),
                            getString(R.string.repassword_wrong), "");
                    return;
                }
                // 验证邮箱格式是否正确
                Pattern pattern = Pattern.compile("");
                Matcher matcher = pattern.matcher(email);
                if (!matcher.find()) {
                    ToastUtils.show(new WeakReference<>(SetPwdActivity.this),
                            getString(R.string.wrong_email_tip), "");
                    return;
                }
                String question = null;
                String answer = null;
                int position = questionSpinner.getSelectedItemPosition();
                // Position 0 is rejected as no question selected.
                if (position == 0) {
                    ToastUtils.show(new WeakReference<>(SetPwdActivity.this),
                            getString(R.string.question_null), "");
                    return;
                }
                // For the last item, the question text comes from the custom field, and both it
                // and the answer must be non-empty.
                if (position == questionSpinner.getCount() - 1) {
                    question = ("" + customQuestionInput.getText()).trim();
                    if (question.equals("")) {
                        ToastUtils.show(new WeakReference<>(SetPwdActivity.this),
                                getString(R.string.question_null), "");
                        return;
                    }
                    answer = ("" + answerInput.getText()).trim();
                    if (answer.equals("")) {
                        ToastUtils.show(new WeakReference<>(SetPwdActivity.this),
                                getString(R.string.answer_null), "");
                        return;
                    }
                } else {
                    // For any other item, the question is the text of the selected spinner entry.
                    question = "" + questionSpinner.getSelectedItem();
                    if (question.equals("")) {
                        ToastUtils.show(new WeakReference<>(SetPwdActivity.this),
                                getString(R.string.question_null), "");
                        return;
                    }
                    answer = ("" + answerInput.getText()).trim();
                    if (answer.equals("")) {
                        ToastUtils.show(new WeakReference<>(SetPwdActivity.this),
                                getString(R.string.answer_null), "");
                        return;
                    }
                }
                // 保存密码及邮箱
                ContentValues values = new ContentValues();
                values.put("password", password);
                values.put("email", email);
                values.put("question", question);
                values.put("answer", answer);
                JsonObject jsons = new JsonObject();
                String secret = "";
                // Flag 0 in the temp1 JSON goes with lock type 0 set below. SetPinActivity writes
                // 1 in both places.
                jsons.addProperty(secret, 0);
                values.put("temp1", jsons.toString());
                boolean save = AppSettings.PasswordStore.save(SetPwdActivity.this, values,
                        AppSettings.getPrefsKey(SetPwdActivity.this));
                if (save) {
                    AppSettings.setSecret(SetPwdActivity.this, secret);
                    AppSettings.setLockType(SetPwdActivity.this, 0);
                    ToastUtils.show(new WeakReference<>(SetPwdActivity.this),
                            getString(R.string.add_password_success), "");
                    // The recovery email is only attempted after a successful save. The page stays
                    // open until the mail app returns through onActivityResult.
                    sendRecoveryEmail(email, password);
                } else {
                    // On a failed save only a toast is shown, and the form stays filled so Save
                    // can be pressed again.
                    ToastUtils.show(new WeakReference<>(SetPwdActivity.this),
                            getString(R.string.add_password_fail), "");
                }
            }

        });

    }

    public void loadUser() {
        // Uses the same prepare-and-reload retry as SetPinActivity. If the record is still null,
        // the form is left empty.
        UserCompat user = AppSettings.PasswordStore.load(this, AppSettings.getPrefsKey(this));
        if (user == null) {
            // 初始化失败时重试一次
            if (!AppSettings.DateUtils.prepare(this, AppSettings.PasswordStore)) {
                AppSettings.DateUtils.prepare(this, AppSettings.PasswordStore);
            }
            user = AppSettings.PasswordStore.load(this, AppSettings.getPrefsKey(this));
        }
        if (user == null) {
            return;
        }
        if (user.getEmail() != null && !user.getEmail().equals("")) {
            emailInput.setText(user.getEmail());
        }
        if (user.getPassword() != null && !user.getPassword().equals("")) {
            // Only a record with pwdType 0 prefills the password, repeat, question and answer
            // fields. Other records prefill just the email.
            if (user.getPwdType() == 0) {
                passwordInput.setText(user.getPassword());
                repasswordInput.setText(user.getPassword());
                int count = questionSpinner.getCount();
                boolean ex = false;
                // Searches positions 1 to count-2, skipping the placeholder at 0 and the custom
                // entry at the end. With five items, that checks positions 1, 2 and 3.
                for (int i = 1; i < count - 1; i++) {
                    String question = "" + questionSpinner.getItemAtPosition(i);
                    if (question.equals(user.getQuestion())) {
                        questionSpinner.setSelection(i);
                        ex = true;
                        break;
                    }
                }
                // A stored question that matches no preset item is shown in the custom field, with
                // the last spinner item selected.
                if (!ex) {
                    customQuestionInput.setVisibility(View.VISIBLE);
                    customQuestionInput.setText("" + user.getQuestion());
                    questionSpinner.setSelection(count - 1);
                }
                answerInput.setText("" + user.getAnswer());
            }
        }
    }

    /**
     * 发送备份密码邮件
     */
    private void sendRecoveryEmail(String email, String password) {
        try {
            // A plain-text send intent addressed to the email, whose body is formatted with the
            // password. When Gmail is installed, the package is set so that Gmail handles it
            // directly.
            Intent gmailIntent = new Intent(Intent.ACTION_SEND);
            gmailIntent.setType("text/plain");
            gmailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
            gmailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.backup_password_title));
            gmailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.backup_password_tip, password));
            if (AppUtils.isGmailInstalled(this)) {
                gmailIntent.setPackage("com.google.android.gm");
            }
            startActivityForResult(gmailIntent, 1);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            try {
                // If the first start fails with ActivityNotFoundException, the same intent is sent
                // again without a package so that any matching app can handle it.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.backup_password_title));
                emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.backup_password_tip, password));
                startActivityForResult(emailIntent, 1);
            } catch (ActivityNotFoundException e1) {
                e1.printStackTrace();
                // With no app able to send, the error is reported and the page still closes with
                // RESULT_OK, since the password was already saved.
                AnalyticsHelper.getInstance().reportError(this, "SetPwdActivity", 0, e1, "");
                finishWithResult();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the page without a result, even after a successful save.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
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
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the email intent started by sendRecoveryEmail. Its result code is
        // ignored, and the page closes with RESULT_OK.
        switch (requestCode) {
            case 1:
                finishWithResult();
                break;
        }
    }
}
