// Stand-in for the Drive v3 file list model (one page of files).
package com.google.api.services.drive.model;

import java.util.List;

public class FileList {
    private final List<File> files;
    private final String nextPageToken;

    public FileList(List<File> files, String nextPageToken) {
        this.files = files;
        this.nextPageToken = nextPageToken;
    }

    public List<File> getFiles() {
        return files;
    }

    /**
     * Null on the last page.
     */
    public String getNextPageToken() {
        return nextPageToken;
    }
}
