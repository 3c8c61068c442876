// Stand-in for the Google API client's file content (a local file and its MIME type) for Drive uploads.
package com.google.api.client.http;

import java.io.File;

public class f {
    public final File file;

    public f(String type, File file) {
        this.file = file;
    }
}
