/*
 * Builds the cards of an intercourse-notes list, with one RecyclerView row for each entry of
 * itemTypes; each row's view type picks which card is built when the row is bound. All cards read
 * and write one shared CellDisplay: option taps change its fields, and its marked and highlighted
 * flags decide whether cards hidden in AppSettings are still drawn and whether the More card
 * appears. Tapping a card's body opens a popup that stores a show or hide preference and asks the
 * adapter to rebind the affected rows. Each card builder catches its own exceptions, reports them
 * with a distinct code and returns null, so binding then adds nothing for that row.
 */
package com.jalravia.period.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.model_compat.BBSItem;
import com.jalravia.period.BaseActivity;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.analytics.CycleFormatter;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.model_compat.CellDisplay;
import com.jalravia.period.setting.ForumActivity;
import com.jalravia.period.subnote.NoteIntercourseActivity;
import com.jalravia.period.theme.ThemeColors;
import com.jalravia.period.view.OrgansmChart;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Adapter whose rows all use one generic holder; the real card content is inflated fresh on every
 * bind and placed in that holder, and all state is shared through the display object and a few
 * adapter fields.
 */
public class IntercourseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for inflation, resources and analytics, and cast to BaseActivity or
     * NoteIntercourseActivity in some builders, so it must be an instance of those activities for
     * those cards to work.
     */
    private Context context;
    /**
     * View-type code for each position, read by getItemCount and getItemViewType; the popup also
     * searches it with indexOf to turn a card's code back into a row position, so each code is
     * expected to appear once.
     */
    private ArrayList<Integer> itemTypes;
    /**
     * Shared, mutable state for every card: option taps write into it, and the marked and
     * highlighted flags steer which cards onBindViewHolder draws.
     */
    private CellDisplay display;
    /**
     * Only the value 1 enables the condom, orgasm and times cards and the single-row refresh in
     * the popup; any other value makes those builders return null.
     */
    private int mode;
    /**
     * Time of the last accepted tap on an orgasm option; it is one field for the adapter, so a tap
     * on either option blocks a tap on the other within the next 300 ms.
     */
    private long lastClickTime = 0L;

    /**
     * Generic holder that only finds the container each card is added into; it holds no per-card
     * views because the card is rebuilt on each bind.
     */
    public static class LayoutHolder extends RecyclerView.ViewHolder {
        private final LinearLayout layout;

        public LayoutHolder(View itemView) {
            super(itemView);
            // Can be null if the inflated layout lacks this id, in which case onBindViewHolder
            // returns without drawing anything.
            layout = (LinearLayout)itemView.findViewById(R.id.parent);
        }

        public LinearLayout getLayout() {
            return layout;
        }
    }

    public IntercourseAdapter(Context context, ArrayList<Integer> types, CellDisplay display, int mode) {
        this.context = context;
        itemTypes = types;
        this.display = display;
        this.mode = mode;
    }

    @Override
    public int getItemCount() {
        return itemTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the stored code itself, so the codes 0, 1, 3, 4, 6, 7, 8 and 9 used in
        // onBindViewHolder are view types; any other code hits the default branch and leaves the
        // row empty.
        return itemTypes.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same empty card shell. Inflating with a null parent drops the
        // root layout parameters declared in the XML.
        View itemView = LayoutInflater.from(context).inflate(R.layout.npc_base_cardview, null);
        return new LayoutHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Holders are recycled between positions, so the shell may still hold a card from an
        // earlier row; clearing it first stops two cards from stacking in one row.
        LinearLayout base = ((LayoutHolder)holder).getLayout();
        if (base == null) {
            return;
        }
        base.removeAllViews();
        // Each card is drawn when its AppSettings flag is on or when display.marked forces every
        // card on. Otherwise display.highlighted is set so the More card (code 9) will offer to
        // reveal hidden cards. For codes 0 and 1 the flag is set only when mode is 1; the other
        // codes set it in any mode.
        switch (getItemViewType(position)) {
            case 0:
                if (AppSettings.isCondomShown(context) || display.marked) {
                    View v = createCondomView(context);
                    if (v != null) {
                        base.addView(v);
                    }
                } else if (mode == 1) {
                    display.highlighted = true;
                }
                break;
            case 1:
                if (AppSettings.isOrgasmShown(context) || display.marked) {
                    View v = createOrgasmView(context);
                    if (v != null) {
                        base.addView(v);
                    }
                } else if (mode == 1) {
                    display.highlighted = true;
                }
                break;
            // Codes 3 through 8 set highlighted even outside mode 1, although the times card
            // itself is drawn only in mode 1.
            case 3:
                if (AppSettings.isOrgasmChartShown(context) || display.marked) {
                    View v = createOrgasmChartView(context);
                    if (v != null) {
                        base.addView(v);
                    }
                } else {
                    display.highlighted = true;
                }
                break;
            case 4:
                if (AppSettings.isTimesShown(context) || display.marked) {
                    View v = createTimesView(context);
                    if (v != null) {
                        base.addView(v);
                    }
                } else {
                    display.highlighted = true;
                }
                break;
            case 6:
                if (AppSettings.isChartShown(context) || display.marked) {
                    View v = createChartView(context);
                    if (v != null) {
                        base.addView(v);
                    }
                } else {
                    display.highlighted = true;
                }
                break;
            case 7:
                if (AppSettings.isBbsShown(context) || display.marked) {
                    // The forum card is added only when a post is present, because createBbsView
                    // reads the post's fields without checking for null.
                    if (display.bbsPost != null) {
                        View v = createBbsView(context);
                        if (v != null) {
                            base.addView(v);
                        }
                    }
                } else {
                    display.highlighted = true;
                }
                break;
            case 8:
                if (AppSettings.isFrequencyShown(context) || display.marked) {
                    View v = createFrequencyView(context);
                    if (v != null) {
                        base.addView(v);
                    }
                } else {
                    display.highlighted = true;
                }
                break;
            // The More card reads highlighted at its own bind time, so it reflects only the hidden
            // cards whose rows were bound before it.
            case 9:
                if (display.highlighted) {
                    View v = createMoreView(context);
                    if (v != null) {
                        base.addView(v);
                    }
                }
                break;
            default:
                break;
        }
    }

    private View createCondomView(final Context context) {
        try {
            // Outside mode 1 this card is never built, and the caller adds nothing for the row.
            if (mode != 1) {
                return null;
            }
            // Making the card focusable lets it take focus in touch mode.
            final View view = LayoutInflater.from(context).inflate(R.layout.npc_note_intercourse_condom, null);
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            final RelativeLayout non = (RelativeLayout) view.findViewById(R.id.no_condom_layout);
            final RelativeLayout cd = (RelativeLayout) view.findViewById(R.id.with_condom_layout);
            ImageView img_non = (ImageView) view.findViewById(R.id.img_no_condom);
            ImageView img_cd = (ImageView) view.findViewById(R.id.img_use_condom);

            // flagged true means the with-condom option is selected. The selected option gets the
            // intercourse_option_selected colour and the other gets no_color.
            if (display.flagged) {
                non.setBackgroundColor(context.getResources().getColor(R.color.no_color));
                cd.setBackgroundColor(context.getResources().getColor(R.color.intercourse_option_selected));
            } else {
                non.setBackgroundColor(context.getResources().getColor(R.color.intercourse_option_selected));
                cd.setBackgroundColor(context.getResources().getColor(R.color.no_color));
            }

            // For Arabic locales the two option images are hidden and only the text of each option
            // stays.
            if (context.getResources().getConfiguration().locale.getLanguage().equals("ar")) {
                img_non.setVisibility(View.GONE);
                img_cd.setVisibility(View.GONE);
            }

            // The two option taps form a two-way choice: each sends an analytics event, writes
            // display.flagged and recolours both halves at once, so exactly one half shows the
            // selected colour after any tap.
            non.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsHelper.getInstance().sendEventByMode(context, "做爱信息页面", "点击选择不带套" , "", null);
                    display.flagged = false;
                    non.setBackgroundColor(context.getResources().getColor(R.color.intercourse_option_selected));
                    cd.setBackgroundColor(context.getResources().getColor(R.color.no_color));
                }
            });

            cd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsHelper.getInstance().sendEventByMode(context, "做爱信息页面", "点击选择带套" , "", null);
                    display.flagged = true;
                    non.setBackgroundColor(context.getResources().getColor(R.color.no_color));
                    cd.setBackgroundColor(context.getResources().getColor(R.color.intercourse_option_selected));
                }
            });

            // A tap on the card outside the two options opens the show/hide popup, anchored at the
            // card's dialog_position view and stored under the condom_option key.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOptionMenu(context, view.findViewById(R.id.dialog_position), view, AppSettings.isCondomShown(context), "condom_option", 0);
                }
            });

            return view;
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(context, "IntercourseAdapter", 0, e, "");
            e.printStackTrace();
            return null;
        }
    }

    private View createOrgasmView(final Context context) {
        try {
            // Like the condom card, this one exists only in mode 1.
            if (mode != 1) {
                return null;
            }
            final View view = LayoutInflater.from(context).inflate(R.layout.npc_note_intercourse_organsm, null);
            final RelativeLayout non = (RelativeLayout) view.findViewById(R.id.no_org_layout);
            final RelativeLayout org = (RelativeLayout) view.findViewById(R.id.org_layout);

            // display.dayNumber holds the orgasm choice here: 1 highlights the "no" option, 2
            // highlights the "yes" option, and any other value, such as 0, leaves both unselected.
            switch (display.dayNumber) {
                case 1:
                    non.setBackgroundColor(context.getResources().getColor(R.color.intercourse_option_selected));
                    org.setBackgroundColor(context.getResources().getColor(R.color.no_color));
                    break;
                case 2:
                    non.setBackgroundColor(context.getResources().getColor(R.color.no_color));
                    org.setBackgroundColor(context.getResources().getColor(R.color.intercourse_option_selected));
                    break;
                default:
                    non.setBackgroundColor(context.getResources().getColor(R.color.no_color));
                    org.setBackgroundColor(context.getResources().getColor(R.color.no_color));
                    break;
            }

            non.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v1) {
                    // ignore taps within 300 ms of the previous one
                    if (System.currentTimeMillis() - lastClickTime < 300) {
                        return;
                    }
                    // Only a tap that passes the 300 ms guard updates lastClickTime. Tapping the
                    // already selected option clears the choice back to 0, and tapping the other
                    // option selects it. The activity is then asked to refresh, which relies on
                    // context being a NoteIntercourseActivity.
                    lastClickTime = System.currentTimeMillis();

                    if (display.dayNumber == 1) {
                        AnalyticsHelper.getInstance().sendEventByMode(context, "做爱信息页面", "点击选择高潮_取消" , "", null);
                        display.dayNumber = 0;
                        non.setBackgroundColor(context.getResources().getColor(R.color.no_color));
                        org.setBackgroundColor(context.getResources().getColor(R.color.no_color));
                    } else {
                        AnalyticsHelper.getInstance().sendEventByMode(context, "做爱信息页面", "点击选择高潮_NO" , "", null);
                        display.dayNumber = 1;
                        non.setBackgroundColor(context.getResources().getColor(R.color.intercourse_option_selected));
                        org.setBackgroundColor(context.getResources().getColor(R.color.no_color));
                    }

                    ((NoteIntercourseActivity) context).refreshData();
                }
            });

            org.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v2) {
                    // ignore taps within 300 ms of the previous one
                    if (System.currentTimeMillis() - lastClickTime < 300) {
                        return;
                    }
                    // This is the mirror of the "no" handler, using value 2. For example, with
                    // dayNumber at 1, a tap here sets it to 2, and a second tap more than 300 ms
                    // later resets it to 0.
                    lastClickTime = System.currentTimeMillis();

                    if (display.dayNumber == 2) {
                        AnalyticsHelper.getInstance().sendEventByMode(context, "做爱信息页面", "点击选择高潮_取消" , "", null);
                        display.dayNumber = 0;
                        non.setBackgroundColor(context.getResources().getColor(R.color.no_color));
                        org.setBackgroundColor(context.getResources().getColor(R.color.no_color));
                    } else {
                        AnalyticsHelper.getInstance().sendEventByMode(context, "做爱信息页面", "点击选择高潮_YES" , "", null);
                        display.dayNumber = 2;
                        non.setBackgroundColor(context.getResources().getColor(R.color.no_color));
                        org.setBackgroundColor(context.getResources().getColor(R.color.intercourse_option_selected));
                    }

                    ((NoteIntercourseActivity) context).refreshData();
                }
            });

            // Opens the show/hide popup for this card under the org_option key, passing view-type
            // code 1 so the popup can find the row again.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v3) {
                    showOptionMenu(context, view.findViewById(R.id.dialog_position), view, AppSettings.isOrgasmShown(context), "org_option", 1);
                }
            });

            return view;
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(context, "IntercourseAdapter", 1, e, "");
            e.printStackTrace();
            return null;
        }
    }

    private View createOrgasmChartView(final Context context) {
        try {
            final View view = LayoutInflater.from(context).inflate(R.layout.npc_note_intercourse_organsm_report, null);
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.organsm_chart_layout);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOptionMenu(context, view.findViewById(R.id.dialog_position), view, AppSettings.isOrgasmChartShown(context), "org_report_option", 3);
                }
            });

            // The ratio column/row is turned into a whole percentage, rounding half up. For
            // example, 2/3 gives 66.67 and becomes 67, and 3/4 gives 75. A row of 0 skips the
            // division and leaves 0%.
            int percentage = 0;
            if (display.row != 0) {
                percentage = new BigDecimal(display.column * 100f / display.row).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            }
            // The chart container is emptied before one new chart is added, so only a single chart
            // is ever shown.
            layout.removeAllViews();
            layout.addView(new OrgansmChart(context, percentage));
            return view;
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(context, "IntercourseAdapter", 2, e, "");
            e.printStackTrace();
            return null;
        }
    }

    private View createChartView(final Context context) {
        try {
            // No card is built without an events list, and the caller then adds nothing for the
            // row.
            if (display.events == null) {
                return null;
            }
            final View view = LayoutInflater.from(context).inflate(R.layout.npc_note_intercourse_chart, null);
            view.setTag("chart_index");
            RecyclerView scrollView = (RecyclerView) view.findViewById(R.id.intercourse_sex_chart_layout);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isShown = AppSettings.isChartShown(context);
                    showOptionMenu(context, view.findViewById(R.id.dialog_position), view, isShown, "chart_option", 6);
                }
            });

            LinearLayoutManager manager = new LinearLayoutManager(context);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            // The horizontal list starts scrolled to its last event, so the newest entries are
            // visible first.
            manager.scrollToPosition(display.events.size() - 1);
            scrollView.setLayoutManager(manager);
            // Removing the item animator means data changes redraw the chart bars with no change
            // animation.
            scrollView.setItemAnimator(null);
            scrollView.setAdapter(new SexChartAdapter(context, display.events));

            return view;
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(context, "IntercourseAdapter", 3, e, "");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Expects display.bbsPost to be non-null, as onBindViewHolder checks before calling. It fills
     * two post previews and a "see more" link from that one item, and each of them opens
     * ForumActivity with Type 7 and a URL taken from a different field.
     */
    public View createBbsView(final Context context) {
        try {
            final View view = LayoutInflater.from(context).inflate(R.layout.npc_note_intercourse_bbs, null);

            LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.bbs_hot_layout);
            ImageView img1 = (ImageView) view.findViewById(R.id.bbs_hot_image);
            TextView poster1 = (TextView) view.findViewById(R.id.bbs_hot_poster);
            TextView title1 = (TextView) view.findViewById(R.id.bbs_hot_title);
            TextView content1 = (TextView) view.findViewById(R.id.bbs_hot_content);
            TextView view1 = (TextView) view.findViewById(R.id.bbs_hot_view_count);
            TextView reply1 = (TextView) view.findViewById(R.id.bbs_hot_reply_count);

            LinearLayout layout2 = (LinearLayout) view.findViewById(R.id.bbs_new_layout);
            ImageView img2 = (ImageView) view.findViewById(R.id.bbs_new_image);
            TextView poster2 = (TextView) view.findViewById(R.id.bbs_new_poster);
            TextView title2 = (TextView) view.findViewById(R.id.bbs_new_title);
            TextView content2 = (TextView) view.findViewById(R.id.bbs_new_content);
            TextView view2 = (TextView) view.findViewById(R.id.bbs_new_view_count);
            TextView reply2 = (TextView) view.findViewById(R.id.bbs_new_reply_count);

            TextView view4 = (TextView) view.findViewById(R.id.bbs_name);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOptionMenu(context, view.findViewById(R.id.dialog_position), view, AppSettings.isBbsShown(context), "bbs1_option", 7);
                }
            });

            // Both previews and the link read this same object; the later final copies refer to
            // the same item.
            final BBSItem bbsPost = display.bbsPost;

            // An empty string in this URL field hides the first preview completely, together with
            // its tap handler.
            if (bbsPost.getImageUrl().equals("")) {
                layout1.setVisibility(View.GONE);
            } else {
                layout1.setVisibility(View.VISIBLE);
                poster1.setText(bbsPost.getAuthor());
                title1.setText("\"" + bbsPost.getAuthorAvatar() + "\"");
                content1.setText(Html.fromHtml(bbsPost.getCreateTime()));
                view1.setText(String.valueOf(bbsPost.getReplyCount()));
                reply1.setText(String.valueOf(bbsPost.getViewCount()));
                layout1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsHelper.getInstance().sendEventByMode(context, "做爱信息页面", "点击帖子_ap_最热", "", null);
                        Intent intent = new Intent(context, ForumActivity.class);
                        intent.putExtra("Type", 7);
                        intent.putExtra("Url", bbsPost.getImageUrl());
                        context.startActivity(intent);
                    }
                });
            }

            final BBSItem finalBbsPost = bbsPost;
            // The second preview is hidden in the same way when its own URL field is empty, and it
            // launches ForumActivity with that field as the Url extra.
            if (bbsPost.getLastReply().equals("")) {
                layout2.setVisibility(View.GONE);
            } else {
                layout2.setVisibility(View.VISIBLE);
                poster2.setText(bbsPost.getCategory());
                title2.setText("\"" + bbsPost.getTag() + "\"");
                content2.setText(Html.fromHtml(bbsPost.getSummary()));
                view2.setText(String.valueOf(bbsPost.getLikeCount()));
                reply2.setText(String.valueOf(bbsPost.getFavoriteCount()));
                layout2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsHelper.getInstance().sendEventByMode(context, "做爱信息页面", "点击帖子_ap_最新", "", null);
                        Intent intent = new Intent(context, ForumActivity.class);
                        intent.putExtra("Type", 7);
                        intent.putExtra("Url", finalBbsPost.getLastReply());
                        context.startActivity(intent);
                    }
                });
            }

            final BBSItem finalBbsPost1 = bbsPost;
            view4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsHelper.getInstance().sendEventByMode(context, "做爱信息页面", "点击帖子_ap_更多", "", null);
                    Intent intent = new Intent(context, ForumActivity.class);
                    intent.putExtra("Type", 7);
                    intent.putExtra("Url", finalBbsPost1.getTitle());
                    context.startActivity(intent);
                }
            });

            // In every language except Spanish the link label gets the post's id appended after
            // the see_more_in string. Both forms are upper-cased.
            if (!((BaseActivity) context).locale.getLanguage().toLowerCase().equals("es")) {
                view4.setText((this.context.getString(R.string.see_more_in) + " "
                        + bbsPost.getId()).toUpperCase());
            } else {
                view4.setText(this.context.getString(R.string.see_more_in).toUpperCase());
            }

            // A bitmap is set only when it exists and has not been recycled, since drawing a
            // recycled bitmap throws; otherwise the images keep what the layout provides.
            if (display.iconBitmap != null && !display.iconBitmap.isRecycled()) {
                img1.setImageBitmap(display.iconBitmap);
            }
            if (display.thumbnail != null && !display.thumbnail.isRecycled()) {
                img2.setImageBitmap(display.thumbnail);
            }

            return view;

        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(context, "IntercourseAdapter", 4, e, "");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Shows two frequency figures in the theme colour. Each is a count from display followed by a
     * unit word, or a backslash when the count is negative.
     */
    private View createFrequencyView(final Context context) {
        try {
            final View view = LayoutInflater.from(context).inflate(R.layout.npc_note_intercourse_freq, null);

            TextView sex = (TextView) view.findViewById(R.id.freg_sex);
            sex.setTextColor(ThemeColors.getThemeColor(context));
            TextView org = (TextView) view.findViewById(R.id.freg_org);
            org.setTextColor(ThemeColors.getThemeColor(context));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOptionMenu(context, view.findViewById(R.id.dialog_position), view, AppSettings.isFrequencyShown(context), "freq_option", 8);
                }
            });

            String language = ((BaseActivity) context).locale.getLanguage().toLowerCase();
            // A negative count marks a missing value and is shown as a single backslash instead of
            // a number.
            if (display.pillCount < 0) {
                sex.setText("\\");
            } else {
                // Korean and Japanese use the fixed times_a_day string as the unit. Other
                // languages get a unit word that CycleFormatter picks from the count, for example
                // 3 followed by whatever format(3, context) returns.
                if (language.equals("ko") || language.equals("ja")) {
                    sex.setText(display.pillCount + " " + context.getString(R.string.times_a_day));
                } else {
                    sex.setText(display.pillCount + " " + CycleFormatter.format(display.pillCount, context));
                }
            }

            if (display.noteCount < 0) {
                org.setText("\\");
            } else {
                // The second figure is formatted by the same rules, except that Japanese also
                // appends a fixed suffix after the unit.
                if (language.equals("ja")) {
                    org.setText(display.noteCount + " " + context.getString(R.string.times_a_day) + " 感じた");
                } else if (language.equals("ko")) {
                    org.setText(display.noteCount + " " + context.getString(R.string.times_a_day));
                } else {
                    org.setText(display.noteCount + " " + CycleFormatter.format(display.noteCount, context));
                }
            }

            return view;
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(context, "IntercourseAdapter", 5, e, "");
            e.printStackTrace();
            return null;
        }
    }

    private View createMoreView(final Context context) {
        try {
            final View view = LayoutInflater.from(context).inflate(R.layout.npc_note_intercourse_more, null);

            // Tapping More sets marked, which makes every card draw whatever its setting, and
            // clears highlighted, which hides the More card itself. A full rebind is then needed
            // because every row's decision changes.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v1) {
                    AnalyticsHelper.getInstance().sendEventByMode(context, "做爱信息页面", "点击More" , "", null);
                    display.marked = true;
                    display.highlighted = false;
                    notifyDataSetChanged();
                }
            });

            return view;
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(context, "IntercourseAdapter", 6, e, "");
            e.printStackTrace();
            return null;
        }
    }

    private View createTimesView(final Context context) {
        try {
            // This card is also built only in mode 1.
            if (mode != 1) {
                return null;
            }
            final View view = LayoutInflater.from(context).inflate(R.layout.npc_note_intercourse_times, null);

            final TextView count = (TextView) view.findViewById(R.id.muti_sex_count);
            ImageView reduce = (ImageView) view.findViewById(R.id.muti_sex_reduce);
            ImageView plus = (ImageView) view.findViewById(R.id.muti_sex_plus);

            // The counter is kept between 1 and 99: minus acts only above 1 and plus only below
            // 99. For example, at 1 a minus tap does nothing and sends no event. Each change is
            // written into display and shown right away, without a rebind.
            count.setText("" + display.symptomCount);

            reduce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v1) {
                    if (display.symptomCount > 1) {
                        AnalyticsHelper.getInstance().sendEventByMode(context, "做爱信息页面", "点击选择做爱次数-" , "", null);
                        display.symptomCount--;
                        count.setText(String.valueOf(display.symptomCount));
                    }
                }
            });

            plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v1) {
                    if (display.symptomCount < 99) {
                        AnalyticsHelper.getInstance().sendEventByMode(context, "做爱信息页面", "点击选择做爱次数+" , "", null);
                        display.symptomCount++;
                        count.setText(String.valueOf(display.symptomCount));
                    }
                }
            });

            // A tap on the card's background opens the show/hide popup under the sex_times_option
            // key, passing code 4.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v1) {
                    showOptionMenu(context, view.findViewById(R.id.dialog_position), view, AppSettings.isTimesShown(context), "sex_times_option", 4);
                }
            });

            return view;
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(context, "IntercourseAdapter", 7, e, "");
            e.printStackTrace();
            return null;
        }
    }

    // Popup offering to hide or show the card stored under the given preference key
    private void showOptionMenu(final Context context, View parent, final View view,
                                boolean isShown, final String key, final int adapterPosition) {
        // adapterPosition receives each card's view-type number, which is looked up in itemTypes
        // to find its position when refreshing.
        try {
            int xoff = 0;
            int yoff = 0;
            // The popup offers only one choice: the hide row when the card is currently shown, the
            // show row otherwise.
            final View dialogLayout = LayoutInflater.from(this.context).inflate(R.layout.npc_dialog_menu_intercourse, null);
            RelativeLayout hideLayout = (RelativeLayout) dialogLayout.findViewById(R.id.hide_layout);
            RelativeLayout showLayout = (RelativeLayout) dialogLayout.findViewById(R.id.show_layout);
            // The popup is focusable and sized to its content, so it takes input until it is
            // dismissed.
            final PopupWindow window = new PopupWindow(dialogLayout, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setFocusable(true);
            // 0x000000 has a zero alpha byte, so the popup background is fully transparent.
            window.setBackgroundDrawable(new ColorDrawable(0x000000));
            window.setAnimationStyle(R.style.popup_animation);

            if (isShown) {
                showLayout.setVisibility(View.GONE);
            } else {
                hideLayout.setVisibility(View.GONE);
            }

            hideLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v1) {
                    AnalyticsHelper.getInstance().sendEventByMode(context, "做爱信息页面", "点击隐藏" , key, null);
                    // The condom card keeps its visibility as a state value (2 means hidden here)
                    // through setCondomState; every other card stores a boolean under its own key.
                    if (key.equals("condom_option")) {
                        AppSettings.setCondomState(context, 2);
                    } else {
                        AppSettings.getPrefs(context).edit().putBoolean(key, false).apply();
                    }

                    // When marked is set, every card stays drawn whatever the settings say, so no
                    // rebind is needed.
                    if (!display.marked) {
                        if (mode == 1) {
                            // In mode 1 only the row whose view-type code matches is rebound; that
                            // bind then finds the setting off and sets highlighted. In other modes
                            // the first five rows are rebound instead.
                            notifyItemChanged(itemTypes.indexOf(adapterPosition));
                        } else {
                            notifyItemRangeChanged(0, 5);
                        }
                    }

                    window.dismiss();
                }
            });

            final PopupWindow finalWindow = window;
            showLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v1) {
                    // The condom card is stored as state 1 here, and other cards as true under
                    // their key. The card itself is not rebound; only the More card may change.
                    if (key.equals("condom_option")) {
                        AppSettings.setCondomState(context, 1);
                    } else {
                        AppSettings.getPrefs(context).edit().putBoolean(key, true).apply();
                    }

                    // Sets the flag and rebinds the More card once, unless all cards are already
                    // shown or the flag is already set.
                    if (!display.marked && !display.highlighted) {
                        display.highlighted = true;
                        int morePosition = itemTypes.indexOf(9);
                        if (morePosition >= 0) {
                            notifyItemChanged(morePosition);
                        }
                    }

                    finalWindow.dismiss();
                }
            });

            // The popup drops down below the card's dialog_position view with no offset.
            window.showAsDropDown(parent, xoff, yoff);
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(context, "IntercourseAdapter", 8, e, "");
            e.printStackTrace();
        }
    }

}
