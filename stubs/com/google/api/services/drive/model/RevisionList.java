// Stand-in for the Drive v3 revision list model.
package com.google.api.services.drive.model;

import java.util.List;

public class RevisionList {
    private final List<Revision> revisions;

    public RevisionList(List<Revision> revisions) {
        this.revisions = revisions;
    }

    public List<Revision> getRevisions() {
        return revisions;
    }
}
