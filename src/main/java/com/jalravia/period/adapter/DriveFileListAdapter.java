/*
 * Feeds a list view from a list of ShowFile groups in one of two modes: mode 0 shows one row per
 * group, and mode 1 shows the entries inside the group at folderIndex. Count, item lookup and row
 * building all switch on the same mode and folderIndex fields, so both must describe the current
 * screen before the list asks for rows. Each entry is read as a HashMap whose "title" holds a
 * millisecond time as a string, formatted with the locale of the hosting BaseActivity, and whose
 * "size" holds display text.
 */
package com.jalravia.period.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.googledrive.ShowFile;
import com.jalravia.period.BaseActivity;
import com.jalravia.period.database.AppSettings;

import java.util.ArrayList;
import java.util.HashMap;

public class DriveFileListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ShowFile> files;
    /**
     * 0 lists the groups and 1 lists the entries of one group; any other value gives a count of 0,
     * null items and unchanged convert views.
     */
    private int mode;
    /**
     * Only read in mode 1, where it must be a valid index into files.
     */
    private int folderIndex;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getFolderIndex() {
        return folderIndex;
    }

    public void setFolderIndex(int folderIndex) {
        this.folderIndex = folderIndex;
    }

    public DriveFileListAdapter(Context context, ArrayList<ShowFile> files, int mode, int folderIndex) {
        this.context = context;
        this.files = files;
        this.mode = mode;
        this.folderIndex = folderIndex;
    }

    @Override
    public int getCount() {
        // Stays 0 for any mode other than 0 or 1, so the list shows nothing.
        int size = 0;
        switch (mode) {
            case 0:
                size = files.size();
                break;
            case 1:
                size = files.get(folderIndex).getFileList().size();
                break;
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        Object object = null;
        switch (mode) {
            case 0:
                object = files.get(position);
                break;
            case 1:
                object = files.get(folderIndex).getFileList().get(position);
                break;
        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so the same id points at different data once mode or
        // folderIndex changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is never reused in modes 0 and 1: a fresh row is inflated on every call.
        View view = convertView;
        switch (mode) {
            case 0:
                view = LayoutInflater.from(context).inflate(R.layout.npc_googledrive_device_list_item, null);
                ImageView bulid = (ImageView) view.findViewById(R.id.icon);
                TextView fileName = (TextView) view.findViewById(R.id.file_name);
                TextView filesize = (TextView) view.findViewById(R.id.file_time);
                bulid.setImageResource(R.drawable.npc_icon_googledrive_blue);
                fileName.setText(files.get(position).getName());
                // A group row shows the time of the group's first entry, so every group needs at
                // least one entry with a numeric "title", and context must be a BaseActivity for
                // the locale cast.
                filesize.setText(AppSettings.DateUtils.formatDateTime(context, Long.parseLong((String) ((HashMap) files.get(position).getFileList().get(0)).get("title")), ((BaseActivity) context).locale));
                break;
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.npc_dropbox_file_list_item, null);
                ImageView bulid1 = (ImageView) view.findViewById(R.id.icon);
                TextView fileName1 = (TextView) view.findViewById(R.id.file_name);
                TextView filesize1 = (TextView) view.findViewById(R.id.file_size);
                bulid1.setImageResource(R.drawable.npc_icon_googledrive_blue);
                fileName1.setText(AppSettings.DateUtils.formatDateTime(context, Long.parseLong((String) ((HashMap) files.get(folderIndex).getFileList().get(position)).get("title")), ((BaseActivity) context).locale));
                // The stored "size" value is shown as it is, with no formatting.
                filesize1.setText((CharSequence) ((HashMap) files.get(folderIndex).getFileList().get(position)).get("size"));
                break;
        }

        return view;
    }
}
