/*
 * Shows the moods listed in a shared NoteCell's visibleIds as tiles. A tap toggles a mood in the
 * note's selection, and a long press opens a rename dialog. The selection lives in
 * moodData.noteIds and custom names live in moodData.pinnedIds as a JSON string, both changed in
 * place. Each change asks the outer MoodAdapter to redraw its items at positions 1 through 25 so
 * the two lists agree. Renames are saved through AppSettings.saveMoodRename, and the hosting
 * BaseActivity's dialogShowing flag is cleared when the dialog closes.
 */
package com.jalravia.period.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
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

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentMoodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String TAG = "RecentMoodAdapter";
    /**
     * Shared with the caller and the outer MoodAdapter. visibleIds orders the tiles, symptomMap
     * gives each id's image and name resources, noteIds is the selection and pinnedIds holds the
     * rename JSON.
     */
    private NoteCell moodData;
    private Context context;
    /**
     * The outer adapter is refreshed after every selection or name change.
     */
    private MoodAdapter adapter;

    public RecentMoodAdapter(Context context, NoteCell moodData, MoodAdapter adapter) {
        this.context = context;
        this.moodData = moodData;
        this.adapter = adapter;
    }

    @Override
    public int getItemCount() {
        return moodData.visibleIds.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.npc_note_mood_recent_item, null);
        return new MoodViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final int moodId = moodData.visibleIds.get(position);
        // Every visible id needs a symptomMap entry with "img" and "name" resource ids; a missing
        // entry or key fails when the Integer is unboxed below.
        final HashMap<String, Integer> map = moodData.symptomMap.get(moodId);

        MoodViewHolder myHolder = (MoodViewHolder) holder;
        View rootView = myHolder.getRootView();
        final LinearLayout moodLayout = myHolder.getMoodLayout();
        ImageView moodImg = myHolder.getMoodImage();
        final TextView moodText = myHolder.getMoodText();
        int widthPx = context.getResources().getDisplayMetrics().widthPixels;

        // Sets each tile to 1/3.5 of the screen width, so about three and a half fit across; on a
        // 1080 px screen each tile is 308 px wide.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) (widthPx / 3.5), ViewGroup.LayoutParams.WRAP_CONTENT);
        rootView.setLayoutParams(params);

        // 心情图片
        moodImg.setImageResource(map.get("img"));
        // 心情名称
        moodText.setText(getMoodName(moodId, map));

        // 已选中的心情高亮显示
        if (moodData.noteIds.contains(moodId)) {
            moodLayout.setBackgroundResource(R.drawable.bg_mood_on);
        } else {
            moodLayout.setBackgroundResource(R.drawable.bg_mood);
        }

        // 单击事件
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.getInstance().sendEvent(context,"Click", String.valueOf(moodId), "RecentMoodAdapter", null);
                // Toggles membership and repaints this tile's background at once, then refreshes
                // the outer adapter so it shows the same selection.
                if (moodData.noteIds.contains(moodId)) {
                    moodLayout.setBackgroundResource(R.drawable.bg_mood);
                    // 从noteIds中移除指定元素，而不是元素的下标，所以使用new Integer(int)，包装为object对象
                    moodData.noteIds.remove(new Integer(moodId));
                } else {
                    moodLayout.setBackgroundResource(R.drawable.bg_mood_on);
                    moodData.noteIds.add(moodId);
                }
                adapter.notifyItemRangeChanged(1, 25);
            }
        });

        rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AnalyticsHelper.getInstance().sendEvent(context,"LongClick", String.valueOf(moodId), "RecentMoodAdapter", null);
                ActionTracker.getInstance().trackAction(context);
                // Passes the TextView so the dialog can prefill the name shown now and update it
                // in place without a rebind.
                showRenameDialog(moodId, map, moodText);
                // Returning true consumes the long press, so no click fires after it.
                return true;
            }
        });
    }

    // 输出json文件中保存的mood名称，如果没有则输出默认的名称
    private String getMoodName(int moodId, HashMap<String, Integer> map) {
        // Uses the first single-key object in mood_rename_list whose key is the id as text.
        // Malformed JSON is reported with code 1 and falls through to the default name, and a
        // stored empty name counts as no rename. If the default resource lookup also fails, the
        // result is the empty string.
        String MoodName = "";
        // json数组对应 "{\"mood_rename_list\":[{\"531\":\"😀\"}]}"
        if (!moodData.pinnedIds.equals("")) {
            try {
                JSONObject moodRenameObject = new JSONObject(
                        moodData.pinnedIds);
                JSONArray moodRenameList = moodRenameObject
                        .getJSONArray("mood_rename_list");
                for (int j = 0; j < moodRenameList.length(); j++) {
                    JSONObject data = moodRenameList.getJSONObject(j);
                    // 根据保存的emoji的id，来取出json文件中对应的重命名名称，如果没有则使用默认的emoji名称
                    if (data.has(moodId + "")) {
                        MoodName = data.getString("" + moodId);
                        break;
                    }
                }
            } catch (JSONException e) {
                AnalyticsHelper.getInstance().reportError(context, "RecentMoodAdapter", 1, e, "");
                e.printStackTrace();
            }
        }
        // 取出默认的emoji名称
        if (MoodName.equals("")) {
            try {
                MoodName = context.getString(map.get("name"));
            } catch (Exception e) {
                AnalyticsHelper.getInstance().reportError(context, "RecentMoodAdapter", 2, e, "");
                e.printStackTrace();
            }
        }
        return MoodName;
    }

    /**
     * The parameter named position receives the mood id from the long-press handler and serves as
     * the rename key throughout. Saving an empty name closes and reopens the dialog. A name equal
     * to the default string clears the rename instead of storing it, and reset clears it and shows
     * the default. Only BadTokenException is caught, which covers a window that can no longer host
     * a dialog.
     */
    private void showRenameDialog(final int position, final HashMap<String, Integer> map, final TextView moodText) {
        try {
            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(context);
            builder.setTitle(context.getString(R.string.rename));

            View rename_view = LayoutInflater.from(context).inflate(
                    R.layout.npc_rename_dialog, null);
            final EditText nameEdit = (EditText) rename_view
                    .findViewById(R.id.name);
            // 默认设置为当前显示的名称
            String text = moodText.getText().toString().trim();
            nameEdit.setText(text);
            // 名称全选
            nameEdit.setSelection(0, text.length());
            builder.setView(rename_view);

            builder.setPositiveButton(context.getString(R.string.save),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {

                            // Hides the keyboard before dismissing, since it was forced open after
                            // show.
                            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(
                                    nameEdit.getWindowToken(), 0);
                            dialog.dismiss();
                            String name = nameEdit.getText().toString()
                                    .trim();
                            // 如果是空的
                            if (name.equals("")) {
                                // Opens a fresh dialog in place of this one; dialogShowing is not
                                // changed on this path.
                                showRenameDialog(position, map, moodText);
                            } else {
                                ((BaseActivity) context).dialogShowing = false;
                                // 重命名的名称不和原有名称相同
                                if (!name.equals(context.getString(map.get("name")))) {
                                    // 保存新名称
                                    saveMoodName(position, name, map);
                                    moodText.setText(name);
                                    adapter.notifyItemRangeChanged(1, 25);

                                } else {
                                    // 与原有名称相同，删除重命名
                                    removeMoodName(position);
                                    moodText.setText(name);
                                    adapter.notifyItemRangeChanged(1, 25);
                                }
                            }
                        }
                    });
            String resetText = context.getString(R.string.reset);
            // German locales get a fixed reset label in place of the string resource.
            if (context.getResources().getConfiguration().locale.getLanguage().equals("de")) {
                resetText = "Zurücksetzen";
            }
            builder.setNegativeButton(resetText,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AnalyticsHelper.getInstance().sendEvent(context,"reSetName", String.valueOf(position), "RecentMoodAdapter", null);
                            InputMethodManager inputMethodManager = (InputMethodManager) context
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(
                                    nameEdit.getWindowToken(), 0);
                            ((BaseActivity) context).dialogShowing = false;

                            dialog.dismiss();

                            // 删除该心情的重命名，显示原名称
                            removeMoodName(position);
                            moodText.setText(context.getString(map.get("name")));
                            adapter.notifyItemRangeChanged(1, 25);

                        }
                    });

            // Cancelling with back or an outside tap only clears dialogShowing; no name is
            // changed.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    ((BaseActivity) context).dialogShowing = false;
                }
            });
            builder.show();

            // After 100 ms, forces the soft keyboard open so the selected name can be typed over;
            // this runs once the dialog has been shown.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    InputMethodManager inputMethodManager = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(
                            InputMethodManager.SHOW_FORCED,
                            InputMethodManager.HIDE_NOT_ALWAYS);

                }
            }, 100);
        } catch (WindowManager.BadTokenException e) {
            ((BaseActivity) context).dialogShowing = false;
            AnalyticsHelper.getInstance().reportError(context, "RecentMoodAdapter", 3, e, "");
            e.printStackTrace();
        }
    }

    /**
     * Removes any existing entry for the id, appends the new one, rebuilds the JSON and persists
     * it. Renaming 531 to "C" in [{"531":"A"},{"532":"B"}] gives [{},{"532":"B"},{"531":"C"}], and
     * stripping leaves [{"532":"B"},{"531":"C"}], so the newest rename is always last. A JSON
     * error is reported with code 4 and nothing is saved.
     */
    private void saveMoodName(int moodId, String newName, HashMap<String, Integer> map) {
        AnalyticsHelper.getInstance().sendEvent(context,"addNewName", String.valueOf(moodId) + "--" + newName, "RecentMoodAdapter", null);
        try {
            JSONObject moodRenameObject = null;
            JSONArray moodRenameList = null;
            if (!moodData.pinnedIds.equals("")) {
                moodRenameObject = new JSONObject(moodData.pinnedIds);
                moodRenameList = moodRenameObject.getJSONArray("mood_rename_list");
                for (int j = 0; j < moodRenameList.length(); j++) {
                    JSONObject data = moodRenameList.getJSONObject(j);
                    if (data.has(moodId + "")) {
                        data.remove(moodId + "");
                        break;
                    }
                }
            } else {
                moodRenameObject = new JSONObject();
                moodRenameList = new JSONArray();
            }
            JSONObject o = new JSONObject();
            o.put(moodId + "", newName);
            moodRenameList.put(o);
            moodRenameObject.put("mood_rename_list", moodRenameList);
            // Removing a key leaves an empty {} in the array, and replacing "{}," drops it, which
            // depends on org.json's compact output. An empty object in last position has no
            // trailing comma and stays, which getMoodName ignores because it has no key.
            String newMoodRename = moodRenameObject.toString().replace("{},", "");
            moodData.pinnedIds = newMoodRename;
            AppSettings.saveMoodRename(context, moodData.pinnedIds);
        } catch (JSONException e) {
            AnalyticsHelper.getInstance().reportError(context, "RecentMoodAdapter", 4, e, "");
            e.printStackTrace();
        }
    }


    /**
     * Does nothing when no renames are stored. Otherwise it clears the id's key, strips the
     * emptied object as saveMoodName does and persists the result; JSON errors are reported with
     * code 5.
     */
    private void removeMoodName(int moodId) {
        if (!moodData.pinnedIds.equals("")) {
            try {
                JSONObject moodRenameObject = new JSONObject(moodData.pinnedIds);
                JSONArray moodRenameList = moodRenameObject
                        .getJSONArray("mood_rename_list");
                for (int j = 0; j < moodRenameList.length(); j++) {
                    JSONObject data = moodRenameList.getJSONObject(j);
                    if (data.has(moodId + "")) {
                        data.remove(moodId + "");
                        break;
                    }
                }
                String newMoodRename = moodRenameObject.toString()
                        .replace("{},", "");
                moodData.pinnedIds = newMoodRename;
                AppSettings.saveMoodRename(context, moodData.pinnedIds);
            } catch (JSONException e) {
                AnalyticsHelper.getInstance().reportError(context, "RecentMoodAdapter", 5, e, "");
                e.printStackTrace();
            }
        }
    }

    /**
     * Finds the tile's root and child views once per holder so binding does not search the view
     * tree again.
     */
    class MoodViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private LinearLayout moodLayout;
        private ImageView moodImage;
        private TextView moodText;


        public View getRootView() {
            return rootView;
        }

        public LinearLayout getMoodLayout() {
            return moodLayout;
        }

        public ImageView getMoodImage() {
            return moodImage;
        }

        public TextView getMoodText() {
            return moodText;
        }

        public MoodViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            moodLayout = itemView.findViewById(R.id.mood_layout);
            moodImage = itemView.findViewById(R.id.mood_img);
            moodText = itemView.findViewById(R.id.mood_text);
        }
    }
}
