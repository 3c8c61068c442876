// Stand-in for the Drive v3 file metadata model.
package com.google.api.services.drive.model;

import com.google.api.client.util.DateTime;

import java.util.List;

public class File {
    private String id;
    private String name;
    private String description;
    private String mimeType;
    private List<String> parents;
    private DateTime modifiedTime;

    public String getId() {
        return id;
    }

    public File setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public File setName(String name) {
        this.name = name;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public File setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getMimeType() {
        return mimeType;
    }

    public File setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public List<String> getParents() {
        return parents;
    }

    public File setParents(List<String> parents) {
        this.parents = parents;
        return this;
    }

    public DateTime getModifiedTime() {
        return modifiedTime;
    }

    public File setModifiedTime(DateTime modifiedTime) {
        this.modifiedTime = modifiedTime;
        return this;
    }
}
