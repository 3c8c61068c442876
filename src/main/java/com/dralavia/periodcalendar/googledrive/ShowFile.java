package com.dralavia.periodcalendar.googledrive;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A backup file on Google Drive as the file lists show it: its id, title and revisions, newest
 * first, each a map of "id", "title" (the time in milliseconds) and "size".
 */
public class ShowFile implements Serializable {

    private String id;
    private String title;
    private ArrayList<HashMap<String, String>> revisions = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getFileId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<HashMap<String, String>> getRevisions() {
        return revisions;
    }

    public ArrayList<HashMap<String, String>> getFileList() {
        return revisions;
    }

    public void setRevisions(ArrayList<HashMap<String, String>> revisions) {
        this.revisions = revisions;
    }
}
