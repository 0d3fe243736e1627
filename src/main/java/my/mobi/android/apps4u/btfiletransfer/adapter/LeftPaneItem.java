package my.mobi.android.apps4u.btfiletransfer.adapter;

/**
 * One row of the left pane: a header (no icon, not clickable) or a place with its icon. Only
 * checkable rows keep the selection highlight.
 */
public class LeftPaneItem {

    /**
     * A header row leaves this 0, so it has no icon.
     */
    private String itemName;
    private int iconId;
    /**
     * Both flags start true; only the header constructor turns clicks off.
     */
    private boolean isCheckable = true;
    private boolean isClickable = true;

    /**
     * Builds a header row: it has no icon and is never clickable, and its checkable flag is taken
     * as given.
     */
    public LeftPaneItem(String itemName, boolean isCheckable) {
        this.itemName = itemName;
        this.isCheckable = isCheckable;
        this.isClickable = false;
    }

    public LeftPaneItem(String itemName, int iconId) {
        this.itemName = itemName;
        this.iconId = iconId;
    }

    public LeftPaneItem(String itemName, int iconId, boolean isCheckable) {
        this.itemName = itemName;
        this.iconId = iconId;
        this.isCheckable = isCheckable;
    }

    public String getItemName() {
        return itemName;
    }

    public int getIconId() {
        return iconId;
    }

    public boolean isCheckable() {
        return isCheckable;
    }

    public boolean isClickable() {
        return isClickable;
    }

    /**
     * Lets a place row be made unclickable after it is built.
     */
    public void setIsClickable(boolean isClickable) {
        this.isClickable = isClickable;
    }
}
