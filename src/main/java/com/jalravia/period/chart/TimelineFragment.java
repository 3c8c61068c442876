/*
 * Shows notes as a paged timeline in a ListView, with optional text search. searchNotes resets the
 * page to 1 and loads the first 12 notes on a worker thread, then posts loadFirstWhat; the handler
 * replaces the list and attaches a new TimelineAdapter. Scrolling to the last row while the
 * adapter reports more to load starts another thread that moves to the next page with the same
 * search text and posts loadMoreWhat, and the handler appends the results. page and searchText are
 * read and written only inside blocks synchronized on the fragment, so a paging load and a new
 * search cannot mix pages. Tapping a row opens CalendarActivity on that note's day.
 */
package com.jalravia.period.chart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.BaseActivity;
import com.jalravia.period.CalendarActivity;
import com.jalravia.period.adapter.TimelineAdapter;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.model_compat.NoteCompat;
import com.jalravia.period.view.CellDefinitionLoader;
import com.jalravia.period.view.MoodImageMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class TimelineFragment extends Fragment {
    /**
     * Shared with each adapter; changed only in handler, which also resets or appends to it.
     */
    private ArrayList<NoteCompat> notes;
    private BaseActivity activity;
    private ListView listView;
    private View view;
    private final String title = "report 时间轴页";
    private TimelineAdapter adapter;
    private LinkedHashMap<Integer, HashMap<String, Integer>> iconMap;
    private LinkedHashMap<Integer, HashMap<String, Integer>> colorMap;
    /**
     * Page number of the last request, starting at 1.
     */
    private int page = 1;
    /**
     * Escaped text of the current search; empty means notes are loaded without a filter.
     */
    private String searchText = "";
    private final int loadFirstWhat = 1;
    private final int loadMoreWhat = 2;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (BaseActivity) getActivity();
        view = LayoutInflater.from(activity).inflate(R.layout.npc_fragment_timeline, null);
        this.initListView();
        this.initData();
        this.searchNotes("");
        this.setListeners();
        return view;
    }

    private void initListView() {
        listView = (ListView) view.findViewById(R.id.timeline_list);
    }

    private void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While loading-more is on and there is more than one note, taps on the last entry
                // are ignored; the handler drops that same entry before appending a page.
                if (notes.size() > 1 && adapter.getLoadingMore() && position == notes.size() - 1)
                    return;
                long d = notes.get(position).getDate();
                Intent intent = new Intent(activity, CalendarActivity.class);
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(d);
                // The note's date is cut down to year, month and day and passed as millis. The day of
                // the month is also passed on its own.
                intent.putExtra("current_time", AppSettings.dateUtils.toMillis(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)));
                // CalendarActivity gets the note's day at midnight as millis, the day of the month
                // under "last_id", and 3 under "from".
                intent.putExtra("last_id", cal.get(Calendar.DAY_OF_MONTH));
                intent.putExtra("from", 3);
                startActivity(intent);
            }

        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only after scrolling stops with the last row visible and the
                // adapter reporting more to load.
                if (scrollState == SCROLL_STATE_IDLE && adapter.getLoadingMore() && view.getLastVisiblePosition() == view.getCount() - 1) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<NoteCompat> l = new ArrayList<>();

                            // Holding the lock keeps the page increment and the read of searchText
                            // from mixing with a concurrent searchNotes reset.
                            synchronized (TimelineFragment.this) {
                                page++;
                                if (searchText.equals(""))
                                    l.addAll(AppSettings.noteStore.loadNotes(activity, 12, page));
                                else
                                    l.addAll(AppSettings.noteStore.searchNotes(activity, searchText, 12, page));
                            }
                            Message msg = Message.obtain();
                            msg.what = loadMoreWhat;
                            msg.obj = l;
                            // The batch goes to handler so notes and the adapter are changed on
                            // the handler's thread, not on this worker.
                            handler.sendMessage(msg);
                        }
                    }).start();
                    //reach bottom
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }


    private void initData() {

        notes = new ArrayList<>();
        // Icon and color maps are built once and reused by every adapter the handler creates.
        iconMap = new MoodImageMap(activity).getIconMap();
        colorMap = new CellDefinitionLoader(activity).loadColorMap();
        // This adapter is not attached to listView; it only gives the listeners a non-null adapter
        // until the first loadFirstWhat result attaches a new one.
        adapter = new TimelineAdapter(activity, notes, "", iconMap, colorMap, activity.locale);

    }

    @SuppressWarnings("unchecked")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case loadMoreWhat:
                    // Removes the last entry before appending the new batch.
                    if (notes.size() != 0)
                        notes.remove(notes.size() - 1);
                    notes.addAll((ArrayList<NoteCompat>) msg.obj);
                    // Loading-more stays on only when the batch size is a multiple of 13, e.g. 13
                    // or 0 keeps it on, 12 turns it off.
                    if (((ArrayList<NoteCompat>) msg.obj).size() % 13 == 0)
                        adapter.setLoadingMore(true);
                    else
                        adapter.setLoadingMore(false);
                    adapter.notifyDataSetChanged();
                    break;
                case loadFirstWhat:
                    //list
                    if (notes == null)
                        return;
                    notes.clear();
                    Bundle data = msg.getData();
                    notes.addAll((ArrayList<NoteCompat>) data.getSerializable("list"));
                    // The new adapter gets the search text as typed, without the escaping used for
                    // the query.
                    adapter = new TimelineAdapter(activity, notes, data.getString("keyWord"), iconMap,
                            colorMap, activity.locale);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    break;

            }
        }

        ;
    };

    /**
     * Starts a new search, or a plain load when text is empty, from page 1 on a worker thread; the
     * result reaches handler as loadFirstWhat with the list under "list" and the text under
     * "keyWord".
     */
    public void searchNotes(final String text) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<NoteCompat> l = new ArrayList<>();
                synchronized (TimelineFragment.this) {
                page = 1;
                if (text.equals("")) {
                    searchText = "";
                    l.addAll(AppSettings.noteStore.loadNotes(activity, 12, page));
                } else {
                    // Slashes are doubled first so the slashes added before underscore and percent
                    // are not doubled again; quotes are doubled. For example 50%_a becomes
                    // 50/%/_a.
                    String t = text.replace("/", "//").replace("'", "''")
                            .replace("_", "/_").replace("%", "/%");
                    searchText = t;
                    l.addAll(AppSettings.noteStore.searchNotes(activity, t, 12, page));
                }
                }

                Message msg = Message.obtain();
                msg.what = loadFirstWhat;
                Bundle data = new Bundle();
                data.putSerializable("list", l);
                // The raw text, not the escaped form, is passed on for the adapter.
                data.putString("keyWord", text);
                msg.setData(data);
                handler.sendMessage(msg);

            }
        }).start();
    }

}
