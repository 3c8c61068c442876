/*
 * Builds the cards of a RecyclerView that edits the cervical-mucus and cervix values held in a
 * Cell's note. Each list entry is a map whose "type" value picks a card. Type 1 builds a card of
 * up to five mucus rows with four stars each, and type 2 builds a card of three groups with three
 * text levels each. Every bind inflates a fresh card into a shared wrapper shell, and every tap
 * writes straight into the current Cell's note and then redraws only its own row or group. Taps
 * also keep two "row:level" keys on the note that name the latest selection, and
 * refreshNoteSelection recomputes them when the selected value is cleared.
 */
package com.jalravia.period.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.BaseActivity;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.model.Cell;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds no card state of its own between binds. The values live on cell.getNote(), and the views
 * are rebuilt on every bind, so redrawing a card only takes a rebind.
 */
public class CervicalMucusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds one map per list position. The key "type" selects the card. A type 1 entry also needs
     * the keys showDry, showSticky, showCreamy, showWatery and showEgg, each set to 1 to show that
     * row and to any other value to hide it. The list is stored as given, not copied.
     */
    private ArrayList<HashMap<String, Integer>> items;
    /**
     * Serves as the Context for inflating layouts and looking up strings and colors. It is also
     * the activity passed to AnalyticsHelper when building a card fails.
     */
    private BaseActivity activity;
    /**
     * Every listener reads this field at click time instead of capturing it at bind. Whatever Cell
     * is stored here when a star or level is tapped is therefore the one whose note gets written.
     */
    private Cell cell;

    /**
     * Replacing the Cell redraws nothing. Bound cards keep showing the old note's stars and levels
     * until they are bound again, yet their listeners already write into the new note.
     */
    public void setCell(Cell cell) {
        this.cell = cell;
    }

    /**
     * Stores the arguments as given. The Cell goes through setCell, so the constructor and a later
     * swap share one path.
     */
    public CervicalMucusAdapter(BaseActivity activity, ArrayList<HashMap<String, Integer>> items, Cell cell) {
        this.activity = activity;
        this.items = items;
        setCell(cell);
    }

    /**
     * Unboxes the entry's "type" Integer, so an entry without that key throws a
     * NullPointerException here, before any card is built. Values other than 1 and 2 are accepted
     * but produce an empty card in onBindViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).get("type");
    }


    /**
     * Reads the size of the shared list on each call, so entries added to or removed from items
     * count as soon as the RecyclerView asks again.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * One holder type serves both card kinds. It wraps only the outer shell, and the inner card is
     * replaced on every bind.
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout parent;

        public CardViewHolder(View itemView) {
            super(itemView);
            // Looked up once per holder. If the layout has no view with this id, findViewById
            // returns null and onBindViewHolder leaves the item blank.
            parent = (LinearLayout) itemView.findViewById(R.id.parent);
        }

        public LinearLayout getParent() {
            return parent;
        }
    }

    /**
     * Ignores viewType because both card kinds share the same shell layout, so any holder can be
     * recycled for either kind.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so each holder gets its own detached shell; the ViewGroup
        // argument goes unused.
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.npc_base_cardview, null);
        RecyclerView.ViewHolder viewHolder = new CardViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a CardViewHolder.
        LinearLayout parent = ((CardViewHolder) holder).getParent();
        if (parent == null)
            return;
        // A recycled shell still contains the card from its previous position. Without this clear,
        // the new card would be added after the old one and both would show.
        parent.removeAllViews();
        View view = null;
        // Type 1 is the mucus card and type 2 the cervix card. Any other type leaves the cleared
        // shell empty.
        switch (getItemViewType(position)) {
            case 1:
                // Each show flag is unboxed and compared with 1 before createMucusCard's try block
                // is entered, so a missing flag key throws here. Example: showDry=1, showSticky=0
                // and the other three at 1 show rows 1, 3, 4 and 5 and hide row 2.
                view = createMucusCard(items.get(position).get("showDry") == 1, items.get(position).get("showSticky") == 1, items.get(position).get("showCreamy") == 1, items.get(position).get("showWatery") == 1, items.get(position).get("showEgg") == 1);
                // A null card means building it failed and the error was already reported; the
                // shell then stays empty.
                if (view != null)
                    parent.addView(view);
                break;
            case 2:
                // The cervix card takes no flags from the entry and always shows all three groups.
                view = createCervixCard();
                if (view != null)
                    parent.addView(view);
                break;

        }
    }

    /**
     * Inflates a fresh mucus card, shows or hides each of its five rows, draws each visible row's
     * stars from the note, and attaches four tap listeners per visible row. Layout row n (the
     * cm<n>_ ids) maps to getCervicalFluid<n> and to the keys "n:1" through "n:4". Any exception
     * while building is reported, and null is returned.
     */
    private View createMucusCard(boolean showDry, boolean showSticky, boolean showCreamy, boolean showWatery, boolean showEgg) {
        try {
            // Because a new card is inflated per bind, listeners never pile up on reused views;
            // the previous card and its listeners go away with removeAllViews.
            View mucusTemplate = LayoutInflater.from(activity).inflate(R.layout.npc_entry_cm_card_mucus, null);
            TextView title = (TextView) mucusTemplate.findViewById(R.id.title);
            // toUpperCase() without arguments upper-cases the title using the device's default
            // locale.
            title.setText(activity.getString(R.string.cervical_mucus).toUpperCase());
            // All twenty stars are looked up first, even those in rows that end up hidden. The
            // listeners below capture these locals, so the locals must stay effectively final.
            RelativeLayout layout1 = (RelativeLayout) mucusTemplate.findViewById(R.id.cm1_layout);
            ImageView star1_1 = (ImageView) mucusTemplate.findViewById(R.id.cm1_star_1);
            ImageView star1_2 = (ImageView) mucusTemplate.findViewById(R.id.cm1_star_2);
            ImageView star1_3 = (ImageView) mucusTemplate.findViewById(R.id.cm1_star_3);
            ImageView star1_4 = (ImageView) mucusTemplate.findViewById(R.id.cm1_star_4);
            RelativeLayout layout2 = (RelativeLayout) mucusTemplate.findViewById(R.id.cm2_layout);
            ImageView star2_1 = (ImageView) mucusTemplate.findViewById(R.id.cm2_star_1);
            ImageView star2_2 = (ImageView) mucusTemplate.findViewById(R.id.cm2_star_2);
            ImageView star2_3 = (ImageView) mucusTemplate.findViewById(R.id.cm2_star_3);
            ImageView star2_4 = (ImageView) mucusTemplate.findViewById(R.id.cm2_star_4);
            RelativeLayout layout3 = (RelativeLayout) mucusTemplate.findViewById(R.id.cm3_layout);
            ImageView star3_1 = (ImageView) mucusTemplate.findViewById(R.id.cm3_star_1);
            ImageView star3_2 = (ImageView) mucusTemplate.findViewById(R.id.cm3_star_2);
            ImageView star3_3 = (ImageView) mucusTemplate.findViewById(R.id.cm3_star_3);
            ImageView star3_4 = (ImageView) mucusTemplate.findViewById(R.id.cm3_star_4);
            RelativeLayout layout4 = (RelativeLayout) mucusTemplate.findViewById(R.id.cm4_layout);
            ImageView star4_1 = (ImageView) mucusTemplate.findViewById(R.id.cm4_star_1);
            ImageView star4_2 = (ImageView) mucusTemplate.findViewById(R.id.cm4_star_2);
            ImageView star4_3 = (ImageView) mucusTemplate.findViewById(R.id.cm4_star_3);
            ImageView star4_4 = (ImageView) mucusTemplate.findViewById(R.id.cm4_star_4);
            RelativeLayout layout5 = (RelativeLayout) mucusTemplate.findViewById(R.id.cm5_layout);
            ImageView star5_1 = (ImageView) mucusTemplate.findViewById(R.id.cm5_star_1);
            ImageView star5_2 = (ImageView) mucusTemplate.findViewById(R.id.cm5_star_2);
            ImageView star5_3 = (ImageView) mucusTemplate.findViewById(R.id.cm5_star_3);
            ImageView star5_4 = (ImageView) mucusTemplate.findViewById(R.id.cm5_star_4);
            // A hidden row gets no listeners and no star update, but its stored value is left as
            // it is and still counts in refreshNoteSelection's fallback scan.
            if (showDry) {
                layout1.setVisibility(View.VISIBLE);
                updateStars(cell.getNote().getCervicalFluid1(), star1_1, star1_2, star1_3, star1_4);
                // Every star follows one rule. Tapping the star that matches the current value
                // clears the row to 0, and tapping any other star sets the row to that star's
                // number, so a tap can raise or lower a rating as well as toggle it. Example: with
                // the row at 3, tapping star 1 gives 1, and tapping star 1 again gives 0.
                star1_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cell.getNote().getCervicalFluid1() == 1) {
                            // The value is cleared before refreshNoteSelection runs, so the
                            // fallback scan no longer sees this row at this level and cannot pick
                            // the key being removed.
                            cell.getNote().setCervicalFluid1(0);
                            refreshNoteSelection("1:1");
                        } else {
                            cell.getNote().setCervicalFluid1(1);
                            // A new selection becomes the latest for both keys and overwrites
                            // whatever they held, including a cervix key held by the last-input
                            // key.
                            cell.getNote().setLastCMInput("1:1");
                            cell.getNote().setLastCMSympInput("1:1");
                        }
                        // Redraws only this row from the stored value, so the images reflect what
                        // was written rather than which star was tapped.
                        updateStars(cell.getNote().getCervicalFluid1(), star1_1, star1_2, star1_3, star1_4);
                    }
                });
                star1_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cell.getNote().getCervicalFluid1() == 2) {
                            cell.getNote().setCervicalFluid1(0);
                            refreshNoteSelection("1:2");
                        } else {
                            cell.getNote().setCervicalFluid1(2);
                            cell.getNote().setLastCMInput("1:2");
                            cell.getNote().setLastCMSympInput("1:2");
                        }
                        updateStars(cell.getNote().getCervicalFluid1(), star1_1, star1_2, star1_3, star1_4);
                    }
                });
                star1_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cell.getNote().getCervicalFluid1() == 3) {
                            cell.getNote().setCervicalFluid1(0);
                            refreshNoteSelection("1:3");
                        } else {
                            cell.getNote().setCervicalFluid1(3);
                            cell.getNote().setLastCMInput("1:3");
                            cell.getNote().setLastCMSympInput("1:3");
                        }
                        updateStars(cell.getNote().getCervicalFluid1(), star1_1, star1_2, star1_3, star1_4);
                    }
                });
                star1_4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cell.getNote().getCervicalFluid1() == 4) {
                            cell.getNote().setCervicalFluid1(0);
                            refreshNoteSelection("1:4");
                        } else {
                            cell.getNote().setCervicalFluid1(4);
                            cell.getNote().setLastCMInput("1:4");
                            cell.getNote().setLastCMSympInput("1:4");
                        }
                        updateStars(cell.getNote().getCervicalFluid1(), star1_1, star1_2, star1_3, star1_4);
                    }
                });
            } else {
                // GONE rather than INVISIBLE, so a hidden row takes no space in the card.
                layout1.setVisibility(View.GONE);
            }

            // Rows 2 to 5 repeat the row 1 pattern with their own getter, setter and key prefix,
            // so a change to the tap rule has to be made in all twenty star listeners alike.
            if (showSticky) {
                layout2.setVisibility(View.VISIBLE);
                updateStars(cell.getNote().getCervicalFluid2(), star2_1, star2_2, star2_3, star2_4);
                star2_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cell.getNote().getCervicalFluid2() == 1) {
                            cell.getNote().setCervicalFluid2(0);
                            refreshNoteSelection("2:1");
                        } else {
                            cell.getNote().setCervicalFluid2(1);
                            cell.getNote().setLastCMInput("2:1");
                            cell.getNote().setLastCMSympInput("2:1");
                        }
                        updateStars(cell.getNote().getCervicalFluid2(), star2_1, star2_2, star2_3, star2_4);
                    }
                });
                star2_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cell.getNote().getCervicalFluid2() == 2) {
                            cell.getNote().setCervicalFluid2(0);
                            refreshNoteSelection("2:2");
                        } else {
                            cell.getNote().setCervicalFluid2(2);
                            cell.getNote().setLastCMInput("2:2");
                            cell.getNote().setLastCMSympInput("2:2");
                        }
                        updateStars(cell.getNote().getCervicalFluid2(), star2_1, star2_2, star2_3, star2_4);
                    }
                });
                star2_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cell.getNote().getCervicalFluid2() == 3) {
                            cell.getNote().setCervicalFluid2(0);
                            refreshNoteSelection("2:3");
                        } else {
                            cell.getNote().setCervicalFluid2(3);
                            cell.getNote().setLastCMInput("2:3");
                            cell.getNote().setLastCMSympInput("2:3");
                        }
                        updateStars(cell.getNote().getCervicalFluid2(), star2_1, star2_2, star2_3, star2_4);
                    }
                });
                star2_4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cell.getNote().getCervicalFluid2() == 4) {
                            cell.getNote().setCervicalFluid2(0);
                            refreshNoteSelection("2:4");
                        } else {
                            cell.getNote().setCervicalFluid2(4);
                            cell.getNote().setLastCMInput("2:4");
                            cell.getNote().setLastCMSympInput("2:4");
                        }
                        updateStars(cell.getNote().getCervicalFluid2(), star2_1, star2_2, star2_3, star2_4);
                    }
                });
            } else {
                layout2.setVisibility(View.GONE);
            }

            if (showCreamy) {
                layout3.setVisibility(View.VISIBLE);
                updateStars(cell.getNote().getCervicalFluid3(), star3_1, star3_2, star3_3, star3_4);
                star3_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cell.getNote().getCervicalFluid3() == 1) {
                            cell.getNote().setCervicalFluid3(0);
                            refreshNoteSelection("3:1");
                        } else {
                            cell.getNote().setCervicalFluid3(1);
                            cell.getNote().setLastCMInput("3:1");
                            cell.getNote().setLastCMSympInput("3:1");
                        }
                        updateStars(cell.getNote().getCervicalFluid3(), star3_1, star3_2, star3_3, star3_4);
                    }
                });
                star3_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cell.getNote().getCervicalFluid3() == 2) {
                            cell.getNote().setCervicalFluid3(0);
                            refreshNoteSelection("3:2");
                        } else {
                            cell.getNote().setCervicalFluid3(2);
                            cell.getNote().setLastCMInput("3:2");
                            cell.getNote().setLastCMSympInput("3:2");
                        }
                        updateStars(cell.getNote().getCervicalFluid3(), star3_1, star3_2, star3_3, star3_4);
                    }
                });
                star3_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cell.getNote().getCervicalFluid3() == 3) {
                            cell.getNote().setCervicalFluid3(0);
                            refreshNoteSelection("3:3");
                        } else {
                            cell.getNote().setCervicalFluid3(3);
                            cell.getNote().setLastCMInput("3:3");
                            cell.getNote().setLastCMSympInput("3:3");
                        }
                        updateStars(cell.getNote().getCervicalFluid3(), star3_1, star3_2, star3_3, star3_4);
                    }
                });
                star3_4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cell.getNote().getCervicalFluid3() == 4) {
                            cell.getNote().setCervicalFluid3(0);
                            refreshNoteSelection("3:4");
                        } else {
                            cell.getNote().setCervicalFluid3(4);
                            cell.getNote().setLastCMInput("3:4");
                            cell.getNote().setLastCMSympInput("3:4");
                        }
                        updateStars(cell.getNote().getCervicalFluid3(), star3_1, star3_2, star3_3, star3_4);
                    }
                });
            } else {
                layout3.setVisibility(View.GONE);
            }

            if (showWatery) {
                layout4.setVisibility(View.VISIBLE);
                updateStars(cell.getNote().getCervicalFluid4(), star4_1, star4_2, star4_3, star4_4);
                star4_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cell.getNote().getCervicalFluid4() == 1) {
                            cell.getNote().setCervicalFluid4(0);
                            refreshNoteSelection("4:1");
                        } else {
                            cell.getNote().setCervicalFluid4(1);
                            cell.getNote().setLastCMInput("4:1");
                            cell.getNote().setLastCMSympInput("4:1");
                        }
                        updateStars(cell.getNote().getCervicalFluid4(), star4_1, star4_2, star4_3, star4_4);
                    }
                });
                star4_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cell.getNote().getCervicalFluid4() == 2) {
                            cell.getNote().setCervicalFluid4(0);
                            refreshNoteSelection("4:2");
                        } else {
                            cell.getNote().setCervicalFluid4(2);
                            cell.getNote().setLastCMInput("4:2");
                            cell.getNote().setLastCMSympInput("4:2");
                        }
                        updateStars(cell.getNote().getCervicalFluid4(), star4_1, star4_2, star4_3, star4_4);
                    }
                });
                star4_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cell.getNote().getCervicalFluid4() == 3) {
                            cell.getNote().setCervicalFluid4(0);
                            refreshNoteSelection("4:3");
                        } else {
                            cell.getNote().setCervicalFluid4(3);
                            cell.getNote().setLastCMInput("4:3");
                            cell.getNote().setLastCMSympInput("4:3");
                        }
                        updateStars(cell.getNote().getCervicalFluid4(), star4_1, star4_2, star4_3, star4_4);
                    }
                });
                star4_4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cell.getNote().getCervicalFluid4() == 4) {
                            cell.getNote().setCervicalFluid4(0);
                            refreshNoteSelection("4:4");
                        } else {
                            cell.getNote().setCervicalFluid4(4);
                            cell.getNote().setLastCMInput("4:4");
                            cell.getNote().setLastCMSympInput("4:4");
                        }
                        updateStars(cell.getNote().getCervicalFluid4(), star4_1, star4_2, star4_3, star4_4);
                    }
                });
            } else {
                layout4.setVisibility(View.GONE);
            }
            // Row 5 holds the last mucus keys, "5:1" to "5:4", that refreshNoteSelection checks
            // before it moves on to the cervix groups.
            if (showEgg) {
                layout5.setVisibility(View.VISIBLE);
                updateStars(cell.getNote().getCervicalFluid5(), star5_1, star5_2, star5_3, star5_4);
                star5_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cell.getNote().getCervicalFluid5() == 1) {
                            cell.getNote().setCervicalFluid5(0);
                            refreshNoteSelection("5:1");
                        } else {
                            cell.getNote().setCervicalFluid5(1);
                            cell.getNote().setLastCMInput("5:1");
                            cell.getNote().setLastCMSympInput("5:1");
                        }
                        updateStars(cell.getNote().getCervicalFluid5(), star5_1, star5_2, star5_3, star5_4);
                    }
                });
                star5_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cell.getNote().getCervicalFluid5() == 2) {
                            cell.getNote().setCervicalFluid5(0);
                            refreshNoteSelection("5:2");
                        } else {
                            cell.getNote().setCervicalFluid5(2);
                            cell.getNote().setLastCMInput("5:2");
                            cell.getNote().setLastCMSympInput("5:2");
                        }
                        updateStars(cell.getNote().getCervicalFluid5(), star5_1, star5_2, star5_3, star5_4);
                    }
                });
                star5_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cell.getNote().getCervicalFluid5() == 3) {
                            cell.getNote().setCervicalFluid5(0);
                            refreshNoteSelection("5:3");
                        } else {
                            cell.getNote().setCervicalFluid5(3);
                            cell.getNote().setLastCMInput("5:3");
                            cell.getNote().setLastCMSympInput("5:3");
                        }
                        updateStars(cell.getNote().getCervicalFluid5(), star5_1, star5_2, star5_3, star5_4);
                    }
                });
                star5_4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cell.getNote().getCervicalFluid5() == 4) {
                            cell.getNote().setCervicalFluid5(0);
                            refreshNoteSelection("5:4");
                        } else {
                            cell.getNote().setCervicalFluid5(4);
                            cell.getNote().setLastCMInput("5:4");
                            cell.getNote().setLastCMSympInput("5:4");
                        }
                        updateStars(cell.getNote().getCervicalFluid5(), star5_1, star5_2, star5_3, star5_4);
                    }
                });
            } else {
                layout5.setVisibility(View.GONE);
            }
            return mucusTemplate;
        } catch (Exception e) {
            // Reports the failure under the tag "CmAdapter" with code 2 for the mucus card (the
            // cervix card uses 3) and then prints it. The card is dropped, and the bind goes on
            // without it.
            AnalyticsHelper.getInstance().reportError(activity, "CmAdapter", 2, e, "");
            e.printStackTrace();
        }
        // Reached only through the catch block; onBindViewHolder treats null as "no card".
        return null;
    }

    /**
     * Fills stars cumulatively: value n lights the first n stars and darkens the rest. Example: 3
     * lights stars 1 to 3 and darkens star 4. Apart from the images it sets, the method keeps no
     * state.
     */
    public void updateStars(int value, ImageView star1, ImageView star2, ImageView star3, ImageView star4) {
        switch (value) {
            case 1:
                star1.setImageResource(R.drawable.cm_star_on);
                star2.setImageResource(R.drawable.cm_star_off);
                star3.setImageResource(R.drawable.cm_star_off);
                star4.setImageResource(R.drawable.cm_star_off);
                break;
            case 2:
                star1.setImageResource(R.drawable.cm_star_on);
                star2.setImageResource(R.drawable.cm_star_on);
                star3.setImageResource(R.drawable.cm_star_off);
                star4.setImageResource(R.drawable.cm_star_off);
                break;
            case 3:
                star1.setImageResource(R.drawable.cm_star_on);
                star2.setImageResource(R.drawable.cm_star_on);
                star3.setImageResource(R.drawable.cm_star_on);
                star4.setImageResource(R.drawable.cm_star_off);
                break;
            case 4:
                star1.setImageResource(R.drawable.cm_star_on);
                star2.setImageResource(R.drawable.cm_star_on);
                star3.setImageResource(R.drawable.cm_star_on);
                star4.setImageResource(R.drawable.cm_star_on);
                break;
            // 0, which marks an empty row, and any value outside 1 to 4 leave all four stars dark.
            default:
                star1.setImageResource(R.drawable.cm_star_off);
                star2.setImageResource(R.drawable.cm_star_off);
                star3.setImageResource(R.drawable.cm_star_off);
                star4.setImageResource(R.drawable.cm_star_off);
        }
    }

    /**
     * Builds the cervix card from three groups of three text levels, tied to getCervicalPosition
     * (keys "6:n"), getCervicalTexture ("7:n") and getCervix ("8:n"). Taps follow the same
     * set-or-clear rule as the mucus stars, but a selection here updates only the last-input key
     * and leaves the last-symptom key alone.
     */
    private View createCervixCard() {
        try {
            // All nine levels are always visible; no entry flag hides a group here.
            View cervixTemplate = LayoutInflater.from(activity).inflate(R.layout.npc_entry_cm_card_cervix, null);
            TextView title = (TextView) cervixTemplate.findViewById(R.id.title);
            title.setText(activity.getString(R.string.cervix).toUpperCase());
            TextView level1_1 = (TextView) cervixTemplate.findViewById(R.id.cm1_level_1);
            TextView level1_2 = (TextView) cervixTemplate.findViewById(R.id.cm1_level_2);
            TextView level1_3 = (TextView) cervixTemplate.findViewById(R.id.cm1_level_3);
            TextView level2_1 = (TextView) cervixTemplate.findViewById(R.id.cm2_level_1);
            TextView level2_2 = (TextView) cervixTemplate.findViewById(R.id.cm2_level_2);
            TextView level2_3 = (TextView) cervixTemplate.findViewById(R.id.cm2_level_3);
            TextView level3_1 = (TextView) cervixTemplate.findViewById(R.id.cm3_level_1);
            TextView level3_2 = (TextView) cervixTemplate.findViewById(R.id.cm3_level_2);
            TextView level3_3 = (TextView) cervixTemplate.findViewById(R.id.cm3_level_3);

            // Each group is drawn once from the note before its listeners are attached; after
            // that, each listener redraws its own group.
            updateLevels(cell.getNote().getCervicalPosition(), level1_1, level1_2, level1_3);
            level1_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the highlighted level clears the group to 0. Tapping another level
                    // moves the highlight, since a group holds a single value.
                    if (cell.getNote().getCervicalPosition() == 1) {
                        cell.getNote().setCervicalPosition(0);
                        // Same order as for the stars: the group is zeroed before
                        // refreshNoteSelection looks for a replacement key.
                        refreshNoteSelection("6:1");
                    } else {
                        cell.getNote().setCervicalPosition(1);
                        // Only the last-input key changes here, so the last-symptom key keeps
                        // naming the latest mucus row. Example: after selecting "2:3" and then
                        // "6:1", the last input is "6:1" while the symptom key stays "2:3".
                        cell.getNote().setLastCMInput("6:1");
                    }
                    updateLevels(cell.getNote().getCervicalPosition(), level1_1, level1_2, level1_3);
                }
            });
            level1_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cell.getNote().getCervicalPosition() == 2) {
                        cell.getNote().setCervicalPosition(0);
                        refreshNoteSelection("6:2");
                    } else {
                        cell.getNote().setCervicalPosition(2);
                        cell.getNote().setLastCMInput("6:2");
                    }
                    updateLevels(cell.getNote().getCervicalPosition(), level1_1, level1_2, level1_3);
                }
            });
            level1_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cell.getNote().getCervicalPosition() == 3) {
                        cell.getNote().setCervicalPosition(0);
                        refreshNoteSelection("6:3");
                    } else {
                        cell.getNote().setCervicalPosition(3);
                        cell.getNote().setLastCMInput("6:3");
                    }
                    updateLevels(cell.getNote().getCervicalPosition(), level1_1, level1_2, level1_3);
                }
            });
            // The texture group is the second row of levels and uses the keys "7:1" to "7:3".
            updateLevels(cell.getNote().getCervicalTexture(), level2_1, level2_2, level2_3);
            level2_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cell.getNote().getCervicalTexture() == 1) {
                        cell.getNote().setCervicalTexture(0);
                        refreshNoteSelection("7:1");
                    } else {
                        cell.getNote().setCervicalTexture(1);
                        cell.getNote().setLastCMInput("7:1");
                    }
                    updateLevels(cell.getNote().getCervicalTexture(), level2_1, level2_2, level2_3);
                }
            });
            level2_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cell.getNote().getCervicalTexture() == 2) {
                        cell.getNote().setCervicalTexture(0);
                        refreshNoteSelection("7:2");
                    } else {
                        cell.getNote().setCervicalTexture(2);
                        cell.getNote().setLastCMInput("7:2");
                    }
                    updateLevels(cell.getNote().getCervicalTexture(), level2_1, level2_2, level2_3);
                }
            });
            level2_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cell.getNote().getCervicalTexture() == 3) {
                        cell.getNote().setCervicalTexture(0);
                        refreshNoteSelection("7:3");
                    } else {
                        cell.getNote().setCervicalTexture(3);
                        cell.getNote().setLastCMInput("7:3");
                    }
                    updateLevels(cell.getNote().getCervicalTexture(), level2_1, level2_2, level2_3);
                }
            });
            // The third group reads and writes getCervix and uses the keys "8:1" to "8:3".
            updateLevels(cell.getNote().getCervix(), level3_1, level3_2, level3_3);
            level3_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cell.getNote().getCervix() == 1) {
                        cell.getNote().setCervix(0);
                        refreshNoteSelection("8:1");
                    } else {
                        cell.getNote().setCervix(1);
                        cell.getNote().setLastCMInput("8:1");
                    }
                    updateLevels(cell.getNote().getCervix(), level3_1, level3_2, level3_3);
                }
            });
            level3_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cell.getNote().getCervix() == 2) {
                        cell.getNote().setCervix(0);
                        refreshNoteSelection("8:2");
                    } else {
                        cell.getNote().setCervix(2);
                        cell.getNote().setLastCMInput("8:2");
                    }
                    updateLevels(cell.getNote().getCervix(), level3_1, level3_2, level3_3);
                }
            });
            level3_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cell.getNote().getCervix() == 3) {
                        cell.getNote().setCervix(0);
                        refreshNoteSelection("8:3");
                    } else {
                        cell.getNote().setCervix(3);
                        cell.getNote().setLastCMInput("8:3");
                    }
                    updateLevels(cell.getNote().getCervix(), level3_1, level3_2, level3_3);
                }
            });
            return cervixTemplate;
        } catch (Exception e) {
            // Code 3 marks a cervix card failure; the caller then leaves the shell empty.
            AnalyticsHelper.getInstance().reportError(activity, "CmAdapter", 3, e, "");
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Unlike updateStars, this highlights exactly one level. Value n colors level n with the fixed
     * highlight color and the other two with the black_54 resource. Example: 2 highlights only the
     * middle level.
     */
    private void updateLevels(int value, TextView level1, TextView level2, TextView level3) {
        switch (value) {
            case 1:
                level1.setTextColor(Color.parseColor("#EE858E"));
                level2.setTextColor(activity.getResources().getColor(R.color.black_54));
                level3.setTextColor(activity.getResources().getColor(R.color.black_54));
                break;
            case 2:
                level1.setTextColor(activity.getResources().getColor(R.color.black_54));
                level2.setTextColor(Color.parseColor("#EE858E"));
                level3.setTextColor(activity.getResources().getColor(R.color.black_54));
                break;
            case 3:
                level1.setTextColor(activity.getResources().getColor(R.color.black_54));
                level2.setTextColor(activity.getResources().getColor(R.color.black_54));
                level3.setTextColor(Color.parseColor("#EE858E"));
                break;
            // 0 and any value outside 1 to 3, including 4, leave all three levels in the muted
            // color.
            default:
                level1.setTextColor(activity.getResources().getColor(R.color.black_54));
                level2.setTextColor(activity.getResources().getColor(R.color.black_54));
                level3.setTextColor(activity.getResources().getColor(R.color.black_54));
        }
    }

    // When the cleared key was the last selection, fall back to the first one still set.
    private void refreshNoteSelection(String val) {
        // This only acts when the key being cleared is the current last selection; clearing any
        // other key leaves both selections unchanged. getLastCMInput() must not return null
        // here, or equals() throws.
        if (cell.getNote().getLastCMInput().equals(val)) {
            // The symptom key is reset first, because only the mucus branches below overwrite it.
            // Example: with every mucus row at 0 and getCervix() at 2, clearing a last input of
            // "7:1" gives a last input of "8:2" and a symptom key of "0:0".
            cell.getNote().setLastCMSympInput("0:0");
            // The scan picks the first set value in fixed order, not the most recent one: rows 1
            // to 5, then position, texture and cervix, each checked from level 1 up. Example: row
            // 1 is at 2, row 4 is at 1, and the last input is "4:1". Tapping row 4's first star
            // again zeroes row 4, and this scan sets both keys to "1:2".
            if (cell.getNote().getCervicalFluid1() == 1) {
                cell.getNote().setLastCMInput("1:1");
                cell.getNote().setLastCMSympInput("1:1");
            } else if (cell.getNote().getCervicalFluid1() == 2) {
                cell.getNote().setLastCMInput("1:2");
                cell.getNote().setLastCMSympInput("1:2");
            } else if (cell.getNote().getCervicalFluid1() == 3) {
                cell.getNote().setLastCMInput("1:3");
                cell.getNote().setLastCMSympInput("1:3");
            } else if (cell.getNote().getCervicalFluid1() == 4) {
                cell.getNote().setLastCMInput("1:4");
                cell.getNote().setLastCMSympInput("1:4");
            } else if (cell.getNote().getCervicalFluid2() == 1) {
                cell.getNote().setLastCMInput("2:1");
                cell.getNote().setLastCMSympInput("2:1");
            } else if (cell.getNote().getCervicalFluid2() == 2) {
                cell.getNote().setLastCMInput("2:2");
                cell.getNote().setLastCMSympInput("2:2");
            } else if (cell.getNote().getCervicalFluid2() == 3) {
                cell.getNote().setLastCMInput("2:3");
                cell.getNote().setLastCMSympInput("2:3");
            } else if (cell.getNote().getCervicalFluid2() == 4) {
                cell.getNote().setLastCMInput("2:4");
                cell.getNote().setLastCMSympInput("2:4");
            } else if (cell.getNote().getCervicalFluid3() == 1) {
                cell.getNote().setLastCMInput("3:1");
                cell.getNote().setLastCMSympInput("3:1");
            } else if (cell.getNote().getCervicalFluid3() == 2) {
                cell.getNote().setLastCMInput("3:2");
                cell.getNote().setLastCMSympInput("3:2");
            } else if (cell.getNote().getCervicalFluid3() == 3) {
                cell.getNote().setLastCMInput("3:3");
                cell.getNote().setLastCMSympInput("3:3");
            } else if (cell.getNote().getCervicalFluid3() == 4) {
                cell.getNote().setLastCMInput("3:4");
                cell.getNote().setLastCMSympInput("3:4");
            } else if (cell.getNote().getCervicalFluid4() == 1) {
                cell.getNote().setLastCMInput("4:1");
                cell.getNote().setLastCMSympInput("4:1");
            } else if (cell.getNote().getCervicalFluid4() == 2) {
                cell.getNote().setLastCMInput("4:2");
                cell.getNote().setLastCMSympInput("4:2");
            } else if (cell.getNote().getCervicalFluid4() == 3) {
                cell.getNote().setLastCMInput("4:3");
                cell.getNote().setLastCMSympInput("4:3");
            } else if (cell.getNote().getCervicalFluid4() == 4) {
                cell.getNote().setLastCMInput("4:4");
                cell.getNote().setLastCMSympInput("4:4");
            } else if (cell.getNote().getCervicalFluid5() == 1) {
                cell.getNote().setLastCMInput("5:1");
                cell.getNote().setLastCMSympInput("5:1");
            } else if (cell.getNote().getCervicalFluid5() == 2) {
                cell.getNote().setLastCMInput("5:2");
                cell.getNote().setLastCMSympInput("5:2");
            } else if (cell.getNote().getCervicalFluid5() == 3) {
                cell.getNote().setLastCMInput("5:3");
                cell.getNote().setLastCMSympInput("5:3");
            } else if (cell.getNote().getCervicalFluid5() == 4) {
                cell.getNote().setLastCMInput("5:4");
                cell.getNote().setLastCMSympInput("5:4");
            } else if (cell.getNote().getCervicalPosition() == 1) {
                cell.getNote().setLastCMInput("6:1");
            } else if (cell.getNote().getCervicalPosition() == 2) {
                cell.getNote().setLastCMInput("6:2");
            } else if (cell.getNote().getCervicalPosition() == 3) {
                cell.getNote().setLastCMInput("6:3");
            } else if (cell.getNote().getCervicalPosition() == 4) {
                cell.getNote().setLastCMInput("6:4");
            } else if (cell.getNote().getCervicalTexture() == 1) {
                cell.getNote().setLastCMInput("7:1");
            } else if (cell.getNote().getCervicalTexture() == 2) {
                cell.getNote().setLastCMInput("7:2");
            } else if (cell.getNote().getCervicalTexture() == 3) {
                cell.getNote().setLastCMInput("7:3");
            } else if (cell.getNote().getCervicalTexture() == 4) {
                cell.getNote().setLastCMInput("7:4");
            } else if (cell.getNote().getCervix() == 1) {
                cell.getNote().setLastCMInput("8:1");
            } else if (cell.getNote().getCervix() == 2) {
                cell.getNote().setLastCMInput("8:2");
            } else if (cell.getNote().getCervix() == 3) {
                cell.getNote().setLastCMInput("8:3");
            } else if (cell.getNote().getCervix() == 4) {
                cell.getNote().setLastCMInput("8:4");
            } else {
                // "0:0" is the marker for no level set in any row or group. The last mucus
                // selection falls back to it whenever no mucus row is still set.
                cell.getNote().setLastCMInput("0:0");
                cell.getNote().setLastCMSympInput("0:0");
            }
        }
    }
}
