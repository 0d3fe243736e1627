package my.mobi.android.apps4u.fileutils;

import java.io.Serializable;

/**
 * A storage volume shown in the card spinner: its name, the folder to browse and whether it is
 * the system memory.
 */
public class MemCard implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String path;
	private boolean isSystem;

	public MemCard(String name, String path, boolean isSystem) {
		this.name = name;
		this.path = path;
		this.isSystem = isSystem;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Replaces the folder that will be browsed; the name shown stays the same.
	 */
	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public String toString() {
		// The spinner adapter shows this text, so it must stay the card's name.
		return name;
	}
}
