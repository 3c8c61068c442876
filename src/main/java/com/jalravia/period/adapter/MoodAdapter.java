/*
 * Builds a vertical card list for picking moods on a note: each row's "type" turns it into a
 * recent-moods strip, a title, a line of up to three mood cells, or a bottom view. Selection state
 * lives in the shared NoteCell. Tapping a cell toggles its id in noteIds, moves the id to the
 * front of allIds, and then rebinds the whole list. A long press opens a rename dialog; the result
 * is kept as JSON in NoteCell.pinnedIds and saved through AppSettings, and getMoodName reads that
 * JSON before falling back to the string resource. Each view builder reports failures to
 * AnalyticsHelper and returns null, so a failing row is left empty.
 */
package com.jalravia.period.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.util.ActionTracker;
import com.jalravia.period.BaseActivity;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.dialog.AppAlertDialog;
import com.jalravia.period.model_compat.NoteCell;
import com.jalravia.period.theme.ThemeColors;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Clicks and renames here change this object's lists and pinnedIds in place, and the same
     * object is handed to RecentMoodAdapter, so both adapters work on one state.
     */
    private NoteCell moodData;
    private Context context;
    /**
     * Each row map carries "type" (1 recent strip, 2 title, 3 mood line, 4 bottom view) and, for
     * type 3, "line", the zero-based index of a group of three ids in unusedIds.
     */
    private ArrayList<HashMap<String, Integer>> rows;
    /**
     * Passed as the tag of every error report and event sent to AnalyticsHelper.
     */
    private final String tag = "MoodAdapter";

    /**
     * All row types share this one holder; its "parent" layout is emptied and refilled on each
     * bind.
     */
    public static class MoodViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout parentLayout;

        public MoodViewHolder(View itemView) {
            super(itemView);
            parentLayout = (LinearLayout) itemView.findViewById(R.id.parent);
        }

        public LinearLayout getParentLayout() {
            return parentLayout;
        }
    }

    public MoodAdapter(Context context, ArrayList<HashMap<String, Integer>> rows, NoteCell moodData) {
        this.context = context;
        this.rows = rows;
        this.moodData = moodData;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The "type" entry is unboxed here, so a row map without it throws NullPointerException.
        return rows.get(position).get("type");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored: every row gets the same empty card, and onBindViewHolder decides
        // what goes inside it.
        View cardView = LayoutInflater.from(context).inflate(R.layout.npc_base_cardview, null);
        return new MoodViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LinearLayout parentLayout = ((MoodViewHolder) holder).getParentLayout();
        if (parentLayout != null) {
            // Clearing first is needed because holders are recycled between positions and would
            // otherwise keep the views of the previous row.
            parentLayout.removeAllViews();
            // 根据返回值来创建 view
            switch (getItemViewType(position)) {
                case 1:
                    // The recent strip is added only when visibleIds is non-empty, so otherwise
                    // this row shows an empty card; a type outside 1 to 4 also leaves the card
                    // empty.
                    if (moodData.visibleIds.size()>0) {
                        View recentView = createRecentView();
                        if (recentView != null) parentLayout.addView(recentView);
                    }
                    break;
                case 2:
                    View titleView = createTitleView();
                    if (titleView != null) parentLayout.addView(titleView);
                    break;
                case 3:
                    // A null result means the builder failed and already reported it, so the row
                    // stays blank instead of crashing the bind.
                    View contentView = createContentView(rows.get(position).get("line"));
                    if (contentView != null) parentLayout.addView(contentView);
                    break;
                case 4:
                    View buttonView = createButtonView();
                    if (buttonView != null) parentLayout.addView(buttonView);
                    break;
            }
        }
    }

    /**
     * A new strip and a new RecentMoodAdapter are built on every bind of this row, which includes
     * every notifyDataSetChanged call below.
     */
    private View createRecentView() {
        try {
            View view = LayoutInflater.from(context).inflate(R.layout.npc_note_mood_recent, null);
            // The view was inflated without a parent, so its XML layout params are not applied;
            // the width is set to the full screen width here.
            view.setLayoutParams(new ViewGroup.LayoutParams(context.getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView textView = (TextView) view.findViewById(R.id.recent_text);
            textView.setTextColor(ThemeColors.getThemeColor(context));

            // 初始化列表
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recent_list_layout);
            LinearLayoutManager manager = new LinearLayoutManager(context);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(manager);
            recyclerView.setItemAnimator(null); // 取消 item 刷新动画

            RecentMoodAdapter adapter = new RecentMoodAdapter(context, moodData, this);
            recyclerView.setAdapter(adapter);
            return view;
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(context, tag, 1, e, "");
            e.printStackTrace();
        }
        return null;
    }

    private View createTitleView() {
        try {
            View view = LayoutInflater.from(context).inflate(R.layout.npc_note_list_mood_title, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(context.getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));
            return view;

        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(context, tag, 2, e, "");
            e.printStackTrace();
        }
        return null;
    }

    private View createContentView(final int line) {
        try {
            View view = LayoutInflater.from(context).inflate(R.layout.npc_note_list_mood_content, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(context.getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));

            final LinearLayout layout_1 = (LinearLayout) view.findViewById(R.id.layout_1);
            final LinearLayout mood_layout_1 = (LinearLayout) view.findViewById(R.id.mood_layout_1);
            final ImageView mood_img_1 = (ImageView) view.findViewById(R.id.mood_img_1);
            final TextView mood_text_1 = (TextView) view.findViewById(R.id.mood_text_1);

            final LinearLayout layout_2 = (LinearLayout) view.findViewById(R.id.layout_2);
            final LinearLayout mood_layout_2 = (LinearLayout) view.findViewById(R.id.mood_layout_2);
            final ImageView mood_img_2 = (ImageView) view.findViewById(R.id.mood_img_2);
            final TextView mood_text_2 = (TextView) view.findViewById(R.id.mood_text_2);

            final LinearLayout layout_3 = (LinearLayout) view.findViewById(R.id.layout_3);
            final LinearLayout mood_layout_3 = (LinearLayout) view.findViewById(R.id.mood_layout_3);
            final ImageView mood_img_3 = (ImageView) view.findViewById(R.id.mood_img_3);
            final TextView mood_text_3 = (TextView) view.findViewById(R.id.mood_text_3);

            // 设置第一个
            final int moodId = moodData.unusedIds.get(3 * line);
            final HashMap<String, Integer> map = moodData.symptomMap.get(moodId);
            mood_img_1.setImageResource(map.get("img"));
            mood_text_1.setText(getMoodName(moodId, map));
            // A cell whose id is already in noteIds starts with the "on" background.
            if (moodData.noteIds.contains(moodId))
                mood_layout_1.setBackgroundResource(R.drawable.bg_mood_on);
            else mood_layout_1.setBackgroundResource(R.drawable.bg_mood);

            layout_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsHelper.getInstance().sendEvent(context, "Click", String.valueOf(moodId), tag, null);
                    // The background is switched at once for feedback; moveToFront then rebinds
                    // every row, and the new rows read their state from the updated noteIds.
                    if (moodData.noteIds.contains(moodId)) {
                        mood_layout_1.setBackgroundResource(R.drawable.bg_mood);
                        moodData.noteIds.remove(new Integer(moodId));
                    } else {
                        mood_layout_1.setBackgroundResource(R.drawable.bg_mood_on);
                        moodData.noteIds.add(moodId);
                    }
                    moveToFront(moodId);
                }
            });

            layout_1.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AnalyticsHelper.getInstance().sendEvent(context, "LongClick", String.valueOf(moodId), tag, null);
                    ActionTracker.getInstance().recordLongPress(context);
                    // The cell's TextView is passed so the dialog can prefill the current name and
                    // write the new one back.
                    showRenameDialog(moodId, map, mood_text_1);
                    // Returning true consumes the long press, so the click listener does not also
                    // toggle the mood.
                    return true;
                }
            });


            // 设置第二个
            if (3 * line + 1 < moodData.unusedIds.size()) {
                final int m_id = moodData.unusedIds.get(3 * line + 1);
                final HashMap<String, Integer> m_map = moodData.symptomMap.get(m_id);
                mood_img_2.setImageResource(m_map.get("img"));
                mood_text_2.setText(getMoodName(m_id, m_map));
                if (moodData.noteIds.contains(m_id))
                    mood_layout_2.setBackgroundResource(R.drawable.bg_mood_on);
                else mood_layout_2.setBackgroundResource(R.drawable.bg_mood);

                layout_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsHelper.getInstance().sendEvent(context, "Click", String.valueOf(m_id), tag, null);
                        if (moodData.noteIds.contains(m_id)) {
                            mood_layout_2.setBackgroundResource(R.drawable.bg_mood);
                            moodData.noteIds.remove(new Integer(m_id));
                        } else {
                            mood_layout_2.setBackgroundResource(R.drawable.bg_mood_on);
                            moodData.noteIds.add(m_id);
                        }
                        moveToFront(m_id);
                    }
                });
                layout_2.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        AnalyticsHelper.getInstance().sendEvent(context, "LongClick", String.valueOf(m_id), tag, null);
                        ActionTracker.getInstance().recordLongPress(context);
                        showRenameDialog(m_id, m_map, mood_text_2);
                        return true;
                    }
                });
            } else {
                // INVISIBLE rather than GONE keeps the empty slot's space in the layout, so the
                // cells that are shown do not take it over.
                layout_2.setVisibility(View.INVISIBLE);
            }


            // 设置第三个
            if (3 * line + 2 < moodData.unusedIds.size()) {
                final int v_id = moodData.unusedIds.get(3 * line + 2);
                final HashMap<String, Integer> v_map = moodData.symptomMap.get(v_id);
                mood_img_3.setImageResource(v_map.get("img"));
                mood_text_3.setText(getMoodName(v_id, v_map));
                if (moodData.noteIds.contains(v_id))
                    mood_layout_3.setBackgroundResource(R.drawable.bg_mood_on);
                else mood_layout_3.setBackgroundResource(R.drawable.bg_mood);

                layout_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsHelper.getInstance().sendEvent(context, "Click", String.valueOf(v_id), tag, null);
                        if (moodData.noteIds.contains(v_id)) {
                            mood_layout_3.setBackgroundResource(R.drawable.bg_mood);
                            moodData.noteIds.remove(new Integer(v_id));
                        } else {
                            mood_layout_3.setBackgroundResource(R.drawable.bg_mood_on);
                            moodData.noteIds.add(v_id);
                        }
                        moveToFront(v_id);
                    }
                });
                layout_3.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        AnalyticsHelper.getInstance().sendEvent(context, "LongClick", String.valueOf(v_id), tag, null);
                        ActionTracker.getInstance().recordLongPress(context);
                        showRenameDialog(v_id, v_map, mood_text_3);
                        return true;
                    }
                });
            } else {
                layout_3.setVisibility(View.INVISIBLE);
            }

            return view;
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(context, tag, 3, e, "");
            e.printStackTrace();
        }
        return null;
    }

    private View createButtonView() {
        try {
            View view = LayoutInflater.from(context).inflate(R.layout.npc_note_list_buttom, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(context.getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));
            return view;
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(context, tag, 4, e, "");
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Looks up a custom name first, then the default. The rename JSON has the form
     * {"mood_rename_list":[{"12":"Tired"}]}; for id 12 the loop returns "Tired" from the first
     * object that holds key "12". If no entry is found, the JSON cannot be parsed, or the stored
     * name is empty, the string resource under the map's "name" is used. If that also fails, "" is
     * returned.
     */
    private String getMoodName(int id, HashMap<String, Integer> map) {
        String result = "";
        // Parsing is skipped while pinnedIds is empty, which is the same test that saveNewName and
        // resetName use.
        if (!moodData.pinnedIds.equals("")) {
            try {
                JSONObject json = new JSONObject(moodData.pinnedIds);
                JSONArray array = json.getJSONArray("mood_rename_list");
                for (int k = 0; k < array.length(); k++) {
                    JSONObject j = array.getJSONObject(k);
                    if (j.has(id + "")) {
                        result = j.getString(id + "");
                        break;
                    }
                }
            } catch (JSONException e) {
                AnalyticsHelper.getInstance().reportError(context, tag, 5, e, "");
                e.printStackTrace();
            }
        }
        if (result.equals("")) {
            try {
                result = context.getString(map.get("name"));
            } catch (Exception e) {
                AnalyticsHelper.getInstance().reportError(context, tag, 6, e, "");
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * Context must be a BaseActivity, since the buttons and the cancel path cast it to clear
     * dialogShowing. Only BadTokenException is caught, which covers showing the dialog after the
     * activity has closed.
     */
    private void showRenameDialog(final int id, final HashMap<String, Integer> map, final TextView text) {
        try {
            // 如果当前 activity 已关闭，这里会引发异常
            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(context);
            builder.setTitle(context.getString(R.string.rename));
            LayoutInflater li = LayoutInflater.from(context);
            View renamelayout = li.inflate(R.layout.npc_rename_dialog, null);
            final EditText name = (EditText) renamelayout.findViewById(R.id.name);
            // 选中其中所有的文字
            String old_str = text.getText().toString().trim();
            name.setText(old_str);
            // The whole old name is selected, so typing replaces it directly.
            name.setSelection(0, old_str.length());
            builder.setView(renamelayout);
            builder.setPositiveButton(context.getString(R.string.save), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id1) {
                    // 隐藏键盘
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard was opened with SHOW_FORCED below, which keeps it up until it
                    // is closed explicitly, so each button closes it here.
                    imm.hideSoftInputFromWindow(name.getWindowToken(), 0);

                    dialog.dismiss();
                    String new_name = name.getText().toString().trim();
                    // A blank name reopens the dialog instead of saving, and dialogShowing is left
                    // unchanged.
                    if (new_name.equals("")) {
                        showRenameDialog(id, map, text);
                    } else {
                        ((BaseActivity) context).dialogShowing = false;

                        // A name equal to the default resource is not stored, and any earlier
                        // rename for the id is cleared instead.
                        if (!new_name.equals(context.getString((map.get("name"))))) {
                            saveNewName(id, new_name, map);
                        } else {
                            resetName(id);
                        }
                        // The label is set directly, and notifyDataSetChanged then rebuilds the
                        // rows, so the rebuilt cells read the name again through getMoodName.
                        text.setText(new_name);
                        notifyDataSetChanged();
                    }
                }
            });
            String label = context.getString(R.string.reset);
            if (context.getResources().getConfiguration().locale.getLanguage().equals("de")) {
                // For German locales, a literal label replaces the reset string resource.
                label = "Zurücksetzen";
            }
            builder.setNegativeButton(label, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id1) {
                    AnalyticsHelper.getInstance().sendEvent(context, "reSetName", String.valueOf(id), tag, null);
                    // 隐藏键盘
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(name.getWindowToken(), 0);

                    ((BaseActivity) context).dialogShowing = false;

                    dialog.dismiss();
                    // Reset drops the stored rename and shows the default resource name again,
                    // even if no rename was stored.
                    resetName(id);
                    text.setText(context.getString(map.get("name")));
                    notifyDataSetChanged();

                }
            });
            // 防止未选择直接退出时未复位 rename 状态
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    ((BaseActivity) context).dialogShowing = false;
                }
            });
            builder.show();

            // The keyboard is forced open 100 ms after show(), on a Handler tied to the calling
            // thread's Looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 键盘弹起
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, 100);

        } catch (WindowManager.BadTokenException e) {
            ((BaseActivity) context).dialogShowing = false;
            // Reported with code 7 after dialogShowing has been cleared, so the screen does not
            // stay marked as showing a dialog.
            AnalyticsHelper.getInstance().reportError(context, tag, 7, e, "");
            e.printStackTrace();
        }
    }


    /**
     * Stores name as the custom name for id. Example: with pinnedIds
     * {"mood_rename_list":[{"5":"Calm"}]}, renaming 5 to "Chill" empties the old object and
     * appends {"5":"Chill"}. The text {"mood_rename_list":[{},{"5":"Chill"}]} then becomes
     * {"mood_rename_list":[{"5":"Chill"}]} after the replace.
     */
    private void saveNewName(int id, String name, HashMap<String, Integer> map) {
        // The event label joins the id and the new name with "--".
        AnalyticsHelper.getInstance().sendEvent(context, "addNewName", id + "--" + name, tag, null);
        try {
            JSONObject json;
            JSONArray array;
            // Existing renames are parsed, and any entry for this id is removed first so the id
            // keeps a single name; the loop stops at the first match.
            if (!moodData.pinnedIds.equals("")) {
                json = new JSONObject(moodData.pinnedIds);
                array = json.getJSONArray("mood_rename_list");
                for (int k = 0; k < array.length(); k++) {
                    JSONObject j = array.getJSONObject(k);
                    if (j.has(id + "")) {
                        j.remove(id + "");
                        break;
                    }
                }
            } else {
                // When no rename has been stored yet, a fresh object and list are built.
                json = new JSONObject();
                array = new JSONArray();
            }
            JSONObject j = new JSONObject();
            j.put(id + "", name);
            array.put(j);
            json.put("mood_rename_list", array);

            // 写入数据
            String mood_rename = json.toString();
            // Removing a key leaves an empty object in the array. Each "{}," is dropped from the
            // text; the object emptied above is always followed by a comma, because the new entry
            // comes after it.
            mood_rename = mood_rename.replace("{}," , "");
            moodData.pinnedIds = mood_rename;
            // pinnedIds is updated in memory before it is persisted, so getMoodName sees the new
            // name at once.
            AppSettings.saveMoodRenames(context, moodData.pinnedIds);
        } catch (JSONException e) {
            AnalyticsHelper.getInstance().reportError(context, tag, 8, e, "");
            e.printStackTrace();
        }
    }


    // 重置名字
    private void resetName(int id) {
        // With no stored renames there is nothing to reset, so nothing is written.
        if (!moodData.pinnedIds.equals("")) {
            try {
                JSONObject json = new JSONObject(moodData.pinnedIds);
                JSONArray array = json.getJSONArray("mood_rename_list");
                for (int k = 0; k < array.length(); k++) {
                    JSONObject j = array.getJSONObject(k);
                    if (j.has(id + "")) {
                        // This is the same removal as in saveNewName, but with no entry appended;
                        // the emptied object is dropped by the replace below only when a comma
                        // follows it.
                        j.remove(id + "");
                        break;
                    }
                }
                // 写入数据
                String mood_rename = json.toString();
                mood_rename = mood_rename.replace("{}," , "");
                moodData.pinnedIds = mood_rename;
                AppSettings.saveMoodRenames(context, moodData.pinnedIds);
            } catch (JSONException e) {
                // A parse failure is reported with code 9, and pinnedIds keeps its old value.
                AnalyticsHelper.getInstance().reportError(context, tag, 9, e, "");
                e.printStackTrace();
            }
        }
    }

    // 把当前的症状 移到首位
    private void moveToFront(int id) {
        // Puts the id at index 0 of allIds whether or not it was already listed. For example, [4,
        // 9, 2] with id 2 becomes [2, 4, 9], and with id 7 it becomes [7, 4, 9, 2].
        if (moodData.allIds.contains(id)) {
            // 因为 id 是 int，不会自动转成 Integer ，所以应该传入 new Integer(id)
            moodData.allIds.remove(new Integer(id));
            moodData.allIds.add(0, id);
        } else {
            moodData.allIds.add(0, id);
        }
        // The full rebind redraws every cell and the recent strip from the changed lists,
        // replacing the backgrounds set in the click handlers with ones recomputed from noteIds.
        notifyDataSetChanged();
    }

}
