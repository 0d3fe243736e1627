/*
 * Holds one Google Drive entry in memory: name, id, parent id, MIME type, URLs, size, times and
 * flags. It also carries a public isChecked selection flag that the list adapter toggles. Identity
 * is the Drive id alone, so equals and hashCode ignore every other field. listFiles builds a
 * folder's children by querying the Drive API. The MIME predicates classify Google-native types
 * for icons, labels and the choice between export and plain download.
 */
package my.mobi.android.apps4u.btfiletransfer.gdrive;

import android.app.Activity;
import android.graphics.Bitmap;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import java.util.ArrayList;
import java.util.List;

import my.mobi.android.apps4u.fileutils.Utils;

public class GDriveFileItem {

    /**
     * Defaults to true, so the one-String and id/title constructors both create folders.
     */
    private boolean isDirectory = true;
    private boolean isRoot = false;
    private String name;
    private String downloadUrl;
    private long lastModified;
    private boolean isReadOnly;
    private long size;
    private String id;
    private String parentId;
    private String mimeType;

    private String exportDownloadUrl;

    /**
     * A selection flag read and written directly by the adapter.
     */
    public boolean isChecked;
    private String thumbnailLink;
    private String iconLink;

    public GDriveFileItem(String name, boolean isDirectory) {
        this.name = name;
        this.isDirectory = isDirectory;
    }

    /**
     * Stores the argument as the name and leaves the id null.
     */
    public GDriveFileItem(String path) {
        this.name = path;
    }

    public GDriveFileItem(String id, String title) {
        this.id = id;
        this.name = title;

    }

    public void setRoot(boolean isRoot) {
        this.isRoot = isRoot;
    }

    public boolean isRoot() {
        return isRoot;
    }

    public long getSize() {
        return size;
    }

    public void setReadOnly(boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getParentId() {
        return this.parentId;
    }

    public boolean isReadOnly() {
        return isReadOnly;
    }

    public String getIconLink() {
        return iconLink;
    }

    public void setIconLink(String iconLink) {
        this.iconLink = iconLink;
    }

    public String getThumbnailLink() {
        return thumbnailLink;
    }

    public void setThumbnailLink(String thumbnailLink) {
        this.thumbnailLink = thumbnailLink;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Returns the same value as getSize; the details dialog reads the size through this method.
     */
    public long length() {
        return size;
    }

    public long lastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }

    public boolean isFile() {
        return !isDirectory;
    }

    /**
     * Lists the folder's children that are not trashed (first page only). Any failure is printed
     * and yields an empty or partial list rather than propagating.
     */
    public List<GDriveFileItem> listFiles(Drive mApi) {

        List<GDriveFileItem> driveFilesList = new ArrayList<GDriveFileItem>();

        // A file item returns an empty list without calling Drive.
        if (isDirectory) {
            try {
                Drive.Files.List request = mApi.files().list();
                // With id abc the query reads "abc" in parents and trashed = false. This selects
                // direct children that are not in the trash.
                request.setQ("\"" + id + "\" in parents and trashed = false");
                List<File> result = request.execute().getItems();
                if (result != null) {
                    for (File file : result) {
                        // An entry counts as a folder only when its MIME type is exactly the Drive
                        // folder type.
                        GDriveFileItem item = new GDriveFileItem(file.getTitle(),
                                "application/vnd.google-apps.folder".equals(file.getMimeType()));
                        // When Drive returns no size, the child's size stays 0.
                        if (file.getFileSize() != null) {
                            item.setSize(file.getFileSize());
                        }
                        item.setId(file.getId());
                        item.setMimeType(file.getMimeType());
                        item.setParentId(id);
                        item.setDownloadUrl(file.getDownloadUrl());
                        driveFilesList.add(item);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return driveFilesList;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    @Override
    public String toString() {
        return this.name;
    }

    /**
     * Each MIME predicate is an exact, case-insensitive match, and each returns false when the
     * MIME type is null.
     */
    public boolean isMap() {
        return this.mimeType != null
                && this.mimeType.equalsIgnoreCase("application/vnd.google-apps.map");
    }

    public boolean isSpreadsheet() {
        return this.mimeType != null
                && this.mimeType.equalsIgnoreCase("application/vnd.google-apps.spreadsheet");
    }

    public boolean isDoc() {
        return this.mimeType != null
                && this.mimeType.equalsIgnoreCase("application/vnd.google-apps.document");
    }

    public boolean isSites() {
        return this.mimeType != null
                && this.mimeType.equalsIgnoreCase("application/vnd.google-apps.sites");
    }

    public boolean isPPT() {
        return this.mimeType != null
                && this.mimeType.equalsIgnoreCase("application/vnd.google-apps.presentation");
    }

    public boolean isForms() {
        return this.mimeType != null
                && this.mimeType.equalsIgnoreCase("application/vnd.google-apps.form");
    }

    public boolean isGoogleVideo() {
        return this.mimeType != null
                && this.mimeType.equalsIgnoreCase("application/vnd.google-apps.video");
    }

    /**
     * True for seven Google-native types, including map and video, which the download tasks do not
     * export as PDF.
     */
    public boolean isGoogleDocument() {
        return isMap() || isSpreadsheet() || isDoc() || isPPT() || isForms() || isGoogleVideo()
                || isSites();
    }

    /**
     * Checks run in order and the first match wins. A form has no branch of its own, so it gets
     * the g_drive icon, as non-Google files do.
     */
    public Bitmap getIcon(Activity activity) {
        if (isMap()) {

            return Utils.getFileIcon(activity.getResources(), "g_map");
        } else if (isSpreadsheet()) {
            return Utils.getFileIcon(activity.getResources(), "g_sheet");
        } else if (isDoc()) {
            return Utils.getFileIcon(activity.getResources(), "g_doc");
        } else if (isPPT()) {
            return Utils.getFileIcon(activity.getResources(), "g_ppt");
        } else if (isGoogleVideo()) {
            return Utils.getFileIcon(activity.getResources(), "g_video");
        } else if (isSites()) {
            return Utils.getFileIcon(activity.getResources(), "g_site");
        }
        return Utils.getFileIcon(activity.getResources(), "g_drive");
    }

    /**
     * Video has no label of its own here and falls back to "Google Document".
     */
    public String getGDocString() {
        if (isMap()) {
            return "Google Map";
        } else if (isSpreadsheet()) {
            return "Google Sheets";
        } else if (isDoc()) {
            return "Google Docs";
        } else if (isPPT()) {
            return "Google Slides";
        } else if (isForms()) {
            return "Google Forms";
        } else if (isSites()) {
            return "Google Sites";
        }
        return "Google Document";
    }

    /**
     * Set separately from listFiles, which fills only the plain download URL.
     */
    public void setExportDownloadUrl(String downloadUrl) {
        this.exportDownloadUrl = downloadUrl;
    }

    public String getExportDownloadUrl() {
        return exportDownloadUrl;
    }

    /**
     * The prefix test is case-sensitive: "image/png" matches, but "IMAGE/PNG" does not.
     */
    public boolean isImage() {
        if (this.mimeType != null && this.mimeType.startsWith("image/")) {
            return true;
        }
        return false;
    }

    /**
     * Built from the id only, consistent with equals. An item with a null id hashes to 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    /**
     * Two items of the same class are equal when their ids match, or when both ids are null,
     * whatever their names. The adapter's remove and update rely on this.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        GDriveFileItem other = (GDriveFileItem) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }
}
