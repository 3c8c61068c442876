/*
 * Renders each path either as a plain text row or as a file row with the file name, its size and a
 * delete button, chosen by the matching entry in flags. Deletion is left to FileSelectActivity,
 * which receives the position, both lists and this adapter. The context must therefore be a
 * FileSelectActivity.
 */
package com.jalravia.period.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.setting.FileSelectActivity;
import com.jalravia.period.theme.ThemeColors;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows a list of paths. flags runs in parallel with paths and must be the same length and
 * index-aligned: flag 1 marks a plain text row (the whole path, theme colour, no size or delete
 * button). Any other flag marks a file row. Both lists are handed to confirmDeleteFile so the
 * activity can change them together.
 */
public class FileListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> paths;
    private ArrayList<Integer> flags;

    public FileListAdapter(Context context, ArrayList<String> paths, ArrayList<Integer> flags) {
        this.context = context;
        this.paths = paths;
        this.flags = flags;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so each row starts
        // from the layout's defaults.
        convertView = LayoutInflater.from(context).inflate(R.layout.npc_file_list_text, null);
        TextView fileName = (TextView) convertView.findViewById(R.id.file_name);
        TextView fileSize = (TextView) convertView.findViewById(R.id.file_size);
        RelativeLayout btnDeleteLayout = (RelativeLayout) convertView.findViewById(R.id.btn_delete_layout);
        // flags is indexed by the same position as paths, so a shorter flags list throws here.
        if (flags.get(position) == 1) {
            convertView.setClickable(true);
            fileSize.setVisibility(View.GONE);
            btnDeleteLayout.setVisibility(View.GONE);
            fileName.setText(paths.get(position));
            fileName.setTextColor(ThemeColors.getThemeColor(context));
        } else {
            convertView.setClickable(false);
            fileSize.setVisibility(View.VISIBLE);
            btnDeleteLayout.setVisibility(View.VISIBLE);
            fileName.setTextColor(context.getResources().getColor(R.color.black_87));
            // File.length reads the size from disk at bind time and returns 0 for a missing file.
            File file = new File(paths.get(position));
            fileName.setText(file.getName());
            // Sizes use integer division and strict comparisons: 3,500,000 bytes shows 3MB, 1,500
            // shows 1KB, and exactly 1024 shows 1024bytes.
            if (file.length() > 1048576) {
                fileSize.setText(file.length() / 1048576 + "MB");
            } else if (file.length() > 1024) {
                fileSize.setText(file.length() / 1024 + "KB");
            } else {
                fileSize.setText(file.length() + "bytes");
            }
            // Only file rows get this listener; it hands the activity the position bound now
            // together with both lists, so their matching entries can be removed.
            btnDeleteLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((FileSelectActivity) context).confirmDeleteFile(position, paths, flags, FileListAdapter.this);
                }
            });
        }

        return convertView;
    }

}
