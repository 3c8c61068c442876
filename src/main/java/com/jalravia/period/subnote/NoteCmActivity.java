/*
 * Edits cervix and cervical mucus data for one day. The Cell from the "cell" extra has its
 * category string parsed into a code-to-value map. A RecyclerView then shows a mucus row, unless
 * all five kinds are hidden, and a second row, both built by CervicalMucusAdapter over the same
 * Cell. On home or back, saveCervicalData folds the note's five cervical fluid values into the map
 * under codes 51 to 55, rewrites the category string, persists the note and returns the changed
 * fields to the caller.
 */
package com.jalravia.period.subnote;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.BaseSettingActivity;
import com.jalravia.period.adapter.CervicalMucusAdapter;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.model.Cell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class NoteCmActivity extends BaseSettingActivity {
  private Cell             cell;
  private RecyclerView     recyclerView;
  private HashMap<Integer, Integer> symptomMap;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.npc_activity_entry_cm);

    initRecyclerView();
    // loadCell builds the adapter, so the RecyclerView must be set up first.
    loadCell();
    initTitle();
  }

  public void initRecyclerView() {
    recyclerView = findViewById(R.id.cm_recycle_view);
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setItemAnimator(null);
  }

  public void loadCell() {
    cell = (Cell) getIntent().getSerializableExtra("cell");
    buildAdapter();
  }

  public void initTitle() {
    setToolbarTitle(getString(R.string.cervix) + " & " + getString(R.string.cervical_mucus));
  }

  @SuppressWarnings("unchecked")
  private void buildAdapter() {
    // Category holds entries like "51:2#7:1#". Tokens are split on '#', with the key taken from
    // before the last ':' and the value from after it, giving {51=2, 7=1}. A null or empty
    // category gives an empty map. Each token needs a colon and integer halves, or parsing throws.
    symptomMap = new HashMap<Integer, Integer>();
    String symptomStr = cell.getNote().getCategory();
    if (symptomStr == null)
      symptomStr = "";
    StringTokenizer tokenizer = new StringTokenizer(symptomStr, "#");
    while (tokenizer.hasMoreElements()) {
      String item = tokenizer.nextElement() + "";
      symptomMap.put(Integer.valueOf(item.substring(0, item.lastIndexOf(":"))),
          Integer.valueOf(item.substring(item.lastIndexOf(":") + 1)));
    }
    // 是否显示cervical fluid细节
    boolean isShowDry = true;
    boolean isShowSticky = true;
    boolean isShowCreamy = true;
    boolean isShowWatery = true;
    boolean isShowEgg = true;
    // Hidden ids are matched with commas on both sides, so entries such as 151 or 510 in the list
    // do not match 51. Codes 51 to 55 are the same ones saveCervicalData writes.
    String s = AppSettings.getHiddenSymptomIds(this);
    if (s.contains(",51,")) {
      isShowDry = false;
    }
    if (s.contains(",52,")) {
      isShowSticky = false;
    }
    if (s.contains(",53,")) {
      isShowCreamy = false;
    }
    if (s.contains(",54,")) {
      isShowWatery = false;
    }
    if (s.contains(",55,")) {
      isShowEgg = false;
    }
    ArrayList<HashMap<String, Integer>> itemList = new ArrayList<HashMap<String, Integer>>();
    // The type 1 row is added only when at least one of the five kinds is visible. Its flags are
    // stored as 1 or 0 because the map holds Integers.
    if (isShowDry || isShowSticky || isShowCreamy || isShowWatery || isShowEgg) {
      HashMap<String, Integer> item = new HashMap<String, Integer>();
      item.put("type", 1);
      item.put("showDry", isShowDry ? 1 : 0);
      item.put("showSticky", isShowSticky ? 1 : 0);
      item.put("showCreamy", isShowCreamy ? 1 : 0);
      item.put("showWatery", isShowWatery ? 1 : 0);
      item.put("showEgg", isShowEgg ? 1 : 0);
      itemList.add(item);
    }
    
    // The type 2 row is always present.
    HashMap<String, Integer> item = new HashMap<>();
    item.put("type", 2);
    itemList.add(item);
    
    CervicalMucusAdapter adapter = new CervicalMucusAdapter(this, itemList, cell);
    recyclerView.setAdapter(adapter);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home: {
        saveCervicalData();
        return true;
      }
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  private void saveCervicalData() {
    // A value of 0 removes the code from the map and any other value replaces it. Cleared choices
    // therefore disappear from the category, while unrelated codes parsed in buildAdapter are
    // kept.
    if (cell.getNote().getCervicalFluid1() == 0) {
      symptomMap.remove(51);
    } else {
      symptomMap.put(51, cell.getNote().getCervicalFluid1());
    }
    if (cell.getNote().getCervicalFluid2() == 0) {
      symptomMap.remove(52);
    } else {
      symptomMap.put(52, cell.getNote().getCervicalFluid2());
    }
    if (cell.getNote().getCervicalFluid3() == 0) {
      symptomMap.remove(53);
    } else {
      symptomMap.put(53, cell.getNote().getCervicalFluid3());
    }
    if (cell.getNote().getCervicalFluid4() == 0) {
      symptomMap.remove(54);
    } else {
      symptomMap.put(54, cell.getNote().getCervicalFluid4());
    }
    if (cell.getNote().getCervicalFluid5() == 0) {
      symptomMap.remove(55);
    } else {
      symptomMap.put(55, cell.getNote().getCervicalFluid5());
    }

    String symptoms = "";
    // The string is rebuilt in HashMap iteration order, not the original token order, with a
    // trailing '#' after each entry; an empty map yields "".
    for (int key : symptomMap.keySet()) {
      symptoms += (key + ":" + symptomMap.get(key) + "#");
    }
    cell.getNote().setCategory(symptoms);

    AppSettings.dateUtils.updateNote(this, AppSettings.passwordStore, cell.getNote());

    Intent i = new Intent();
    i.putExtra("date", cell.getNote().getDate());
    i.putExtra("cervicalFluid", cell.getNote().getCervicalFluid());
    i.putExtra("cervicalPosition", cell.getNote().getCervicalPosition());
    i.putExtra("cervicalTexture", cell.getNote().getCervicalTexture());
    i.putExtra("cervix", cell.getNote().getCervix());
    i.putExtra("lastCMInput", cell.getNote().getLastCMInput());
    i.putExtra("lastCMSympInput", cell.getNote().getLastCMSympInput());
    i.putExtra("symptom", cell.getNote().getCategory());
    i.putExtra("_id", cell.getNote().getId());
    setResult(RESULT_OK, i);
    finish();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK: {
        saveCervicalData();
        return true;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void setPageName() {
    pageName = "添加cm页面";
  }

}
