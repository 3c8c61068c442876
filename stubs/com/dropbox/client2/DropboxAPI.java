// Stand-in for the Dropbox Core SDK 1.x client: the user's Dropbox is a local folder, keeping every uploaded revision.
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The folder is the system property "dropbox.local.dir", else "dropbox" in java.io.tmpdir (the
 * app's cache folder on a device). A file uploaded to /a/b.pc is kept as the folder's a/b.pc (the
 * latest upload) and as .revisions/a/b.pc/REV for each upload, REV a hexadecimal number counting up.
 */
public class DropboxAPI<SESS_T extends Session> {
    private static final String REVISIONS = ".revisions";

    private final SESS_T session;

    public DropboxAPI(SESS_T session) {
        this.session = session;
    }

    public SESS_T getSession() {
        return session;
    }

    public Account accountInfo() throws DropboxException {
        checkLinked();
        // In this stub the display name is the local folder's path, whereas the real SDK's Account
        // carries the user's name and further account details.
        return new Account(root().getAbsolutePath());
    }

    /**
     * Stores length bytes of the stream as a new revision of path, which becomes the latest one.
     * The listener is not called.
     */
    public Entry putFile(String path, InputStream inputStream, long length, String parentRev,
                         Object listener) throws DropboxException {
        checkLinked();
        synchronized (DropboxAPI.class) {
            // parentRev is never looked at here: a successful upload always becomes the latest
            // revision, whereas the real SDK uses it to detect an edit that conflicts with a newer
            // revision.
            File revisionDir = new File(new File(root(), REVISIONS), path);
            if (!revisionDir.isDirectory() && !revisionDir.mkdirs()) {
                throw new DropboxException("Cannot create " + revisionDir);
            }
            if (root().getUsableSpace() < length) {
                throw new DropboxServerException(507, "Insufficient storage");
            }
            List<File> revisions = revisionFiles(path);
            long rev = revisions.isEmpty() ? 1 : Long.parseLong(revisions.get(0).getName(), 16) + 1;
            File revisionFile = new File(revisionDir, Long.toHexString(rev));
            File latest = new File(root(), path);
            latest.getParentFile().mkdirs();
            try {
                copy(inputStream, new FileOutputStream(revisionFile), length);
                copy(new FileInputStream(revisionFile), new FileOutputStream(latest), Long.MAX_VALUE);
            } catch (IOException e) {
                revisionFile.delete();
                throw new DropboxException(e.toString());
            }
            return entry(path, revisionFile);
        }
    }

    /**
     * Writes the given revision of path (the latest when rev is null) to the stream. The
     * listener is not called.
     */
    public DropboxFileInfo getFile(String path, String rev, OutputStream outputStream,
                                   Object listener) throws DropboxException {
        checkLinked();
        File revisionFile = revisionFile(path, rev);
        try {
            InputStream in = new FileInputStream(revisionFile);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new DropboxException(e.toString());
        }
        return new DropboxFileInfo(entry(path, revisionFile));
    }

    /**
     * The latest revisions of the files below path whose names contain query, ignoring case.
     * A fileLimit of 0 or less means 1000.
     */
    public List<Entry> search(String path, String query, int fileLimit, boolean includeDeleted)
            throws DropboxException {
        checkLinked();
        List<Entry> found = new ArrayList<>();
        // includeDeleted is ignored, since nothing in this stub deletes a file, while the real SDK
        // can also return deleted files when it is true.
        collect(path, query.toLowerCase(Locale.US), fileLimit > 0 ? fileLimit : 1000, found);
        return found;
    }

    /**
     * The metadata of the given revision of the file at path (the latest when rev is null).
     */
    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev)
            throws DropboxException {
        checkLinked();
        // fileLimit, hash and list are ignored, and a folder path gives 404 because folders have
        // no revisions here; the real SDK returns a folder's metadata, with its contents when list
        // is true.
        return entry(path, revisionFile(path, rev));
    }

    /**
     * The revisions of the file at path, newest first, at most revLimit of them.
     */
    public List<Entry> revisions(String path, int revLimit) throws DropboxException {
        checkLinked();
        List<File> files = revisionFiles(path);
        if (files.isEmpty()) {
            throw notFound(path);
        }
        List<Entry> entries = new ArrayList<>();
        for (File file : files.subList(0, Math.min(revLimit, files.size()))) {
            entries.add(entry(path, file));
        }
        return entries;
    }

    private void checkLinked() throws DropboxUnlinkedException {
        if (session == null || !session.isLinked()) {
            throw new DropboxUnlinkedException();
        }
    }

    private static File root() {
        String dir = System.getProperty("dropbox.local.dir");
        return dir != null ? new File(dir) : new File(System.getProperty("java.io.tmpdir"), "dropbox");
    }

    private static DropboxServerException notFound(String path) {
        return new DropboxServerException(404, "Path '" + path + "' not found");
    }

    /**
     * The stored revisions of path, newest first.
     */
    private static List<File> revisionFiles(String path) {
        File[] files = new File(new File(root(), REVISIONS), path).listFiles();
        List<File> revisions = files == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(files));
        Collections.sort(revisions, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                long ra = Long.parseLong(a.getName(), 16);
                long rb = Long.parseLong(b.getName(), 16);
                return ra < rb ? 1 : (ra == rb ? 0 : -1);
            }
        });
        return revisions;
    }

    private static File revisionFile(String path, String rev) throws DropboxServerException {
        List<File> revisions = revisionFiles(path);
        if (revisions.isEmpty()) {
            throw notFound(path);
        }
        if (rev == null) {
            return revisions.get(0);
        }
        for (File file : revisions) {
            if (file.getName().equals(rev)) {
                return file;
            }
        }
        throw new DropboxServerException(404, "Unable to find revision " + rev + " of " + path);
    }

    private static void collect(String path, String query, int limit, List<Entry> found) {
        File[] children = new File(root(), path).listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (found.size() >= limit) {
                return;
            }
            String childPath = (path.endsWith("/") ? path : path + "/") + child.getName();
            if (child.isDirectory()) {
                if (!childPath.equals("/" + REVISIONS)) {
                    collect(childPath, query, limit, found);
                }
            } else if (child.getName().toLowerCase(Locale.US).contains(query)) {
                List<File> revisions = revisionFiles(childPath);
                if (!revisions.isEmpty()) {
                    found.add(entry(childPath, revisions.get(0)));
                }
            }
        }
    }

    private static Entry entry(String path, File revisionFile) {
        long bytes = revisionFile.length();
        String size;
        if (bytes < 1024) {
            size = bytes + " bytes";
        } else if (bytes < 1024 * 1024) {
            size = String.format(Locale.US, "%.1f KB", bytes / 1024.0);
        } else {
            size = String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024.0));
        }
        return new Entry(path, revisionFile.getName(), size,
                RESTUtility.dateFormat().format(new Date(revisionFile.lastModified())));
    }

    private static void copy(InputStream in, OutputStream out, long limit) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            long left = limit;
            int n;
            while (left > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0) {
                out.write(buffer, 0, n);
                left -= n;
            }
        } finally {
            in.close();
            out.close();
        }
    }

    public static class Account {
        public final String displayName;

        Account(String displayName) {
            this.displayName = displayName;
        }
    }

    /**
     * One revision of a file.
     */
    public static class Entry {
        public final String path;
        public final String rev;
        /** Size for display, e.g. "2.5 KB". */
        public final String size;
        /** Time of the upload, read with RESTUtility.parseDate. */
        public final String modified;

        Entry(String path, String rev, String size, String modified) {
            this.path = path;
            this.rev = rev;
            this.size = size;
            this.modified = modified;
        }

        public String fileName() {
            return path.substring(path.lastIndexOf('/') + 1);
        }
    }

    public static class DropboxFileInfo {
        private final Entry metadata;

        DropboxFileInfo(Entry metadata) {
            this.metadata = metadata;
        }

        public Entry getMetadata() {
            return metadata;
        }
    }
}
