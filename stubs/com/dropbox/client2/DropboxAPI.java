/*
 * Stand-in for the Dropbox Core SDK v1's DropboxAPI, which no registry here serves: keeps
 * "Dropbox" in a local folder, the system property dropbox.root (default: the folder "dropbox"
 * under java.io.tmpdir), and does each call's work on that folder. Dropbox paths start with "/";
 * repeated and trailing slashes are dropped ("//a/" is "/a").
 */
package com.dropbox.client2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dropbox.client2.exception.DropboxException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DropboxAPI<S> {

    /** Listing limit when the caller passes 0 or less, as in the SDK. */
    private static final int METADATA_DEFAULT_LIMIT = 10000;
    /** Highest and default number of search results, as in the SDK. */
    private static final int SEARCH_DEFAULT_LIMIT = 1000;
    /** Least time between two progress reports, as in the SDK. */
    private static final long PROGRESS_INTERVAL_MS = 500;

    private final S session;

    public DropboxAPI(S session) {
        this.session = session;
    }

    public S getSession() {
        return session;
    }

    /**
     * Returns the entry at path. For a folder with list true, contents holds its children (at
     * most fileLimit, else an error; 0 or less means 10000); otherwise contents is null.
     */
    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev)
            throws DropboxException {
        // hash and rev are ignored: unlike the SDK, an unchanged hash never gives a 304 and rev
        // never picks an old version.
        String dbPath = normalize(path);
        File file = existing(dbPath);
        Entry entry = toEntry(dbPath, file);
        if (list && file.isDirectory()) {
            int limit = fileLimit > 0 ? fileLimit : METADATA_DEFAULT_LIMIT;
            File[] children = sortedChildren(file);
            if (children.length > limit) {
                throw new DropboxException("406 Too many entries (" + children.length + ") in "
                        + dbPath);
            }
            entry.contents = new ArrayList<Entry>();
            for (File child : children) {
                entry.contents.add(toEntry(child(dbPath, child.getName()), child));
            }
        }
        return entry;
    }

    /** Moves or renames a file or folder; toPath is its full new path and must be free. */
    public Entry move(String fromPath, String toPath) throws DropboxException {
        String from = normalize(fromPath);
        String to = normalize(toPath);
        File source = existing(from);
        if (from.equals("/")) {
            throw new DropboxException("403 Cannot move the root folder");
        }
        if (to.equals(from) || to.startsWith(from + "/")) {
            throw new DropboxException("403 Cannot move " + from + " into itself");
        }
        File target = local(to);
        if (target.exists()) {
            throw new DropboxException("403 A file or folder already exists at " + to);
        }
        makeParent(target, to);
        if (!source.renameTo(target)) {
            throw new DropboxException("500 Could not move " + from + " to " + to);
        }
        return toEntry(to, target);
    }

    /** Deletes a file, or a folder with all it holds. */
    public void delete(String path) throws DropboxException {
        String dbPath = normalize(path);
        File file = existing(dbPath);
        if (dbPath.equals("/")) {
            throw new DropboxException("403 Cannot delete the root folder");
        }
        if (!deleteTree(file)) {
            throw new DropboxException("500 Could not delete " + dbPath);
        }
    }

    /** Creates the folder, and any missing parents; fails if something is already there. */
    public Entry createFolder(String path) throws DropboxException {
        String dbPath = normalize(path);
        File folder = local(dbPath);
        if (folder.exists()) {
            throw new DropboxException("403 A file or folder already exists at " + dbPath);
        }
        if (!folder.mkdirs()) {
            throw new DropboxException("500 Could not create folder " + dbPath);
        }
        return toEntry(dbPath, folder);
    }

    /**
     * Writes length bytes of in to path, reporting progress to listener if not null. As in the
     * SDK, nothing is overwritten: if the name is taken, the file gets the first free name of the
     * form "name (1).ext". Returns the entry of the file written.
     */
    public Entry putFile(String path, InputStream in, long length, String parentRev,
            ProgressListener listener) throws DropboxException {
        String dbPath = normalize(path);
        if (dbPath.equals("/")) {
            throw new DropboxException("400 Cannot write a file at the root path");
        }
        // parentRev is ignored: the SDK overwrites when it names the latest rev, but here a taken
        // name always gets a new one.
        dbPath = freePath(dbPath);
        File target = local(dbPath);
        makeParent(target, dbPath);
        boolean done = false;
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                long written = 0;
                long lastReport = 0;
                while (written < length) {
                    int n = in.read(buffer, 0, (int) Math.min(buffer.length, length - written));
                    if (n < 0) {
                        throw new DropboxException("400 The stream ended after " + written
                                + " of " + length + " bytes");
                    }
                    out.write(buffer, 0, n);
                    written += n;
                    long now = System.currentTimeMillis();
                    if (listener != null
                            && (written == length || now - lastReport >= PROGRESS_INTERVAL_MS)) {
                        listener.onProgress(written, length);
                        lastReport = now;
                    }
                }
            } finally {
                out.close();
            }
            done = true;
        } catch (IOException e) {
            throw new DropboxException("500 Could not write " + dbPath + ": " + e, e);
        } finally {
            if (!done) {
                target.delete();
            }
        }
        return toEntry(dbPath, target);
    }

    /** Copies the file at path into out, then closes out. rev is ignored (no old versions). */
    public DropboxFileInfo getFile(String path, String rev, OutputStream out,
            ProgressListener listener) throws DropboxException {
        String dbPath = normalize(path);
        File file = existing(dbPath);
        if (file.isDirectory()) {
            throw new DropboxException("404 " + dbPath + " is a folder");
        }
        long total = file.length();
        try {
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long copied = 0;
                long lastReport = 0;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    copied += n;
                    long now = System.currentTimeMillis();
                    if (listener != null
                            && (copied == total || now - lastReport >= PROGRESS_INTERVAL_MS)) {
                        listener.onProgress(copied, total);
                        lastReport = now;
                    }
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            throw new DropboxException("500 Could not read " + dbPath + ": " + e, e);
        }
        return new DropboxFileInfo();
    }

    /**
     * Returns the image at path scaled down to fit size (never up), encoded in format. Fails for
     * a file that is not an image BitmapFactory can read.
     */
    public DropboxInputStream getThumbnailStream(String path, ThumbSize size, ThumbFormat format)
            throws DropboxException {
        String dbPath = normalize(path);
        File file = existing(dbPath);
        if (file.isDirectory() || !isThumbnailable(file.getName())) {
            throw new DropboxException("415 No thumbnail for " + dbPath);
        }
        // Read here rather than with BitmapFactory.decodeFile, whose file handling Robolectric
        // cannot intercept on Java 17 without --add-opens.
        byte[] data = readAll(file, dbPath);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / (options.inSampleSize * 2) >= size.width
                && bounds.outHeight / (options.inSampleSize * 2) >= size.height) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null || data.length == 0) {
            throw new DropboxException("415 " + dbPath + " is not a readable image");
        }
        float scale = Math.min((float) size.width / bitmap.getWidth(),
                (float) size.height / bitmap.getHeight());
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            bitmap.recycle();
            bitmap = scaled;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.CompressFormat compressFormat = format == ThumbFormat.JPEG
                ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        bitmap.compress(compressFormat, 90, out);
        bitmap.recycle();
        return new DropboxInputStream(new ByteArrayInputStream(out.toByteArray()));
    }

    /** Returns a link to the file or folder at path: the file: URI of its local copy. */
    public DropboxLink share(String path) throws DropboxException {
        String dbPath = normalize(path);
        return new DropboxLink(existing(dbPath).toURI().toString());
    }

    /**
     * Finds files and folders under path (not path itself) whose name holds every space-separated
     * word of query, ignoring case; at most fileLimit of them (0 or less, or over 1000, means
     * 1000). Nothing is ever deleted here, so includeDeleted changes nothing.
     */
    public List<Entry> search(String path, String query, int fileLimit, boolean includeDeleted)
            throws DropboxException {
        String dbPath = normalize(path);
        File folder = existing(dbPath);
        if (!folder.isDirectory()) {
            throw new DropboxException("404 " + dbPath + " is not a folder");
        }
        List<String> words = new ArrayList<String>();
        for (String word : query.toLowerCase(Locale.ROOT).split("\\s+")) {
            if (word.length() > 0) {
                words.add(word);
            }
        }
        int limit = fileLimit > 0 && fileLimit <= SEARCH_DEFAULT_LIMIT
                ? fileLimit : SEARCH_DEFAULT_LIMIT;
        List<Entry> results = new ArrayList<Entry>();
        if (!words.isEmpty()) {
            searchIn(dbPath, folder, words, limit, results);
        }
        return results;
    }

    private void searchIn(String dbPath, File folder, List<String> words, int limit,
            List<Entry> results) {
        for (File child : sortedChildren(folder)) {
            if (results.size() >= limit) {
                return;
            }
            String childPath = child(dbPath, child.getName());
            String name = child.getName().toLowerCase(Locale.ROOT);
            boolean matches = true;
            for (String word : words) {
                if (!name.contains(word)) {
                    matches = false;
                    break;
                }
            }
            if (matches) {
                results.add(toEntry(childPath, child));
            }
            if (child.isDirectory()) {
                searchIn(childPath, child, words, limit, results);
            }
        }
    }

    /** The local folder that holds "Dropbox", created when missing. */
    private static File root() {
        String defaultRoot = new File(System.getProperty("java.io.tmpdir"), "dropbox").getPath();
        File root = new File(System.getProperty("dropbox.root", defaultRoot));
        root.mkdirs();
        return root;
    }

    /** "/a", or "/" for the root; "a//b/" gives "/a/b". "." and ".." are not allowed. */
    private static String normalize(String path) throws DropboxException {
        if (path == null) {
            throw new DropboxException("400 No path given");
        }
        StringBuilder result = new StringBuilder();
        for (String part : path.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            if (part.equals(".") || part.equals("..")) {
                throw new DropboxException("400 Invalid path " + path);
            }
            result.append('/').append(part);
        }
        return result.length() == 0 ? "/" : result.toString();
    }

    private static String child(String dbPath, String name) {
        return dbPath.equals("/") ? "/" + name : dbPath + "/" + name;
    }

    private static File local(String dbPath) {
        return dbPath.equals("/") ? root() : new File(root(), dbPath.substring(1));
    }

    private static File existing(String dbPath) throws DropboxException {
        File file = local(dbPath);
        if (!file.exists()) {
            throw new DropboxException("404 Not found: " + dbPath);
        }
        return file;
    }

    private static void makeParent(File target, String dbPath) throws DropboxException {
        File parent = target.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) {
            throw new DropboxException("403 Cannot create the folder for " + dbPath);
        }
    }

    /** dbPath if nothing is there, else the first free "name (n).ext" beside it. */
    private static String freePath(String dbPath) {
        if (!local(dbPath).exists()) {
            return dbPath;
        }
        int slash = dbPath.lastIndexOf('/');
        String folder = dbPath.substring(0, slash + 1);
        String name = dbPath.substring(slash + 1);
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int n = 1; ; n++) {
            String candidate = folder + base + " (" + n + ")" + ext;
            if (!local(candidate).exists()) {
                return candidate;
            }
        }
    }

    private static File[] sortedChildren(File folder) {
        File[] children = folder.listFiles();
        if (children == null) {
            return new File[0];
        }
        Arrays.sort(children);
        return children;
    }

    private static byte[] readAll(File file, String dbPath) throws DropboxException {
        try {
            InputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new DropboxException("500 Could not read " + dbPath + ": " + e, e);
        }
    }

    private static boolean deleteTree(File file) {
        if (file.isDirectory()) {
            for (File child : sortedChildren(file)) {
                if (!deleteTree(child)) {
                    return false;
                }
            }
        }
        return file.delete();
    }

    /** Image kinds BitmapFactory reads, as the thumbExists flag and the thumbnail call use. */
    private static boolean isThumbnailable(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
                || lower.endsWith(".gif") || lower.endsWith(".bmp") || lower.endsWith(".webp");
    }

    private static Entry toEntry(String dbPath, File file) {
        Entry entry = new Entry();
        entry.path = dbPath;
        entry.isDir = file.isDirectory();
        entry.bytes = entry.isDir ? 0 : file.length();
        entry.readOnly = !file.canWrite();
        entry.thumbExists = !entry.isDir && isThumbnailable(file.getName());
        if (!entry.isDir) {
            String mimeType = URLConnection.guessContentTypeFromName(file.getName());
            entry.mimeType = mimeType != null ? mimeType : "application/octet-stream";
        }
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        entry.modified = format.format(new Date(file.lastModified()));
        return entry;
    }

    /** A file or folder, as metadata, move, createFolder, putFile and search return it. */
    public static class Entry {
        /** Size in bytes; 0 for folders. */
        public long bytes;
        /** Last change, in the form RESTUtility.parseDate reads. */
        public String modified;
        /** Absolute Dropbox path: "/" or "/a/b", never with a trailing slash. */
        public String path;
        public boolean isDir;
        /** null for folders. */
        public String mimeType;
        public boolean thumbExists;
        public boolean isDeleted;
        public boolean readOnly;
        /** The children of a folder listed by metadata(..., list true, ...); else null. */
        public List<Entry> contents;

        public Entry() {
        }

        /** The last part of path ("" for the root). */
        public String fileName() {
            return path.substring(path.lastIndexOf('/') + 1);
        }

        /** The parent folder's path with a trailing slash ("" for the root). */
        public String parentPath() {
            if (path.equals("/")) {
                return "";
            }
            return path.substring(0, path.lastIndexOf('/') + 1);
        }
    }

    /** What share returns. */
    public static class DropboxLink {
        public final String url;

        DropboxLink(String url) {
            this.url = url;
        }
    }

    public enum ThumbSize {
        /**
         * Only this size exists here; the SDK's ThumbSize also has other icon and best-fit sizes.
         */
        ICON_64x64(64, 64);

        final int width;
        final int height;

        ThumbSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public enum ThumbFormat {
        PNG, JPEG
    }

    /** The bytes of a thumbnail. */
    public static class DropboxInputStream extends FilterInputStream {
        DropboxInputStream(InputStream in) {
            super(in);
        }
    }

    /** What getFile returns; the app reads nothing from it. */
    public static class DropboxFileInfo {
        DropboxFileInfo() {
        }
    }
}
