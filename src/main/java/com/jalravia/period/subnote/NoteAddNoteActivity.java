/*
 * Edits the free-text note of a calendar day. The Cell passed in the "cell" extra supplies the
 * current text, and the editor opens with the keyboard shown. The done button, the toolbar home
 * button and the back key all write the text into the note, persist it through
 * AppSettings.dateUtils and finish with RESULT_OK plus the note's date, text and id.
 */
package com.jalravia.period.subnote;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.BaseSettingActivity;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.model.Cell;

public class NoteAddNoteActivity extends BaseSettingActivity {
  private Cell      cell;
  private String    noteText;
  private EditText  noteInput;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.npc_activity_entry_note);

    DisplayMetrics dm = getResources().getDisplayMetrics();
    // Screens 320 pixels wide or less keep the banner hidden.
    if (dm.widthPixels <= 320) {
      bannerHidden = true;
    }

    initView();
    // loadCell runs before initEditor because initEditor puts noteText into the field.
    loadCell();
    initEditor();
  }

  public void initView() {
    noteInput = (EditText) findViewById(R.id.note);
  }

  public void initEditor() {
    setToolbarTitle(getString(R.string.add_note_title));

    noteInput.setText(noteText);
    // Focus comes first so the forced soft keyboard attaches to the note field.
    noteInput.requestFocus();
    InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    m.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
  }

  public void loadCell() {
    cell = (Cell) getIntent().getSerializableExtra("cell");
    noteText = String.valueOf(cell.getNote().getTitle());
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.npc_done, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_done: {
        saveNote();
        return true;
      }
      case android.R.id.home: {
        saveNote();
        return true;
      }
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  private void saveNote() {
    // Hides the keyboard opened in initEditor before the activity closes.
    InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

    m.hideSoftInputFromWindow(noteInput.getWindowToken(), 0);

    // Appending "" turns the Editable into a String; the note object taken from the intent is
    // changed in place and then written back.
    cell.getNote().setTitle(noteInput.getText() + "");
    AppSettings.dateUtils.updateNote(this, AppSettings.passwordStore, cell.getNote());

    Intent i = new Intent();
    i.putExtra("date", cell.getNote().getDate());
    i.putExtra("note", noteInput.getText() + "");
    i.putExtra("_id", cell.getNote().getId());
    setResult(RESULT_OK, i);
    finish();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
      // Back saves as well, so every way out of the screen stores the text and returns RESULT_OK.
      case KeyEvent.KEYCODE_BACK: {
        saveNote();
        return true;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void setPageName() {
    pageName = "添加note页面";
  }

}
