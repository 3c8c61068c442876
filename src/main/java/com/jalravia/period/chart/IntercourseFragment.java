/*
 * Shows a five-row list whose rows are filled in by background work. initData reads the cached
 * forum JSON, fetching it when the cache does not parse, then builds the row list and attaches the
 * adapter. loadAll then runs four loaders in sequence on one thread. Each loader writes into the
 * shared CellDisplay or posts its values in a Message, and the handler copies them into
 * CellDisplay and refreshes the matching row. The destroyed flag, set in onDestroy, makes the
 * handler drop messages and makes loaders not yet past their check return early.
 */
package com.jalravia.period.chart;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.net.ConnectionUtil;
import com.dralavia.periodcalendar.model_compat.BBSItem;
import com.jalravia.period.BaseActivity;
import com.jalravia.period.adapter.IntercourseAdapter;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.analytics.ImageUtil;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.model_compat.CellDisplay;

import java.util.ArrayList;

import org.json.JSONObject;

public class IntercourseFragment extends Fragment {

    public final String title = "";

    private BaseActivity activity;
    private View rootView;
    private RecyclerView recyclerView;
    private ArrayList<Integer> items;
    public IntercourseAdapter adapter;
    /**
     * Shared between the loader threads and the handler; the adapter reads it whenever a row is
     * rebound.
     */
    private CellDisplay data = new CellDisplay();

    private final int msgReady = 1;
    private final int msgCounts = 3;
    private final int msgRange = 4;
    private final int msgBbsLoaded = 5;
    private final int msgImage = 6;
    private String languageSuffix = "";
    private boolean destroyed = false;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each message code maps to a row by its type value, found with items.indexOf:
            // msgReady to 6, msgCounts to 3, msgBbsLoaded and msgImage to 7, msgRange to 8. Row 9
            // is never refreshed by a message.
            switch (msg.what) {
            case msgReady:
                if (destroyed)
                    return;
                adapter.notifyItemChanged(items.indexOf(6));
                break;
            case msgCounts:
                if (destroyed)
                    return;
                data.column = msg.arg1;
                data.row = msg.arg2;
                adapter.notifyItemChanged(items.indexOf(3));
                break;
            case msgRange:
                if (destroyed)
                    return;
                data.pillCount = msg.arg1;
                data.noteCount = msg.arg2;
                adapter.notifyItemChanged(items.indexOf(8));
                break;
            case msgBbsLoaded:
                if (destroyed)
                    return;
                BBSItem item = (BBSItem) msg.obj;
                // A forum item is accepted only when its id is neither null nor the text "null".
                // Images are then downloaded on a new thread, because the loadAll pass skips
                // images while bbsPost is unset.
                if (item != null && item.getId() != null && !item.getId().equals("null")) {
                    data.bbsPost = item;
                    adapter.notifyItemChanged(items.indexOf(7));
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            loadImages();
                        }
                    }).start();
                }
                break;
            case msgImage:
                if (destroyed)
                    return;
                adapter.notifyItemChanged(items.indexOf(7));
                break;
            }

        }
    };

    public IntercourseFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle b) {
        activity = (BaseActivity) getActivity();
        rootView = LayoutInflater.from(activity).inflate(R.layout.npc_fragment_intercourse, null);
        initRecyclerView();
        initData();
        loadAll();
        return rootView;
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view_layout);
        LinearLayoutManager layout = new LinearLayoutManager(activity);
        layout.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layout);
        recyclerView.setItemAnimator(null);
    }

    private void initData() {
        String bbs = AppSettings.getBbsCache(activity);
        // A cached response that parses is used as it is, and no request is made. An empty or
        // unparseable cache triggers a fetch whose result arrives later through msgBbsLoaded.
        BBSItem item = parseBbsItem(bbs);
        if (item == null) {
            fetchBbsItem("");
        } else {
            data.bbsPost = item;
        }
        resolveLanguage();
        initItems();
        // The adapter is set before onCreateView returns. Messages from the background threads are
        // handled only after this call returns, so they find adapter non-null.
        adapter = new IntercourseAdapter(activity, items, data, 2);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Row type values in display order. The handler locates rows by value, so reordering here
     * moves rows but does not change which message updates which row.
     */
    private void initItems() {
        items = new ArrayList<>();
        items.add(6);
        items.add(3);
        items.add(7);
        items.add(8);
        items.add(9);
    }

    private void loadAll() {
        // One thread runs the loaders in order. Each loader catches its own exceptions, so a
        // failure in one does not stop the next.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadIntercourseCount();
                loadIntercourseRange();
                loadCalendarDays();
                loadImages();
            }
        }).start();
    }

    private void loadIntercourseCount() {
        try {
            Message msg = Message.obtain();
            msg.what = msgCounts;
            if (destroyed) {
                return;
            }
            ArrayList<Integer> res = AppSettings.dbHelper.getIntercourseCount(activity);
            // Defaults to 0 and 0 unless the query returns exactly two values; the handler stores
            // them as column and row.
            if (res.size() == 2) {
                msg.arg1 = res.get(0);
                msg.arg2 = res.get(1);
            } else {
                msg.arg1 = 0;
                msg.arg2 = 0;
            }
            handler.sendMessage(msg);
        } catch (Exception e) {
            // Each loader reports errors under "Intercourse" with its own code, 1 to 5, so the
            // reports can be told apart.
            AnalyticsHelper.getInstance().reportError(activity, "Intercourse", 1, e, "");
            e.printStackTrace();
        }
    }

    private void loadIntercourseRange() {
        try {
            Message msg = Message.obtain();
            msg.what = msgRange;
            if (destroyed) {
                return;
            }
            ArrayList<Integer> res = AppSettings.dbHelper.getIntercourseRange(activity);
            if (res.size() == 2) {
                msg.arg1 = res.get(0);
                msg.arg2 = res.get(1);
            } else {
                // Unlike the counts, a result without exactly two values is sent as -1 and -1.
                msg.arg1 = -1;
                msg.arg2 = -1;
            }
            handler.sendMessage(msg);
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(activity, "Intercourse", 2, e, "");
            e.printStackTrace();
        }
    }

    private void loadCalendarDays() {
        try {
            long currentDate = System.currentTimeMillis();
            if (destroyed) {
                return;
            }
            // Calendar days from now, requested with the argument 6, are stored in reverse order:
            // [a, b, c] becomes [c, b, a]. data.events is written on this worker thread before
            // msgReady refreshes row 6.
            ArrayList list = AppSettings.calculator.getCalendarDays(activity, currentDate, 6);
            data.events = new ArrayList<>();
            for (int i = (list.size() - 1); i >= 0; i--) {
                ((ArrayList) data.events).add(list.get(i));
            }
            handler.sendEmptyMessage(msgReady);

        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(activity, "Intercourse", 3, e, "");
            e.printStackTrace();
        }
    }

    private void fetchBbsItem(final String params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The request string is languageSuffix followed by params. The raw response is
                // cached before parsing, so an unparseable reply also replaces the cache and
                // causes another fetch next time. A null parse result is still sent, and the
                // handler then ignores it.
                String response = ConnectionUtil.getResponse(activity, languageSuffix + params);
                AppSettings.setBbsCache(activity, response);
                BBSItem bbsItem = parseBbsItem(response);
                Message msg = Message.obtain();
                msg.what = msgBbsLoaded;
                msg.obj = bbsItem;
                handler.sendMessage(msg);
            }
        }).start();
    }

    private void loadImages() {
        try {
            // Does nothing without a forum item. It downloads two images, getContent() into
            // iconBitmap and getUrl() into thumbnail, copying each and recycling the downloaded
            // bitmap. msgImage is sent even when both downloads return null.
            if (data.bbsPost != null) {

                Bitmap bg;

                bg = ConnectionUtil.downloadBitmap(data.bbsPost.getContent());
                if (bg != null && !bg.isRecycled()) {
                    data.iconBitmap = ImageUtil.copyBitmap(bg);
                    bg.recycle();
                }

                bg = ConnectionUtil.downloadBitmap(data.bbsPost.getUrl());
                if (bg != null && !bg.isRecycled()) {
                    data.thumbnail = ImageUtil.copyBitmap(bg);
                    bg.recycle();
                }
                handler.sendEmptyMessage(msgImage);
            }
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(activity, "Intercourse", 4, e, "");
            e.printStackTrace();
        }
    }

    private BBSItem parseBbsItem(String data) {
        if (data == null || data.equals("")) {
            return null;
        }
        try {
            BBSItem item = new BBSItem();
            JSONObject json = new JSONObject(data);
            // opt returns null when "hot" or "news" is absent, and the cast throws when either is
            // not an object. In both cases the exception is reported with code 5 and null is
            // returned, so the item counts as missing.
            JSONObject hotObj = (JSONObject) json.opt("hot");
            JSONObject newsObj = (JSONObject) json.opt("news");

            item.setId(json.optString("forum_name", ""));
            item.setTitle(json.optString("forum_url", ""));

            // Fields from "hot" fill the first half of the item and fields from "news" the second.
            // loadImages uses the two user_avatar values, stored through setContent and setUrl, as
            // image addresses.
            item.setContent(hotObj.optString("user_avatar", ""));
            item.setAuthor(hotObj.optString("username", ""));
            item.setAuthorAvatar(hotObj.optString("topic_title", ""));
            item.setCreateTime(hotObj.optString("post_text", ""));
            item.setReplyCount(hotObj.optString("topic_views", "0"));
            item.setViewCount(hotObj.optString("topic_replies", "0"));
            item.setImageUrl(hotObj.optString("url", ""));

            item.setUrl(newsObj.optString("user_avatar", ""));
            item.setCategory(newsObj.optString("username", ""));
            item.setTag(newsObj.optString("topic_title", ""));
            item.setSummary(newsObj.optString("post_text", ""));
            item.setLikeCount(newsObj.optString("topic_views", "0"));
            item.setFavoriteCount(newsObj.optString("topic_replies", "0"));
            item.setLastReply(newsObj.optString("url", ""));

            return item;
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(activity, "Intercourse", 5, e, "");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Chooses languageSuffix from the activity's locale. It checks the language first and returns
     * on a match, then checks the country and a few more languages. fetchBbsItem prepends the
     * suffix to its request.
     */
    private void resolveLanguage() {
        if (activity.locale.getLanguage().toLowerCase().equals("")) {
            languageSuffix = "";
            return;
        } else if (activity.locale.getLanguage().toLowerCase().equals("")) {
            languageSuffix = "";
            return;
        } else if (activity.locale.getLanguage().toLowerCase().equals("")) {
            languageSuffix = "";
            return;
        } else if (activity.locale.getLanguage().toLowerCase().equals("")) {
            languageSuffix = "";
            return;
        } else if (activity.locale.getLanguage().toLowerCase().equals("")) {
            languageSuffix = "";
            return;
        }

        if (activity.locale.getCountry().toLowerCase().equals("")) {
            languageSuffix = "";
        } else if (activity.locale.getCountry().toLowerCase().equals("")) {
            languageSuffix = "";
        } else if (activity.locale.getLanguage().toLowerCase().equals("")) {
            languageSuffix = "";
        } else if (activity.locale.getLanguage().toLowerCase().equals("")) {
            languageSuffix = "";
        } else if (activity.locale.getLanguage().toLowerCase().equals("")) {
            languageSuffix = "";
        } else {
            languageSuffix = "";
        }
    }

    @Override
    public void onDestroy() {
        // Set before super.onDestroy, so any message handled or loader started afterwards returns
        // without updating the adapter.
        destroyed = true;
        super.onDestroy();
    }
}
