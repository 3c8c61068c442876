/*
 * Backs a RecyclerView of symptom cards. Each entry in items carries a "type": 1 is a title, 2 is
 * a symptom row and 3 is a tip, and the matching content is inflated fresh into a shared
 * LinearLayout holder on every bind. Symptom rows show a four-star level read from
 * model.noteValues. Tapping a star sets or clears that level, moves the symptom id to the front of
 * model.allIds and rebinds the whole list. Long-pressing a row opens a rename dialog: custom names
 * go into model.pendingHiddenIds and AppSettings, and a body-part choice goes into a separate
 * retype list in AppSettings, after which the activity rebuilds the adapter through initAdapter.
 * Both lists are JSON objects that hold an array of one-key objects, each mapping a symptom id to
 * a value.
 */
package com.jalravia.period.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.util.ActionTracker;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.dialog.AppAlertDialog;
import com.jalravia.period.model_compat.CellSymptomState;
import com.jalravia.period.subnote.NoteSymptomActivity;
import com.jalravia.period.theme.ThemeColors;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no list state beyond the three constructor references. Every edit goes straight into model
 * or AppSettings, and the adapter relies on the activity for its dialogShowing flag and its
 * initAdapter rebuild.
 */
public class SymptomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Tag for every reportError call; each catch also passes its own number, 1 to 10, so reports
     * can tell the failing site apart.
     */
    private static final String TAG = "SympAdapter";
    private NoteSymptomActivity activity;
    private CellSymptomState model;
    /**
     * Each map needs a "type" key, because unboxing a missing value in getItemViewType throws.
     * Title rows also need "title" (a string resource id) and content rows need the key held in
     * placeholder.
     */
    private ArrayList<HashMap<String, Integer>> items;
    /**
     * Key under which content rows store their symptom id; it is read in the type-2 branch of
     * onBindViewHolder.
     */
    private final String placeholder = "id";

    public SymptomAdapter(NoteSymptomActivity activity, ArrayList<HashMap<String, Integer>> items, CellSymptomState model) {
        this.activity = activity;
        this.items = items;
        this.model = model;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Unboxing a null Integer here throws NullPointerException, so an item without "type"
        // breaks binding of the whole list.
        return items.get(position).get("type");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All view types share one card layout, and the type only decides what is inserted at bind
        // time. With a null parent the root's layout_ attributes are not applied, which is why
        // each inserted view sets explicit screen-width params.
        View view = LayoutInflater.from(activity).inflate(R.layout.npc_base_cardview, null);
        return new SymptomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Null when the card has no view with id parent; the row is then left as inflated.
        ViewGroup vg = ((SymptomViewHolder) holder).getLayout();
        if (vg == null) {
            return;
        }
        // A recycled holder still contains the previous row's child, so it is cleared first;
        // without this, rows would stack views.
        vg.removeAllViews();
        View view = null;
        // Types other than 1, 2 or 3 leave the card empty, and so does a null returned by a create
        // method after a caught exception.
        switch (getItemViewType(position)) {
            case 1: //title
                view = createTitleView(items.get(position).get("title"));
                if (view != null) {
                    vg.addView(view);
                }
                break;
            case 2:
                // Content rows read their symptom id from the "id" key rather than from the title
                // key.
                view = createContentView(items.get(position).get(placeholder));
                if (view != null) {
                    vg.addView(view);
                }
                break;
            case 3:
                view = createTipView();
                if (view != null) {
                    vg.addView(view);
                }
                break;
        }
    }

    private View createTitleView(int titleResourceId) {
        try {
            View view = LayoutInflater.from(activity).inflate(R.layout.npc_note_list_symp_title, null);
            // Width is set to the display width in pixels because the view was inflated without a
            // parent and carries no params of its own.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(activity.getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(activity.getString(titleResourceId));
            return view;
        } catch (Exception e) {
            // Any failure, such as an invalid resource id, is reported with code 1 and the row
            // shows empty.
            AnalyticsHelper.getInstance().reportError(activity, TAG, 1, e, "");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds one symptom row: icon, display name and four stars, plus listeners that write back
     * into model.noteValues and a long-press rename.
     */
    private View createContentView(int symptomID) {
        try {
            View view = LayoutInflater.from(activity).inflate(R.layout.npc_note_list_symp_content, null);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(activity.getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            final ImageView img = (ImageView) view.findViewById(R.id.symp_img);
            final TextView text = (TextView) view.findViewById(R.id.symp_text);
            final ImageView star = (ImageView) view.findViewById(R.id.star);
            final ImageView star2 = (ImageView) view.findViewById(R.id.star_2);
            final ImageView star3 = (ImageView) view.findViewById(R.id.star_3);
            final ImageView star4 = (ImageView) view.findViewById(R.id.star_4);

            // cellDefinitions maps a symptom id to a definition with "img", "name" and "type"
            // entries. An unknown id gives a null map, and unboxing "img" then throws, which is
            // caught below with code 2.
            final HashMap<String, Integer> map = model.cellDefinitions.get(symptomID);
            int imgID = map.get("img");
            img.setImageResource(imgID);
            text.setText(getSymptomName(symptomID, map));

            // Stays 0 when the symptom has no stored level; that value is what the star listeners
            // compare against.
            int state = 0;
            // A stored level lights that many stars from the left; for example, 3 turns on star,
            // star2 and star3 and leaves star4 off. A stored value outside 1 to 4 matches no case,
            // so the stars keep whatever images the layout provides.
            if (model.noteValues.containsKey(symptomID)) {
                state = model.noteValues.get(symptomID);
                switch (state) {
                    case 1:
                        star.setImageResource(R.drawable.cm_star_on);
                        star2.setImageResource(R.drawable.cm_star_off);
                        star3.setImageResource(R.drawable.cm_star_off);
                        star4.setImageResource(R.drawable.cm_star_off);
                        break;
                    case 2:
                        star.setImageResource(R.drawable.cm_star_on);
                        star2.setImageResource(R.drawable.cm_star_on);
                        star3.setImageResource(R.drawable.cm_star_off);
                        star4.setImageResource(R.drawable.cm_star_off);
                        break;
                    case 3:
                        star.setImageResource(R.drawable.cm_star_on);
                        star2.setImageResource(R.drawable.cm_star_on);
                        star3.setImageResource(R.drawable.cm_star_on);
                        star4.setImageResource(R.drawable.cm_star_off);
                        break;
                    case 4:
                        star.setImageResource(R.drawable.cm_star_on);
                        star2.setImageResource(R.drawable.cm_star_on);
                        star3.setImageResource(R.drawable.cm_star_on);
                        star4.setImageResource(R.drawable.cm_star_on);
                        break;
                }
            } else {
                star.setImageResource(R.drawable.cm_star_off);
                star2.setImageResource(R.drawable.cm_star_off);
                star3.setImageResource(R.drawable.cm_star_off);
                star4.setImageResource(R.drawable.cm_star_off);
            }

            // Snapshots the level at bind time. Tapping the star for the current level clears it,
            // and any other star stores its own level. With 2 stored, tapping star2 removes the
            // entry and tapping star4 stores 4. This stays correct only because every change
            // rebinds through moveToFront.
            final int finalState = state;
            star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsHelper.getInstance().sendEvent(activity, "Click", String.valueOf(symptomID), "", null);
                    if (finalState == 1) {
                        model.noteValues.remove(symptomID);
                    } else {
                        model.noteValues.put(symptomID, 1);
                    }
                    // The rebind triggered here redraws the stars and refreshes finalState for the
                    // next tap.
                    moveToFront(symptomID);
                }
            });

            star2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsHelper.getInstance().sendEvent(activity, "Click", String.valueOf(symptomID), "", null);
                    if (finalState == 2) {
                        model.noteValues.remove(symptomID);
                    } else {
                        model.noteValues.put(symptomID, 2);
                    }
                    moveToFront(symptomID);
                }
            });

            star3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsHelper.getInstance().sendEvent(activity, "Click", String.valueOf(symptomID), "", null);
                    if (finalState == 3) {
                        model.noteValues.remove(symptomID);
                    } else {
                        model.noteValues.put(symptomID, 3);
                    }
                    moveToFront(symptomID);
                }
            });

            star4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsHelper.getInstance().sendEvent(activity, "Click", String.valueOf(symptomID), "", null);
                    if (finalState == 4) {
                        model.noteValues.remove(symptomID);
                    } else {
                        model.noteValues.put(symptomID, 4);
                    }
                    moveToFront(symptomID);
                }
            });

            // Long press anywhere on the row; returning true consumes the event so no click
            // follows. The row's TextView is passed along so the dialog can prefill it and later
            // update it in place.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    AnalyticsHelper.getInstance().sendEvent(activity, "LongClick", String.valueOf(symptomID), "", null);
                    ActionTracker.getInstance().track(activity);
                    showRenameDialog(symptomID, map.get("type"), map, text);
                    return true;
                }
            });
            return view;
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(activity, TAG, 2, e, "");
            e.printStackTrace();
        }

        return null;
    }

    private View createTipView() {
        try {
            View view = LayoutInflater.from(activity).inflate(R.layout.npc_note_list_symp_tip, null);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(activity.getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            TextView tip = (TextView) view.findViewById(R.id.tip);
            // The rename hint is uppercased with the default locale.
            tip.setText(activity.getResources().getString(R.string.hold_to_rename).toUpperCase());
            // Tinted with the current theme color, looked up on each bind.
            tip.setTextColor(ThemeColors.getThemeColor(activity));
            return view;
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(activity, TAG, 3, e, "");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A custom name takes precedence. The method scans symp_rename_list in order and takes the
     * first entry whose key is the id; for example, {"symp_rename_list":[{"7":"Back ache"}]}
     * yields "Back ache" for id 7. If nothing matches or parsing fails (code 4), it falls back to
     * the string resource under map "name". If that also fails (code 5), it returns an empty
     * string.
     */
    private String getSymptomName(int symptomID, HashMap<String, Integer> map) {
        String name = "";
        if (!model.pendingHiddenIds.equals("")) {
            try {
                JSONObject json = new JSONObject(model.pendingHiddenIds);
                JSONArray array = json.getJSONArray("symp_rename_list");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject j = array.getJSONObject(i);
                    if (j.has(symptomID + "")) {
                        name = j.getString(symptomID + "");
                        break;
                    }
                }
            } catch (JSONException e) {
                AnalyticsHelper.getInstance().reportError(activity, TAG, 4, e, "");
                e.printStackTrace();
            }
        }
        if (name.equals("")) {
            try {
                name = activity.getString(map.get("name"));
            } catch (Exception e) {
                AnalyticsHelper.getInstance().reportError(activity, TAG, 5, e, "");
                e.printStackTrace();
            }
        }
        return name;
    }

    /**
     * Keeps allIds free of duplicates. An existing id is taken out before being inserted at index
     * 0; for example, [4, 9, 2] with id 2 becomes [2, 4, 9], and an id not yet present is simply
     * prepended.
     */
    private void moveToFront(int symptomID) {
        if (model.allIds.contains(symptomID)) {
            // Boxing the argument selects List.remove(Object); remove(int) would instead drop the
            // element at that index.
            model.allIds.remove(new Integer(symptomID));
            model.allIds.add(0, symptomID);
        } else {
            model.allIds.add(0, symptomID);
        }
        // Rebinds every row so the stars and their captured finalState reflect the new value.
        notifyDataSetChanged();
    }

    /**
     * The category label starts from the definition's type: 1 head, 2 body, 3 cervix, 4 fluid, 5
     * abdomen, 6 mental, and anything else shows head. From then on, the chosen body part lives
     * only in the label's text, which showBodyPartMenu rewrites.
     */
    private void showRenameDialog(final int symptomID, int type, final HashMap<String, Integer> map, final TextView textView) {
        try {
            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(activity);
            View dView = LayoutInflater.from(activity).inflate(R.layout.npc_dialog_rename, null);
            final EditText name = (EditText) dView.findViewById(R.id.name);
            final TextView category = (TextView) dView.findViewById(R.id.category);
            switch (type) {
                case 1:
                    category.setText(activity.getString(R.string.symp_body_head));
                    break;
                case 2:
                    category.setText(activity.getString(R.string.symp_body_body));
                    break;
                case 3:
                    category.setText(activity.getString(R.string.symp_body_cervix));
                    break;
                case 4:
                    category.setText(activity.getString(R.string.symp_body_fluid));
                    break;
                case 5:
                    category.setText(activity.getString(R.string.symp_body_abdomen));
                    break;
                case 6:
                    category.setText(activity.getString(R.string.symp_body_mental));
                    break;
                default:
                    category.setText(activity.getString(R.string.symp_body_head));
                    break;
            }
            // Hides the keyboard before the dropdown anchored under the label is shown.
            category.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(name.getWindowToken(), 0);
                    showBodyPartMenu(v, category);
                }
            });
            String Name = textView.getText().toString().trim();
            name.setText(Name);
            // Selects the whole current name so that typing replaces it.
            name.setSelection(0, Name.length());
            builder.setView(dView);
            builder.setPositiveButton(activity.getString(R.string.save), new DialogInterface.OnClickListener() {
                @SuppressWarnings("ConstantConditions")
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(name.getWindowToken(), 0);
                    dialog.dismiss();
                    //updateName
                    String newName = name.getText().toString().trim();
                    // A blank trimmed name is not saved. Instead a fresh dialog opens with the
                    // same arguments and prefills from textView, which still shows the old name;
                    // dialogShowing is left unchanged on this path.
                    if (newName.equals("")) {
                        showRenameDialog(symptomID, type, map, textView);
                    } else {
                        // A name equal to the default resource string is stored as no custom name,
                        // with the entry removed. This keeps the rename list limited to names that
                        // differ from their defaults.
                        activity.dialogShowing = false;

                        // need to update name
                        if (!newName.equals(activity.getString(map.get("name")))) {
                            saveCustomName(symptomID, newName, map);
                        } else {
                            removeCustomName(symptomID);
                        }
                        // Updates the row in place, then rebinds the list, which reads the name
                        // back through getSymptomName.
                        textView.setText(newName);
                        notifyDataSetChanged();
                        String oldType = "";
                        // Rebuilds the label the dialog started with, using the same mapping, so
                        // the comparison below detects only a category that was actually changed
                        // in the popup.
                        switch (type) {
                            case 1:
                                oldType = activity.getString(R.string.symp_body_head);
                                break;
                            case 2:
                                oldType = activity.getString(R.string.symp_body_body);
                                break;
                            case 3:
                                oldType = activity.getString(R.string.symp_body_cervix);
                                break;
                            case 4:
                                oldType = activity.getString(R.string.symp_body_fluid);
                                break;
                            case 5:
                                oldType = activity.getString(R.string.symp_body_abdomen);
                                break;
                            case 6:
                                oldType = activity.getString(R.string.symp_body_mental);
                                break;
                            default:
                                oldType = activity.getString(R.string.symp_body_head);
                                break;

                        }
                        String newType = category.getText().toString();

                        // Maps the chosen label back to its number, with a label that matches none
                        // falling back to 1. initAdapter runs only on a category change; a rename
                        // alone is covered by the rebind above.
                        if (!newType.equals(oldType)) {
                            if (newType.equals(activity.getString(R.string.symp_body_head))) {
                                saveCustomType(symptomID, 1);
                            } else if (newType.equals(activity.getString(R.string.symp_body_body))) {
                                saveCustomType(symptomID, 2);
                            } else if (newType.equals(activity.getString(R.string.symp_body_cervix))) {
                                saveCustomType(symptomID, 3);
                            } else if (newType.equals(activity.getString(R.string.symp_body_fluid))) {
                                saveCustomType(symptomID, 4);
                            } else if (newType.equals(activity.getString(R.string.symp_body_abdomen))) {
                                saveCustomType(symptomID, 5);
                            } else if (newType.equals(activity.getString(R.string.symp_body_mental))) {
                                saveCustomType(symptomID, 6);
                            }
                            else {
                                saveCustomType(symptomID, 1);
                            }
                            activity.initAdapter();
                        }
                    }
                }
            });
            String reset = activity.getString(R.string.reset);
            // When the locale's language code is empty, a fixed literal label is used instead of
            // the reset string resource.
            builder.setNegativeButton(activity.getResources().getConfiguration().locale.getLanguage().equals("") ? "Zurücksetzen" : reset, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Reset clears both the custom name and the custom type, and the row shows its
                    // default resource name again.
                    AnalyticsHelper.getInstance().sendEvent(activity, "reSetName", String.valueOf(symptomID), "", null);
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(name.getWindowToken(), 0);
                    activity.dialogShowing = false;
                    dialog.dismiss();
                    removeCustomName(symptomID);
                    textView.setText(activity.getString(map.get("name")));
                    notifyDataSetChanged();

                    // 检查是否恢复body part
                    if (removeCustomType(symptomID)) {
                        // Rebuilds only when a retype entry existed and was removed, since only
                        // then has the category changed.
                        activity.initAdapter();
                    }
                }
            });
            // Cancelling saves nothing and only clears the activity's flag.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    activity.dialogShowing = false;
                }
            });
            builder.show();

            // Toggles the keyboard 100 ms after show(), through a Handler on the current thread's
            // looper. SHOW_FORCED opens it without waiting for a touch on the field.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, 100);

        } catch (WindowManager.BadTokenException e) {
            // show() can throw BadTokenException when the activity's window cannot host a dialog.
            // The flag is cleared here as on the other exit paths.
            activity.dialogShowing = false;
            AnalyticsHelper.getInstance().reportError(activity, TAG, 6, e, "");
            e.printStackTrace();
        }
    }

    /**
     * Writes into model.pendingHiddenIds and then persists the same string through AppSettings, so
     * later getSymptomName calls on this adapter see it without a reload. The old entry for the id
     * loses its key, and a new one-key object is appended.
     */
    private void saveCustomName(int symptomID, String name, HashMap<String, Integer> map) {
        AnalyticsHelper.getInstance().sendEvent(activity, "addNewName", symptomID + "--" + name, "", null);
        try {
            JSONObject hiddenIDJson;
            JSONArray renameArray;
            // An empty string means no list exists yet. A non-empty string that lacks
            // symp_rename_list makes getJSONArray throw, and nothing is saved (code 7).
            if (model.pendingHiddenIds.equals("")) {
                hiddenIDJson = new JSONObject();
                renameArray = new JSONArray();
            } else {
                hiddenIDJson = new JSONObject(model.pendingHiddenIds);
                renameArray = hiddenIDJson.getJSONArray("symp_rename_list");
                for (int i = 0; i < renameArray.length(); i++) {
                    JSONObject j = renameArray.getJSONObject(i);
                    if (j.has(symptomID + "")) {
                        j.remove(symptomID + ""); //删除老数据
                        break;
                    }
                }
            }

            JSONObject nameJson = new JSONObject();
            nameJson.put(symptomID + "", name);
            renameArray.put(nameJson);
            hiddenIDJson.put("symp_rename_list", renameArray);
            // Drops empty objects left by key removals when a comma follows them: [{},{"7":"X"}]
            // becomes [{"7":"X"}]. Because the new entry is always appended last, an entry emptied
            // here is never the final element.
            model.pendingHiddenIds = hiddenIDJson.toString().replace("{},", "");
            AppSettings.setSymptomRenameList(activity, model.pendingHiddenIds);
        } catch (JSONException e) {
            AnalyticsHelper.getInstance().reportError(activity, TAG, 7, e, "");
            e.printStackTrace();
        }
    }

    /**
     * Uses the same scheme as saveCustomName, but for symp_retype_list, read fresh from
     * AppSettings rather than from model, with the type number as the value. For example, moving
     * id 7 to fluid gives {"symp_retype_list":[{"7":4}]}.
     */
    private void saveCustomType(int symptomID, int type) {
        AnalyticsHelper.getInstance().sendEvent(activity, "addNewType", symptomID + "--" + type, "", null);
        try {
            String data = AppSettings.getSymptomRetypeList(activity);
            JSONObject json;
            JSONArray array;
            if (data.equals("")) {
                json = new JSONObject();
                array = new JSONArray();
            } else {
                json = new JSONObject(data);
                array = json.getJSONArray("symp_retype_list");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject j = array.getJSONObject(i);
                    if (j.has(String.valueOf(symptomID))) {
                        j.remove(String.valueOf(symptomID));//删除老数据
                        break;
                    }
                }
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put(String.valueOf(symptomID), type);
            array.put(jsonObject);
            json.put("symp_retype_list", array);
            AppSettings.setSymptomRetypeList(activity, json.toString().replace("{},", ""));
        } catch (JSONException e) {
            AnalyticsHelper.getInstance().reportError(activity, TAG, 8, e, "");
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no list exists. Otherwise removes the key from the first entry holding it
     * and saves. The cleanup replace only drops an empty object that has a comma after it, so an
     * emptied last entry stays in the stored string as {}.
     */
    private void removeCustomName(int symptomID) {
        if (!model.pendingHiddenIds.equals("")) {
            try {
                JSONObject hiddenIDJson = new JSONObject(model.pendingHiddenIds);
                JSONArray renameArray = hiddenIDJson.getJSONArray("symp_rename_list");
                for (int i = 0; i < renameArray.length(); i++) {
                    JSONObject j = renameArray.getJSONObject(i);
                    if (j.has(String.valueOf(symptomID))) {
                        j.remove(String.valueOf(symptomID));
                        break;
                    }
                }
                model.pendingHiddenIds = hiddenIDJson.toString().replace("{},", "");
                AppSettings.setSymptomRenameList(activity, model.pendingHiddenIds);
            } catch (JSONException e) {
                AnalyticsHelper.getInstance().reportError(activity, TAG, 9, e, "");
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when an entry for the id was found and removed. The list is written back
     * whether or not a match was found, and false also covers an empty list or a parse failure
     * (code 10).
     */
    private boolean removeCustomType(int symptomID) {
        String data = AppSettings.getSymptomRetypeList(activity);
        if (!data.equals("")) {
            try {
                JSONObject json = new JSONObject(data);
                JSONArray array = json.getJSONArray("symp_retype_list");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject j = array.getJSONObject(i);
                    if (j.has(String.valueOf(symptomID))) {
                        j.remove(String.valueOf(symptomID));
                        // 保存数据
                        AppSettings.setSymptomRetypeList(activity, json.toString().replace("{},", ""));
                        return true;
                    }
                }
                // 保存数据
                AppSettings.setSymptomRetypeList(activity, json.toString().replace("{},", ""));
            } catch (JSONException e) {
                AnalyticsHelper.getInstance().reportError(activity, TAG, 10, e, "");
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * The popup lists the six body parts except the one the label currently shows; a label
     * matching none leaves all six visible. Picking a row only rewrites the label text, and saving
     * happens later in the dialog's positive button.
     */
    private void showBodyPartMenu(View v, final TextView category) {
        try {
            View view = LayoutInflater.from(activity).inflate(R.layout.npc_dialog_menu_symp, null);
            RelativeLayout headLayout = (RelativeLayout) view.findViewById(R.id.head_layout);
            RelativeLayout bodyLayout = (RelativeLayout) view.findViewById(R.id.body_layout);
            RelativeLayout cervixLayout = (RelativeLayout) view.findViewById(R.id.cervix_layout);
            RelativeLayout fluidLayout = (RelativeLayout) view.findViewById(R.id.fluid_layout);
            RelativeLayout abdomenLayout = (RelativeLayout) view.findViewById(R.id.abdomen_layout);
            RelativeLayout mentalLayout = (RelativeLayout) view.findViewById(R.id.mental_layout);
            final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Focusable, so the popup receives touches and key events while it is open.
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
            popupWindow.setAnimationStyle(R.style.popup_animation);
            if (category.getText().toString().equals(activity.getString(R.string.symp_body_head))) {
                headLayout.setVisibility(View.GONE);
            } else if (category.getText().toString().equals(activity.getString(R.string.symp_body_body))) {
                bodyLayout.setVisibility(View.GONE);
            } else if (category.getText().toString().equals(activity.getString(R.string.symp_body_cervix))) {
                cervixLayout.setVisibility(View.GONE);
            } else if (category.getText().toString().equals(activity.getString(R.string.symp_body_fluid))) {
                fluidLayout.setVisibility(View.GONE);
            } else if (category.getText().toString().equals(activity.getString(R.string.symp_body_abdomen))) {
                abdomenLayout.setVisibility(View.GONE);
            } else if (category.getText().toString().equals(activity.getString(R.string.symp_body_mental))) {
                mentalLayout.setVisibility(View.GONE);
            }

            headLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    category.setText(activity.getString(R.string.symp_body_head));
                    popupWindow.dismiss();
                }
            });
            bodyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    category.setText(activity.getString(R.string.symp_body_body));
                    popupWindow.dismiss();
                }
            });
            cervixLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    category.setText(activity.getString(R.string.symp_body_cervix));
                    popupWindow.dismiss();
                }
            });
            fluidLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    category.setText(activity.getString(R.string.symp_body_fluid));
                    popupWindow.dismiss();
                }
            });
            abdomenLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    category.setText(activity.getString(R.string.symp_body_abdomen));
                    popupWindow.dismiss();
                }
            });
            mentalLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    category.setText(activity.getString(R.string.symp_body_mental));
                    popupWindow.dismiss();
                }
            });
            // Anchored directly below the category label with no offset. Failures here are only
            // printed and are not reported to analytics.
            popupWindow.showAsDropDown(v, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the card's inner LinearLayout, found by id parent, into which onBindViewHolder swaps
     * each row's content. The field is null when that id is absent, and binding then skips the
     * row.
     */
    public static class SymptomViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout layout;

        public SymptomViewHolder(View v) {
            super(v);
            layout = (LinearLayout) v.findViewById(R.id.parent);
        }

        public LinearLayout getLayout() {
            return layout;
        }
    }
}
