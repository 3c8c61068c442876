/*
 * Shows Dropbox file entries as list rows. Each row has the same Dropbox icon, the entry's
 * modification time formatted for the given locale in the name field, and the entry's size text.
 * The list is used as given, and a null list shows no rows.
 */
package com.jalravia.period.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.RESTUtility;
import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.database.AppSettings;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DropboxFileListAdapter extends BaseAdapter {
    private List<DropboxAPI.Entry> files;
    private Context context;
    private Locale locale;

    public DropboxFileListAdapter(Context context, List<DropboxAPI.Entry> files, Locale locale) {
        this.context = context;
        this.files = files;
        this.locale = locale;
    }

    @Override
    public int getCount() {
        if (files != null) {
            return files.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // With a null list this returns the Integer 0, not an entry.
        if (files != null) {
            return files.get(position);
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, but their child views are looked up again on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.npc_dropbox_file_list_item, null);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.icon);
        TextView fileName = (TextView) convertView.findViewById(R.id.file_name);
        TextView fileSize = (TextView) convertView.findViewById(R.id.file_size);
        imageView.setImageResource(R.drawable.npc_icon_dropbox_blue);
        // The modified field is text in Dropbox's date format; parseDate turns it into a Date, and
        // its millisecond time is formatted with the adapter's locale.
        Date date = RESTUtility.parseDate(files.get(position).modified);
        long time = date.getTime();
        String datetime = AppSettings.DateUtils.formatDateTime(context, time, locale);
        fileName.setText(datetime);
        fileSize.setText(files.get(position).size);
        return convertView;
    }
}
