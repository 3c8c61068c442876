/*
 * Lists symptoms, or moods when mode is 1, each with an icon, a display name and a checkbox, and
 * lets the user hide items and rename them. Two settings texts drive it: a comma-delimited list of
 * hidden ids and a JSON text of renames. Both are read once in the constructor, edited in memory
 * by the click handlers and written back through saveHidden and saveRenames, which pick the
 * settings key by mode. A tap or long press on a row opens a rename dialog. The activity's
 * dialogShowing flag is set before opening and cleared on save, reset, cancel or a failed show, so
 * only one dialog is open at a time; the context must be a BaseActivity.
 */
package com.jalravia.period.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.util.ActionTracker;
import com.jalravia.period.BaseActivity;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.dialog.AppAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomizeSympListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Maps each id to its resources: "img" holds the icon drawable id and "name" the default name
     * string id.
     */
    private LinkedHashMap<Integer, HashMap<String, Integer>> symptomMap;
    /**
     * Ids in display order, so position n shows symptomIds.get(n); a null list shows no rows.
     */
    private ArrayList<Integer> symptomIds;

    /**
     * A value of 1 selects the mood settings; any other value selects the symptom settings.
     */
    private int mode = 0;
    /**
     * Rename JSON of the form {"symp_rename_list":[{"12":"New name"},...]} with one id per object,
     * kept in step with the stored setting by saveRenames.
     */
    private String renameJson;
    private String renameList;
    private boolean rtl;
    /**
     * Holds the hidden ids, each wrapped in commas as in ",3,7,"; an id is shown checked only when
     * it is absent from this text.
     */
    private String selectedIds;

    public CustomizeSympListAdapter(Context context,
                                    LinkedHashMap<Integer, HashMap<String, Integer>> symptomMap,
                                    ArrayList<Integer> symptomIds, int mode) {
        this.context = context;
        this.symptomMap = symptomMap;
        this.symptomIds = symptomIds;
        this.mode = mode;
        // Mode 1 lists the moods, whose hidden ids and names the mood editor keeps apart from the
        // symptoms' (the ids of the two lists overlap).
        renameList = mode == 1 ? "mood_rename_list" : "symp_rename_list";
        renameJson = mode == 1 ? AppSettings.getPinnedIds(context) : AppSettings.getSymptomRenames(context);
        selectedIds = mode == 1 ? AppSettings.getExcludedIds(context) : AppSettings.getUnselectedSymptoms(context);
        // Picks the mirrored row layout for right-to-left locales, fixed for the adapter's
        // lifetime.
        rtl = AppSettings.isRtl(((BaseActivity) context).locale);
    }

    @Override
    public int getCount() {
        if (symptomIds != null) {
            return symptomIds.size();
        } else {
            return 0;

        }
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SympViewHolder sympViewHolder;
        // Rows are inflated once and their child views cached in the tag; a recycled view is
        // simply rebound below.
        if ((convertView == null)) {
            if (rtl) {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.npc_ldrtl_setting_appearance_symp_item, null);
            } else {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.npc_setting_appearance_symp_item, null);
            }
            sympViewHolder = new SympViewHolder();
            sympViewHolder.image = (ImageView) convertView.findViewById(R.id.symp_img);
            sympViewHolder.text = (TextView) convertView.findViewById(R.id.symp_text);
            sympViewHolder.layout = (RelativeLayout) convertView
                    .findViewById(R.id.is_selected_layout);
            sympViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.is_selected);

            convertView.setTag(sympViewHolder);
        } else {
            sympViewHolder = (SympViewHolder) convertView.getTag();
        }
        // A position past the end of symptomIds returns the view unbound.
        if (position >= symptomIds.size()) {
            return convertView;
        }
        int key = symptomIds.get(position);
        // Every id in symptomIds needs an entry in symptomMap with an "img" value, or the icon
        // lookup below fails.
        final HashMap<String, Integer> map = symptomMap.get(key);
        final int symptomId = key;
        final String name = getDisplayName(symptomId, map);
        // The commas make the match exact: with ",13," hidden, id 3 does not match because ",3,"
        // is not in the text.
        final boolean selected = selectedIds.contains("," + key + ",") ? false : true;
        sympViewHolder.checkBox.setChecked(selected);
        // 显示图标
        sympViewHolder.image.setImageResource(map.get("img"));
        // 显示名称
        sympViewHolder.text.setText(name);

        // Final copy so the listeners below can reach the holder of this bind.
        final SympViewHolder clickHolder = sympViewHolder;
        sympViewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // selected is the value captured at this bind; notifyDataSetChanged at the end
                // rebinds the rows so the next click sees the new state.
                if (selected) {
                    clickHolder.checkBox.setChecked(false);
                    if (!selectedIds.contains("," + symptomId + ",")) {
                        // Appending relies on the text ending in a comma: ",3," plus id 7 becomes
                        // ",3,7,".
                        selectedIds = selectedIds + symptomId + ",";
                        saveHidden();
                    }
                } else {
                    clickHolder.checkBox.setChecked(true);
                    if (selectedIds.contains("," + symptomId + ",")) {
                        // Replacing ",7," with a single comma keeps the neighbours wrapped:
                        // ",3,7,9," becomes ",3,9,".
                        selectedIds = selectedIds.replace("," + symptomId + ",", ",");
                        saveHidden();
                    }
                }
                notifyDataSetChanged();
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is shared with the activity and set before the dialog is built, so
                // another tap while a dialog is open does nothing.
                if (!((BaseActivity) context).dialogShowing) {
                    ((BaseActivity) context).dialogShowing = true;
                    showRenameDialog(symptomId, map, clickHolder.text);
                }
            }
        });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (!((BaseActivity) context).dialogShowing) {
                    ((BaseActivity) context).dialogShowing = true;
                    ActionTracker.getInstance().trackLongClick(context);
                    showRenameDialog(symptomId, map, clickHolder.text);
                }
                // Returning false leaves the long press unconsumed, so a click may follow; the
                // flag already set stops that click from opening a second dialog.
                return false;
            }
        });
        return convertView;
    }

    /**
     * Returns the first rename stored for the id, else the default name string from map. Malformed
     * JSON is reported with code 0 and falls back to the default, and the result is an empty
     * string if both lookups fail.
     */
    private String getDisplayName(int id, HashMap<String, Integer> map) {
        String name = "";
        if (!renameJson.equals("")) {
            try {
                JSONObject object = new JSONObject(renameJson);
                JSONArray array = object.getJSONArray(renameList);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    // Ids are stored as JSON keys, so the int is turned into its text form.
                    if (item.has("" + id)) {
                        name = item.getString("" + id);
                        break;
                    }
                }
            } catch (JSONException e) {
                AnalyticsHelper.getInstance().reportError(context,
                        "CustomizeSympListAdapter", 0, e, "");
                e.printStackTrace();
            }
        }
        if (name.equals("")) {
            try {
                name = context.getString(map.get("name"));
            } catch (Exception e) {
                e.printStackTrace();
                AnalyticsHelper.getInstance().reportError(context,
                        "CustomizeSympListAdapter", 1, e, "");
            }
        }
        return name;
    }


    /**
     * Opens an editor prefilled with the row's current name, all of it selected so typing replaces
     * it. Saving a blank name reopens the dialog, and saving a name equal to the default removes
     * the rename instead of storing a copy. Reset removes the rename and shows the default, and
     * cancelling only clears the flag.
     */
    private void showRenameDialog(final int symptomId, final HashMap<String, Integer> map, final TextView textView) {
        try {

            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(
                    context);
            builder.setTitle(context.getString(R.string.rename));
            View dialogView = LayoutInflater.from(context).inflate(R.layout.npc_rename_dialog, null);

            final EditText editText = (EditText) dialogView.findViewById(R.id.name);
            String old = textView.getText().toString().trim();
            editText.setText(old);
            editText.setSelection(0, old.length());


            builder.setView(dialogView);
            builder.setPositiveButton(context.getString(R.string.save), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    InputMethodManager imm = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden while the editor still has a window token, before the
                    // dialog is dismissed.
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    dialog.dismiss();
                    String newName = editText.getText().toString().trim();
                    if (newName.equals("")) {
                        // The flag stays set because a new dialog takes this one's place.
                        showRenameDialog(symptomId, map, textView);
                        return;
                    }
                    ((BaseActivity) context).dialogShowing = false;
                    // Comparing against the default string means only names that differ from it
                    // are stored.
                    if (!newName.equals(context.getString(map.get("name")))) {
                        saveRename(symptomId, newName, map);
                        textView.setText(newName);
                        notifyDataSetChanged();
                    } else {
                        resetRename(symptomId);
                        notifyDataSetChanged();
                    }

                }
            });
            builder.setNegativeButton(context.getString(R.string.reset),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            InputMethodManager imm = (InputMethodManager) context
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                            ((BaseActivity) context).dialogShowing = false;
                            dialog.dismiss();
                            resetRename(symptomId);
                            textView.setText(context.getString(map.get("name")));
                            notifyDataSetChanged();
                        }
                    });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    ((BaseActivity) context).dialogShowing = false;
                }
            });
            builder.show();


            // The 100 ms delay lets the dialog appear before the soft keyboard is toggled open.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, 100);
        } catch (WindowManager.BadTokenException e) {
            ((BaseActivity) context).dialogShowing = false;
            // The dialog could not be shown, so the flag is cleared to let a later tap try again,
            // and the error is reported with code 2.
            e.printStackTrace();
            AnalyticsHelper.getInstance().reportError(context,
                    "CustomizeSympListAdapter", 2, e, "");
        }
    }

    /**
     * Replaces any rename for the id: the old key is removed from its object, a new one-key object
     * is appended, and the emptied object is stripped from the text.
     */
    private void saveRename(int id, String rename,
                            HashMap<String, Integer> map) {
        try {
            JSONObject object;
            JSONArray array;
            if (!renameJson.equals("")) {
                object = new JSONObject(renameJson);
                array = object.getJSONArray(renameList);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    if (item.has("" + id)) {
                        item.remove("" + id);
                        break;
                    }
                }
            } else {
                object = new JSONObject();
                array = new JSONArray();
            }
            JSONObject item = new JSONObject();
            item.put("" + id, rename);
            array.put(item);
            object.put(renameList, array);
            // Example: renaming 4 to C in [{"4":"A"},{"9":"B"}] first gives
            // [{},{"9":"B"},{"4":"C"}], and removing "{}," leaves [{"9":"B"},{"4":"C"}]. The
            // emptied object is never last here because a new object is always appended after it.
            renameJson = object.toString().replace("{},", "");
            saveRenames();
        } catch (JSONException e) {
            AnalyticsHelper.getInstance().reportError(context,
                    "CustomizeSympListAdapter", 3, e, "");
            e.printStackTrace();
        }

    }

    /**
     * Removes the rename for the id and does nothing when no renames are stored. If the emptied
     * object was the last one in the array it stays as {}, which lookups pass over because it has
     * no keys.
     */
    private void resetRename(int id) {
        if (!renameJson.equals("")) {
            try {
                JSONObject object = new JSONObject(renameJson);
                JSONArray array = object.getJSONArray(renameList);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    if (item.has("" + id)) {
                        item.remove("" + id);
                        break;
                    }
                }
                renameJson = object.toString().replace("{},", "");
                saveRenames();
            } catch (JSONException e) {
                AnalyticsHelper.getInstance().reportError(context,
                        "CustomizeSympListAdapter", 4, e, "");
                e.printStackTrace();
            }

        }
    }

    /**
     * Writes the hidden-id text to the mood or symptom setting, chosen by mode.
     */
    private void saveHidden() {
        if (mode == 1) {
            AppSettings.setExcludedIds(context, selectedIds);
        } else {
            AppSettings.setUnselectedSymptoms(context, selectedIds);
        }
    }

    /**
     * Writes the rename JSON to the mood or symptom setting, chosen by mode.
     */
    private void saveRenames() {
        if (mode == 1) {
            AppSettings.saveMoodRenames(context, renameJson);
        } else {
            AppSettings.setSymptomRenames(context, renameJson);
        }
    }

    /**
     * Child views of one row, cached in the row's tag.
     */
    class SympViewHolder {
        ImageView image;
        TextView text;
        RelativeLayout layout;
        CheckBox checkBox;
    }

}
