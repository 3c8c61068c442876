/*
 * Collects translation corrections as pairs of current and suggested text, shows each saved pair
 * as a row that can be deleted after a confirmation dialog, and mails all saved pairs through a
 * plain-text send intent. saveCorrection clears both fields and appends the formatted pair to
 * historyItems and to the historyList view, so the list and the rows stay in step. sendEmail reads
 * only historyItems, so a pair deleted from the screen is also left out of the message. initData
 * must run before any click, because both buttons read historyItems.
 */
package com.jalravia.period.setting;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.support.v7.app.AlertDialog;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.BaseSettingActivity;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.analytics.AppUtils;
import com.jalravia.period.analytics.ToastUtils;
import com.jalravia.period.dialog.AppAlertDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HelpCorrectActivity extends BaseSettingActivity {
	private EditText oldText;
	private EditText newText;
	private LinearLayout historyList;
	private Button continueButton;
	private Button sendButton;
	/**
	 * Formatted pairs in the order saved; each entry is the text of one row in historyList.
	 */
	private ArrayList<String> historyItems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up its views.
		setContentView(R.layout.npc_setting_help_correct);
		initViews();
		initData();
		initListeners();
	}

	public void initViews() {
		oldText = findViewById(R.id.old_string);
		newText = findViewById(R.id.new_string);
		historyList = findViewById(R.id.history_list);
		continueButton = findViewById(R.id.continue_report);
		sendButton = findViewById(R.id.send);
	}

	public void initListeners() {
		String title = getString(R.string.help_us_correction);
		setTitle(title);
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields are trimmed, so input of only spaces counts as empty and shows the
				// matching tip.
				String present = oldText.getText().toString().trim();
				String suggest = newText.getText().toString().trim();
				if (present.equals("")) {
					ToastUtils.show(new WeakReference<>(HelpCorrectActivity.this),
							getString(R.string.input_present_tip), "翻译纠错页/未输入当前文字");
				} else if (suggest.equals("")) {
					ToastUtils.show(new WeakReference<>(HelpCorrectActivity.this),
							getString(R.string.input_suggest_tip), "翻译纠错页/未输入建议文字");
				} else {
					saveCorrection(present, suggest);
				}
			}
		});
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String present = oldText.getText().toString().trim();
				String suggest = newText.getText().toString().trim();
				// With no saved pairs, both fields are required before anything is sent. Once
				// pairs exist, a complete pair in the fields is saved first. A half-filled pair is
				// neither saved nor cleared, and the mail goes out with the history alone.
				if (historyItems.size() == 0) {
					// 没有编辑历史
					if (present.equals("")) {
						ToastUtils.show(new WeakReference<>(HelpCorrectActivity.this),
								getString(R.string.input_present_tip), "翻译纠错页/未输入当前文字");
					} else if (suggest.equals("")) {
						ToastUtils.show(new WeakReference<>(HelpCorrectActivity.this),
								getString(R.string.input_suggest_tip), "翻译纠错页/未输入建议文字");
					} else {
						saveCorrection(present, suggest);
						sendEmail();
					}
				} else {
					// 有编辑历史
					if (!present.equals("") && !suggest.equals("")) {
						saveCorrection(present, suggest);
					}
					sendEmail();
				}
			}
		});
	}

	public void initData() {
		historyItems = new ArrayList<>();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void setPageName() {
		pageName = "帮助翻译页面";
	}

	private void addHistoryItem(String item) {
		// Made visible on every add; the delete handler hides it again when the last row is
		// removed.
		historyList.setVisibility(View.VISIBLE);
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View itemView = layoutInflater.inflate(R.layout.npc_help_us_correct_item, null);
		TextView historyText = itemView.findViewById(R.id.input_history);
		ImageView deleteImage = itemView.findViewById(R.id.delete);
		deleteImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppAlertDialog.AppAlertDialogBuilder builder =
						new AppAlertDialog.AppAlertDialogBuilder(HelpCorrectActivity.this);
				builder.setTitle(getString(R.string.tip));
				builder.setMessage(getString(R.string.delete_tip));
				builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						historyList.removeView(itemView);
						// Removes the first entry equal to item. With duplicate pairs this may be
						// a different list position than the row removed, but both copies hold the
						// same text, so the mailed content still matches the rows.
						historyItems.remove(item);
						if (historyList.getChildCount() == 0) {
							historyList.setVisibility(View.GONE);
						}
					}
				});
				builder.setNegativeButton(getString(R.string.cancel), null);
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		});
		historyText.setText(item);
		historyList.addView(itemView);
	}

	private void saveCorrection(String present, String suggest) {
		oldText.setText("");
		newText.setText("");
		StringBuffer buffer = new StringBuffer();
		// For present "Cycle" and suggest "Period", the entry reads Cycle(label), a line break,
		// then Period(label), with the labels taken from the present and suggest strings.
		buffer.append(present).append("(").append(getString(R.string.present)).append(")");
		buffer.append("\n");
		buffer.append(suggest).append("(").append(getString(R.string.suggest)).append(")");
		historyItems.add(buffer.toString());
		addHistoryItem(buffer.toString());
	}

	private void sendEmail() {
		StringBuffer buffer = new StringBuffer();
		// The body opens with a template filled with the display name of the current locale's
		// language. Each saved pair follows, separated by blank lines.
		buffer.append(getString(R.string.set_help_us_correct_content, locale.getDisplayLanguage()));
		for (int i = 0; i < historyItems.size(); i++) {
			if (!historyItems.get(i).equals("")) {
				buffer.append("\n\n").append(historyItems.get(i));
			}
		}
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			String[] tos = {"feedback@support.example"};
			intent.putExtra(Intent.EXTRA_EMAIL, tos);
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.set_help_us_correct_title, locale.getDisplayLanguage()));
			intent.putExtra(Intent.EXTRA_TEXT, buffer.toString());
			// When the check passes, the intent is pinned to that mail package; otherwise the
			// system picks a handler.
			if (AppUtils.isGmailInstalled(this)) {
				intent.setPackage("com.google.android.gm");
			}
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			AnalyticsHelper.getInstance().reportError(this, "HelpCorrectActivity", 0, e, "");
			e.printStackTrace();
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			String[] tos = {"feedback@support.example"};
			intent.putExtra(Intent.EXTRA_EMAIL, tos);
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.set_help_us_correct_title, locale.getDisplayLanguage()));
			intent.putExtra(Intent.EXTRA_TEXT, buffer.toString());
			startActivity(intent);
		}
	}
}
