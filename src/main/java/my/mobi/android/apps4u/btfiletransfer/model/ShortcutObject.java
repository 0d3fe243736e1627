/*
 * Describes a shortcut entry as a title, optional description, drawable resource id, visible and
 * clickable flags and an int type, and keeps a static list of seven preset entries filled when the
 * class is first loaded.
 */
package my.mobi.android.apps4u.btfiletransfer.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.R;

public class ShortcutObject implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * ITEMS is public, mutable and shared, so an add or remove by any caller changes the list
	 * every other user sees; the presets set only title and icon, leaving desc null and type 0.
	 */
	public static List<ShortcutObject> ITEMS = new ArrayList<ShortcutObject>();
	static {
		ITEMS.add(new ShortcutObject("Files", R.drawable.directory_icon));
		ITEMS.add(new ShortcutObject("Photos", R.drawable.pictures));
		ITEMS.add(new ShortcutObject("Videos", R.drawable.video));
		ITEMS.add(new ShortcutObject("Music", R.drawable.music));
		ITEMS.add(new ShortcutObject("Documents", R.drawable.docu));
		ITEMS.add(new ShortcutObject("Zip Files", R.drawable.zip));
		ITEMS.add(new ShortcutObject("Apps", R.drawable.apps));
	}

	private String title;
	private String desc;
	private int iconId;
	/**
	 * Both flags start true, so an entry from any constructor is visible and clickable until a
	 * setter changes it.
	 */
	private boolean isVisible = true;
	private boolean isClickable = true;
	private int type;

	public ShortcutObject() {

	}

	public ShortcutObject(String title) {
		this.title = title;
	}

	public ShortcutObject(String title, int resourceId) {
		this.title = title;
		this.iconId = resourceId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * Returns the iconId field, the same one setIconId writes despite the differing names.
	 */
	public int getResourceId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	public boolean isClickable() {
		return isClickable;
	}

	public void setClickable(boolean isClickable) {
		this.isClickable = isClickable;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "ShortcutObject [title=" + title + ", desc=" + desc + ", iconId=" + iconId + ", isVisible=" + isVisible
				+ ", isClickable=" + isClickable + ", type=" + type + "]";
	}

}
