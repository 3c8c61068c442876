/*
 * Shows the intercourse entry of one day as a card list and gathers its supporting data in the
 * background. loadCell reads the Cell, picks a forum base URL from the locale and builds a
 * CellDisplay from the note, which IntercourseAdapter renders using the fixed row type list.
 * Worker threads load cycle, temperature and history figures plus a forum post with its two
 * images. They report through messageHandler, which copies results into the shared CellDisplay and
 * refreshes rows on the main thread. The destroyed flag, set in onDestroy, makes loaders and the
 * handler skip work; home and back save the note and return its date and id.
 */
package com.jalravia.period.subnote;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.net.ConnectionUtil;
import com.dralavia.periodcalendar.model_compat.BBSItem;
import com.jalravia.period.BaseSettingActivity;
import com.jalravia.period.adapter.IntercourseAdapter;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.analytics.ImageUtil;
import com.jalravia.period.database.AppSettings;
import com.dralavia.periodcalendar.model_compat.ReminderConfig;
import com.jalravia.period.model.Cell;
import com.jalravia.period.model_compat.CellDisplay;
import com.jalravia.period.model_compat.NoteCompat;

import java.util.ArrayList;

import org.json.JSONObject;

public class NoteIntercourseActivity extends BaseSettingActivity {

  private RecyclerView         recyclerView;
  private Cell                 cell;
  private ArrayList<Integer>   itemTypes;
  private CellDisplay          data;
  private IntercourseAdapter   adapter;

  /**
   * Values of msg.what sent by the loader threads; each one selects a case in messageHandler.
   */
  private final int            MSG_HISTORY_LOADED     = 1;
  private final int            MSG_CYCLE_LOADED       = 3;
  private final int            MSG_TEMPERATURE_LOADED = 4;
  private final int            MSG_BBS_LOADED         = 5;
  private final int            MSG_IMAGE_LOADED       = 6;

  /**
   * Set by initBaseUrl; fetchBbsItem appends a path to it.
   */
  private String               baseUrl                = "";
  /**
   * Written in onDestroy and read by worker threads and the handler to stop updating a closed
   * screen.
   */
  private boolean              destroyed              = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.npc_activity_entry_intercourse);

    initRecyclerView();
    loadCell();
    initTitle();
  }

  public void initRecyclerView() {
    recyclerView = findViewById(R.id.recycle_view_layout);
    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
    ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setItemAnimator(null);
  }

  public void loadCell() {
    cell = (Cell) getIntent().getSerializableExtra("cell");
    // initBaseUrl must precede initAdapter, which may fetch the forum post from baseUrl.
    initBaseUrl();
    initAdapter();
  }

  public void initTitle() {
    setToolbarTitle(getString(R.string.notelist_intercourse));
  }

  /**
   * Row types in adapter order. The handler finds the row of a card it refreshes by the card's type.
   */
  public void initItemTypes() {
    // Rows 6, 7 and 8 are the ones the handler refreshes individually. Because they are looked up
    // by value, reordering the list keeps the lookup working.
    itemTypes = new ArrayList<>();
    itemTypes.add(0);
    itemTypes.add(1);
    itemTypes.add(3);
    itemTypes.add(4);
    itemTypes.add(6);
    itemTypes.add(7);
    itemTypes.add(8);
    itemTypes.add(9);
  }

  private void initAdapter() {
    data = new CellDisplay();
    NoteCompat note = cell.getNote();
    // The flag is on only for a reminded note whose remark starts with '#'; saveNote adds or
    // strips that prefix to store the flag.
    if (note.isReminded()) {
      if (note.getRemark() != null && note.getRemark().startsWith("#")) {
        data.flagged = true;
      }
    }
    data.dayNumber = note.getOrgasmCount();
    data.symptomCount = note.getSexTimes();

    // A cached forum response that parses is used as is, with no request. Otherwise the post is
    // fetched in the background and arrives through MSG_BBS_LOADED.
    String content = AppSettings.getBbsCache(this);
    BBSItem postItem = parseBbsItem(content);
    if (postItem == null) {
      fetchBbsItem("/api.php?m=ap");
    } else {
      data.bbsPost = postItem;
    }
    initItemTypes();
    adapter = new IntercourseAdapter(this, itemTypes, data, 1);
    recyclerView.setAdapter(adapter);

    // Starts the background loads only after the adapter exists, because their messages call it.
    loadAllData();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home: {
        saveAndFinish();
        return true;
      }
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  private void loadAllData() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        loadCycleData();
        loadTemperatureData();
        loadHistoryData();
        // hasPhoto is set only after the three loads have been attempted, and saveNote and
        // refreshData do nothing until then. The following loadBitmaps call covers a post taken
        // from the cache. For a fetched post, bbsPost may still be null here, so the handler
        // starts the image load later.
        data.hasPhoto = true;
        loadBitmaps();
      }
    }).start();

  }

  public void refreshData() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        // Saves first, then reloads the cycle and temperature figures, which the handler pushes to
        // the adapter; skipped until loadAllData has set hasPhoto.
        if (data.hasPhoto) {
          saveNote();
          loadCycleData();
          loadTemperatureData();
        }
      }
    }).start();

  }

  private void loadCycleData() {
    try {
      Message msg = Message.obtain();
      msg.what = MSG_CYCLE_LOADED;
      if (destroyed) {
        return;
      }
      // The local list shadows the field; this.data is the CellDisplay. With two values, the first
      // becomes arg1. arg2 is the second value when dayNumber is non-zero; otherwise it is the
      // second minus one if that exceeds the first, else 0. Example: [5, 9] gives 5 and 8 when
      // dayNumber is 0, and 5 and 9 when it is 2; [5, 3] with dayNumber 0 gives 5 and 0.
      ArrayList<Integer> data = AppSettings.passwordStore.getCycleData(this);
      if (data.size() == 2) {
        msg.arg1 = data.get(0);
        if (this.data.dayNumber == 0) {
          if (data.get(1) > data.get(0)) {
            msg.arg2 = data.get(1) - 1;
          }
          if (msg.arg2 < 0) {
            msg.arg2 = 0;
          }
        } else {
          msg.arg2 = data.get(1);
        }
      } else {
        // Any other list size reports 0 for both.
        msg.arg1 = 0;
        msg.arg2 = 0;
      }
      messageHandler.sendMessage(msg);
    } catch (Exception e) {
      AnalyticsHelper.getInstance().reportError(this, "NoteIntercourseActivity", 0, e, "");
      e.printStackTrace();
    }
  }

  private void loadTemperatureData() {
    try {

      Message msg = Message.obtain();
      msg.what = MSG_TEMPERATURE_LOADED;
      if (destroyed) {
        return;
      }
      ArrayList<Integer> data = AppSettings.passwordStore.getTemperatureData(this);
      if (data.size() == 2) {
        msg.arg1 = data.get(0);
        msg.arg2 = data.get(1);
      } else {
        // -1 marks missing temperature data; the handler stores both values in pillCount and
        // noteCount and redraws the type 8 row.
        msg.arg1 = -1;
        msg.arg2 = -1;
      }
      messageHandler.sendMessage(msg);
    } catch (Exception e) {
      AnalyticsHelper.getInstance().reportError(this, "NoteIntercourseActivity", 1, e, "");
      e.printStackTrace();
    }
  }

  private void loadHistoryData() {
    try {
      long currentDate = System.currentTimeMillis();
      if (destroyed) {
        return;
      }
      // The list is copied in reverse order into data.events before MSG_HISTORY_LOADED asks the
      // handler to redraw the type 6 row.
      ArrayList<ReminderConfig> cellList = AppSettings.dateUtils.getCalendarDays(this, currentDate, 6);
      data.events = new ArrayList<ReminderConfig>();
      for (int i = cellList.size() - 1; i >= 0; i--) {
        data.events.add(cellList.get(i));
      }
      messageHandler.sendEmptyMessage(MSG_HISTORY_LOADED);
    } catch (Exception e) {
      AnalyticsHelper.getInstance().reportError(this, "NoteIntercourseActivity", 2, e, "");
      e.printStackTrace();
    }
  }

  private void saveNote() {
    if (!data.hasPhoto) {
      return;
    }
    // Moves type 2 to the front of the recent note types: "5,2,3," becomes "5,3," after the
    // replace and is saved as "2,5,3,".
    AppSettings.saveRecentNoteTypes(this, "2," + AppSettings.getRecentNoteTypes(this).replace("2,", ""));
    NoteCompat note = cell.getNote();
    // Saving always marks the note as reminded, which initAdapter requires before it reads the '#'
    // flag.
    note.setReminded(true);
    String oldMemos = note.getRemark();
    if (oldMemos == null) {
      oldMemos = "";
    }
    if (data.flagged) {
      if (!oldMemos.startsWith("#")) {
        note.setRemark("#" + oldMemos);
      }
    } else {
      if (oldMemos.startsWith("#")) {
        // Unflagging strips the leading '#': "#abc" becomes "abc" and a lone "#" becomes "".
        oldMemos = oldMemos.length() > 1 ? oldMemos.substring(1, oldMemos.length()) : "";
        note.setRemark(oldMemos);
      }
    }
    note.setOrgasmCount(data.dayNumber);
    note.setSexTimes(data.symptomCount);

    AppSettings.dateUtils.updateNote(this, AppSettings.passwordStore, note);
  }

  private void saveAndFinish() {
    saveNote();
    Intent i = new Intent();
    i.putExtra("date", cell.getNote().getDate());
    i.putExtra("_id", cell.getNote().getId());
    setResult(RESULT_OK, i);
    finish();
  }

  /**
   * Created on the main thread, so handleMessage runs there and makes the adapter calls on behalf
   * of the workers.
   */
  private Handler messageHandler = new Handler() {
                                   @Override
                                   public void handleMessage(Message msg) {
                                     switch (msg.what) {
                                       case MSG_HISTORY_LOADED: {
                                         if (!destroyed) {
                                           adapter.notifyItemChanged(itemTypes.indexOf(6));
                                         }
                                         break;
                                       }
                                       case MSG_CYCLE_LOADED: {
                                         if (!destroyed) {
                                           data.column = msg.arg1;
                                           data.row = msg.arg2;
                                           // Cycle values trigger a full refresh instead of a
                                           // single row.
                                           adapter.notifyDataSetChanged();
                                         }
                                         break;
                                       }
                                       case MSG_TEMPERATURE_LOADED: {
                                         if (!destroyed) {
                                           data.pillCount = msg.arg1;
                                           data.noteCount = msg.arg2;
                                           adapter.notifyItemChanged(itemTypes.indexOf(8));
                                         }
                                         break;
                                       }
                                       case MSG_BBS_LOADED: {
                                         if (!destroyed) {
                                           BBSItem postItem = (BBSItem) msg.obj;
                                           // A post is accepted only with a non-null id other than
                                           // the text "null". It then refreshes the type 7 row and
                                           // loads its images on a new thread, since loadBitmaps
                                           // does network work.
                                           if (postItem != null
                                               && postItem.getId() != null
                                               && !postItem.getId().equals("null")) {
                                             data.bbsPost = postItem;
                                             adapter.notifyItemChanged(itemTypes.indexOf(7));
                                             new Thread(new Runnable() {
                                               @Override
                                               public void run() {
                                                 loadBitmaps();
                                               }
                                             }).start();
                                           }
                                         }
                                         break;
                                       }
                                       case MSG_IMAGE_LOADED: {
                                         if (!destroyed) {
                                           adapter.notifyItemChanged(itemTypes.indexOf(7));
                                         }
                                         break;
                                       }
                                     }
                                   }
                                 };

  private void fetchBbsItem(String path) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        String content = ConnectionUtil.fetchText( NoteIntercourseActivity.this, baseUrl + path);
        // The raw response is cached before parsing, so initAdapter can use it on the next visit
        // without a request.
        AppSettings.saveBbsCache(NoteIntercourseActivity.this, content);
        BBSItem postItem = parseBbsItem(content);
        Message msg = Message.obtain();
        msg.what = MSG_BBS_LOADED;
        msg.obj = postItem;
        messageHandler.sendMessage(msg);
      }
    }).start();
  }

  private void loadBitmaps() {
    try {
      if (data.bbsPost != null) {
        // The content and url fields of the post serve as the image addresses. Each fetched bitmap
        // is copied and the original recycled, and MSG_IMAGE_LOADED redraws the type 7 row once
        // both have been tried.
        Bitmap orgBitmap1 = ConnectionUtil.fetchBitmap(data.bbsPost.getContent());
        if (orgBitmap1 != null && !orgBitmap1.isRecycled()) {
          data.iconBitmap = ImageUtil.createCopy(orgBitmap1);
          orgBitmap1.recycle();
        }
        Bitmap orgBitmap2 = ConnectionUtil.fetchBitmap(data.bbsPost.getUrl());
        if (orgBitmap2 != null && !orgBitmap2.isRecycled()) {
          data.thumbnail = ImageUtil.createCopy(orgBitmap2);
          orgBitmap2.recycle();
        }
        messageHandler.sendEmptyMessage(MSG_IMAGE_LOADED);
      }
    } catch (Exception e) {
      AnalyticsHelper.getInstance().reportError(this, "NoteIntercourseActivity", 3, e, "");
      e.printStackTrace();
    }
  }

  private BBSItem parseBbsItem(String postContent) {
    // Null or empty input returns null. Malformed JSON, or a missing or non-object "hot" or "news"
    // entry, ends in the catch block and also returns null after the error is reported.
    if (postContent != null && !postContent.equals("")) {
      try {
        BBSItem postItem = new BBSItem();
        JSONObject json = new JSONObject(postContent);
        JSONObject hotItem = (JSONObject) json.opt("hot");
        JSONObject topItem = (JSONObject) json.opt("news");
        // Top-level fields fill the id and title, the "hot" object fills the next block and the
        // "news" object the rest; missing keys fall back to "" or "0".
        postItem.setId(json.optString("forum_name", ""));
        postItem.setTitle(json.optString("forum_url", ""));
        postItem.setContent(hotItem.optString("user_avatar", ""));
        postItem.setAuthor(hotItem.optString("username", ""));
        postItem.setAuthorAvatar(hotItem.optString("topic_title", ""));
        postItem.setCreateTime(hotItem.optString("post_text", ""));
        postItem.setReplyCount(hotItem.optString("topic_views", "0"));
        postItem.setViewCount(hotItem.optString("topic_replies", "0"));
        postItem.setImageUrl(hotItem.optString("url", ""));
        postItem.setUrl(topItem.optString("user_avatar", ""));
        postItem.setCategory(topItem.optString("username", ""));
        postItem.setTag(topItem.optString("topic_title", ""));
        postItem.setSummary(topItem.optString("post_text", ""));
        postItem.setLikeCount(topItem.optString("topic_views", "0"));
        postItem.setFavoriteCount(topItem.optString("topic_replies", "0"));
        postItem.setLastReply(topItem.optString("url", ""));
        return postItem;
      } catch (Exception e) {
        AnalyticsHelper.getInstance().reportError(this, "NoteIntercourseActivity", 4, e, "");
        e.printStackTrace();
      }
    }
    return null;
  }

  private void initBaseUrl() {
    // Language is tested before country, so only a locale whose language matched none of ja, ru,
    // de, fr and it reaches the cn and tw tests. For example, zh_CN takes the cn branch, while a
    // zh locale with another country, or any unlisted language, gets the English default.
    if (locale.getLanguage().toLowerCase().equals("ja")) {
      baseUrl = "https://forum.example/jp";
    } else if (locale.getLanguage().toLowerCase().equals("ru")) {
      baseUrl = "https://ru.forum.example";
    } else if (locale.getLanguage().toLowerCase().equals("de")) {
      baseUrl = "https://de.forum.example";
    } else if (locale.getLanguage().toLowerCase().equals("fr")) {
      baseUrl = "https://fr.forum.example";
    } else if (locale.getLanguage().toLowerCase().equals("it")) {
      baseUrl = "https://it.forum.example";
    } else if (locale.getCountry().toLowerCase().equals("cn")) {
      baseUrl = "https://forum.example/zh-CN";
    } else if (locale.getCountry().toLowerCase().equals("tw")) {
      baseUrl = "https://forum.example/zh-TW";
    } else if (locale.getLanguage().toLowerCase().equals("es")) {
      baseUrl = "https://forum.example/es";
    } else if (locale.getLanguage().toLowerCase().equals("ko")) {
      baseUrl = "https://forum.example/kr";
    } else if (locale.getLanguage().toLowerCase().equals("pt")) {
      baseUrl = "https://forum.example/pt";
    } else {
      baseUrl = "https://forum.example/en";
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK: {
        saveAndFinish();
        return true;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onDestroy() {
    // Set before super.onDestroy so that workers still running stop posting updates once they
    // check it.
    destroyed = true;
    super.onDestroy();
  }

  @Override
  public void setPageName() {
    pageName = "做爱信息页面";
  }

}
