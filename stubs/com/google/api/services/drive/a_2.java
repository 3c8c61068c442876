// Stand-in for the Drive v3 service: each account's files (in "drive" or the "appDataFolder" space) and their revisions live in a local folder.
package com.google.api.services.drive;

import com.google.api.client.http.f;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.Revision;
import com.google.api.services.drive.model.RevisionList;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The folder is the system property "drive.local.dir", else "drive" in the app's files folder.
 * It holds a folder per account name, and in it a folder per file id with the file's metadata
 * (file.properties) and its revisions (revisions/1, revisions/2, ...; the highest is the content).
 * Queries understand "'PARENT' in parents", "name = 'NAME'" and "mimeType = 'TYPE'", joined by "and".
 */
public class a_2 {
    /**
     * Imitates the Drive v3 service with no network: each request's h() or a(OutputStream) reads
     * or writes the account's local folder at once, so results show only what was stored there by
     * this or earlier runs. Creates and updates lock on the class, which orders them within one
     * process only.
     */
    private static final String APP_DATA = "appDataFolder";
    /**
     * The real list request takes a page size; here none can be set and every page holds at most
     * 100 files.
     */
    private static final int PAGE_SIZE = 100;
    private static final Pattern IN_PARENTS = Pattern.compile("'([^']*)'\\s+in\\s+parents");
    private static final Pattern EQUALS = Pattern.compile("(name|mimeType)\\s*=\\s*'([^']*)'");

    private final com.google.api.client.googleapis.extensions.android.gms.auth.a_2 credential;

    a_2(com.google.api.client.googleapis.extensions.android.gms.auth.a_2 credential) {
        this.credential = credential;
    }

    public Files j() {
        return new Files();
    }

    public Revisions k() {
        return new Revisions();
    }

    /**
     * The service builder.
     */
    public static class a_3 {
        private final com.google.api.client.googleapis.extensions.android.gms.auth.a_2 credential;

        /**
         * The transport and JSON factory are ignored here; only the credential is kept.
         */
        public a_3(com.google.api.client.a.a.a.a_2 transport, com.google.api.client.json.a.a_2 jsonFactory,
                   com.google.api.client.googleapis.extensions.android.gms.auth.a_2 credential) {
            this.credential = credential;
        }

        public a_2 a() {
            return new a_2(credential);
        }
    }

    public class Files {

        /**
         * Lists files.
         */
        public FileListRequest a() {
            return new FileListRequest();
        }

        /**
         * Downloads a file's content.
         */
        public FileGetRequest a(String fileId) {
            return new FileGetRequest(fileId);
        }

        /**
         * Creates a file with the given metadata and content.
         */
        public FileCreateRequest a(File metadata, f content) {
            return new FileCreateRequest(metadata, content);
        }

        /**
         * Changes a file: the non-null metadata fields, and the content as a new revision.
         */
        public FileUpdateRequest a(String fileId, File metadata, f content) {
            return new FileUpdateRequest(fileId, metadata, content);
        }
    }

    public class Revisions {

        public RevisionListRequest a(String fileId) {
            return new RevisionListRequest(fileId);
        }

        public RevisionGetRequest a(String fileId, String revisionId) {
            return new RevisionGetRequest(fileId, revisionId);
        }
    }

    public class FileListRequest {
        private String q;
        private String spaces = "drive";
        private String pageToken;

        public FileListRequest d(String q) {
            this.q = q;
            return this;
        }

        /**
         * Comma-separated spaces: "drive" and/or "appDataFolder".
         */
        public FileListRequest e(String spaces) {
            this.spaces = spaces;
            return this;
        }

        /**
         * The fields to return; all are returned anyway.
         */
        public FileListRequest a(String fields) {
            return this;
        }

        public FileListRequest c(String pageToken) {
            this.pageToken = pageToken;
            return this;
        }

        public FileList h() throws IOException {
            List<String> spaceList = Arrays.asList(spaces.split("\\s*,\\s*"));
            List<File> found = new ArrayList<>();
            java.io.File[] dirs = accountDir().listFiles();
            if (dirs != null) {
                for (java.io.File dir : dirs) {
                    if (!dir.isDirectory()) {
                        continue;
                    }
                    File file = readFile(dir.getName());
                    boolean appData = file.getParents() != null && file.getParents().contains(APP_DATA);
                    if (spaceList.contains(appData ? APP_DATA : "drive") && matches(file, q)) {
                        found.add(file);
                    }
                }
            }
            Collections.sort(found, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    long ta = createdTime(a.getId());
                    long tb = createdTime(b.getId());
                    return ta < tb ? -1 : (ta == tb ? a.getId().compareTo(b.getId()) : 1);
                }
            });
            // Real page tokens are opaque; here the token is the decimal index of the next file,
            // e.g. "100" after a first full page, so files created between calls shift later
            // pages.
            int start = pageToken == null || pageToken.isEmpty() ? 0 : Integer.parseInt(pageToken);
            int end = Math.min(found.size(), start + PAGE_SIZE);
            return new FileList(new ArrayList<>(found.subList(Math.min(start, end), end)),
                    end < found.size() ? String.valueOf(end) : null);
        }
    }

    public class FileGetRequest {
        private final String fileId;

        FileGetRequest(String fileId) {
            this.fileId = fileId;
        }

        /**
         * Writes the file's latest content to the stream.
         */
        public void a(OutputStream outputStream) throws IOException {
            List<java.io.File> revisions = revisionFiles(fileId);
            if (revisions.isEmpty()) {
                throw new IOException("404 Not Found: file " + fileId + " has no content");
            }
            copy(revisions.get(revisions.size() - 1), outputStream);
        }
    }

    public class FileCreateRequest {
        private final File metadata;
        private final f content;

        FileCreateRequest(File metadata, f content) {
            this.metadata = metadata;
            this.content = content;
        }

        public File h() throws IOException {
            synchronized (a_2.class) {
                String id = UUID.randomUUID().toString().replace("-", "");
                java.io.File dir = new java.io.File(accountDir(), id);
                if (!dir.mkdirs()) {
                    throw new IOException("Cannot create " + dir);
                }
                Properties properties = new Properties();
                properties.setProperty("createdTime", String.valueOf(System.currentTimeMillis()));
                writeMetadata(id, properties, metadata);
                if (content != null) {
                    addRevision(id, content);
                }
                return readFile(id);
            }
        }
    }

    public class FileUpdateRequest {
        private final String fileId;
        private final File metadata;
        private final f content;

        FileUpdateRequest(String fileId, File metadata, f content) {
            this.fileId = fileId;
            this.metadata = metadata;
            this.content = content;
        }

        /**
         * Whether the new revision is kept forever; every revision is kept here anyway.
         */
        public FileUpdateRequest a(Boolean keepRevisionForever) {
            return this;
        }

        public File h() throws IOException {
            synchronized (a_2.class) {
                writeMetadata(fileId, readProperties(fileId), metadata);
                if (content != null) {
                    addRevision(fileId, content);
                }
                return readFile(fileId);
            }
        }
    }

    public class RevisionListRequest {
        private final String fileId;

        RevisionListRequest(String fileId) {
            this.fileId = fileId;
        }

        /**
         * The fields to return; all are returned anyway.
         */
        public RevisionListRequest a(String fields) {
            return this;
        }

        /**
         * The revisions, oldest first.
         */
        public RevisionList h() throws IOException {
            readProperties(fileId);
            List<Revision> revisions = new ArrayList<>();
            for (java.io.File file : revisionFiles(fileId)) {
                revisions.add(new Revision(file.getName(), file.length(), new DateTime(file.lastModified())));
            }
            return new RevisionList(revisions);
        }
    }

    public class RevisionGetRequest {
        private final String fileId;
        private final String revisionId;

        RevisionGetRequest(String fileId, String revisionId) {
            this.fileId = fileId;
            this.revisionId = revisionId;
        }

        /**
         * Writes the revision's content to the stream.
         */
        public void a(OutputStream outputStream) throws IOException {
            readProperties(fileId);
            java.io.File file = new java.io.File(new java.io.File(fileDir(fileId), "revisions"), revisionId);
            if (!file.isFile()) {
                throw new IOException("404 Not Found: revision " + revisionId + " of file " + fileId);
            }
            copy(file, outputStream);
        }
    }

    private java.io.File accountDir() throws IOException {
        String dir = System.getProperty("drive.local.dir");
        java.io.File root = dir != null ? new java.io.File(dir)
                : new java.io.File(credential.getContext().getFilesDir(), "drive");
        return new java.io.File(root, credential.getAccountName());
    }

    private java.io.File fileDir(String fileId) throws IOException {
        return new java.io.File(accountDir(), fileId);
    }

    private Properties readProperties(String fileId) throws IOException {
        java.io.File file = new java.io.File(fileDir(fileId), "file.properties");
        if (fileId == null || fileId.isEmpty() || !file.isFile()) {
            // The real client reports this as a GoogleJsonResponseException with a 404 status;
            // here it is a plain IOException whose message starts with the status.
            throw new IOException("404 Not Found: file " + fileId);
        }
        Properties properties = new Properties();
        InputStream in = new FileInputStream(file);
        try {
            properties.load(in);
        } finally {
            in.close();
        }
        return properties;
    }

    /**
     * Stores the non-null fields of metadata over the given properties.
     */
    private void writeMetadata(String fileId, Properties properties, File metadata) throws IOException {
        if (metadata != null) {
            if (metadata.getName() != null) {
                properties.setProperty("name", metadata.getName());
            }
            if (metadata.getDescription() != null) {
                properties.setProperty("description", metadata.getDescription());
            }
            if (metadata.getMimeType() != null) {
                properties.setProperty("mimeType", metadata.getMimeType());
            }
            // The real update rejects a parents list in the metadata and takes addParents and
            // removeParents instead; here the list replaces the stored parents.
            if (metadata.getParents() != null) {
                StringBuilder parents = new StringBuilder();
                for (String parent : metadata.getParents()) {
                    parents.append(parents.length() > 0 ? "," : "").append(parent);
                }
                properties.setProperty("parents", parents.toString());
            }
        }
        OutputStream out = new FileOutputStream(new java.io.File(fileDir(fileId), "file.properties"));
        try {
            properties.store(out, null);
        } finally {
            out.close();
        }
    }

    private File readFile(String fileId) throws IOException {
        Properties properties = readProperties(fileId);
        File file = new File().setId(fileId)
                .setName(properties.getProperty("name"))
                .setDescription(properties.getProperty("description"))
                .setMimeType(properties.getProperty("mimeType"));
        String parents = properties.getProperty("parents");
        if (parents != null) {
            file.setParents(Arrays.asList(parents.split(",")));
        }
        List<java.io.File> revisions = revisionFiles(fileId);
        file.setModifiedTime(new DateTime(revisions.isEmpty() ? Long.parseLong(properties.getProperty("createdTime"))
                : revisions.get(revisions.size() - 1).lastModified()));
        return file;
    }

    private long createdTime(String fileId) {
        try {
            return Long.parseLong(readProperties(fileId).getProperty("createdTime"));
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * The file's revisions, oldest first.
     */
    private List<java.io.File> revisionFiles(String fileId) throws IOException {
        java.io.File[] files = new java.io.File(fileDir(fileId), "revisions").listFiles();
        List<java.io.File> revisions = files == null ? new ArrayList<java.io.File>()
                : new ArrayList<>(Arrays.asList(files));
        Collections.sort(revisions, new Comparator<java.io.File>() {
            @Override
            public int compare(java.io.File a, java.io.File b) {
                return Long.compare(Long.parseLong(a.getName()), Long.parseLong(b.getName()));
            }
        });
        return revisions;
    }

    private void addRevision(String fileId, f content) throws IOException {
        java.io.File dir = new java.io.File(fileDir(fileId), "revisions");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        List<java.io.File> revisions = revisionFiles(fileId);
        // Revision ids here are per-file counters 1, 2, 3 and so on, where the real service uses
        // opaque ids; a file created without content has no revision until it is updated with
        // some.
        long next = revisions.isEmpty() ? 1 : Long.parseLong(revisions.get(revisions.size() - 1).getName()) + 1;
        OutputStream out = new FileOutputStream(new java.io.File(dir, String.valueOf(next)));
        try {
            copy(content.file, out);
        } finally {
            out.close();
        }
    }

    private static void copy(java.io.File file, OutputStream out) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
    }

    private static boolean matches(File file, String q) throws IOException {
        if (q == null || q.trim().isEmpty()) {
            return true;
        }
        for (String clause : q.trim().split("(?i)\\s+and\\s+")) {
            Matcher m = IN_PARENTS.matcher(clause);
            if (m.matches()) {
                if (file.getParents() == null || !file.getParents().contains(m.group(1))) {
                    return false;
                }
                continue;
            }
            m = EQUALS.matcher(clause);
            if (!m.matches()) {
                // The real query language is far larger and allows escaped quotes in values; any
                // clause other than the three forms fails here with a 400-style IOException.
                throw new IOException("400 Bad Request: Invalid Value in q: " + clause);
            }
            String actual = m.group(1).equals("name") ? file.getName() : file.getMimeType();
            if (!m.group(2).equals(actual)) {
                return false;
            }
        }
        return true;
    }
}
