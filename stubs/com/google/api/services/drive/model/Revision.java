// Stand-in for the Drive v3 revision model.
package com.google.api.services.drive.model;

import com.google.api.client.util.DateTime;

public class Revision {
    private final String id;
    private final Long size;
    private final DateTime modifiedTime;

    public Revision(String id, Long size, DateTime modifiedTime) {
        this.id = id;
        this.size = size;
        this.modifiedTime = modifiedTime;
    }

    public String getId() {
        return id;
    }

    /**
     * Size in bytes.
     */
    public Long getSize() {
        return size;
    }

    public DateTime getModifiedTime() {
        return modifiedTime;
    }
}
