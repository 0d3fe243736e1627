package my.mobi.android.apps4u.btfiletransfer.gdrive;

/**
 * One level of the Drive folder stack: the folder's id and the name shown for it.
 */
public class GDriveItem {

    private String id;
    private String name;

    /**
     * The id addresses the folder; the name is only shown.
     */
    public GDriveItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
