/*
 * Lists the archive formats this package can write and maps a case-insensitive name to one of
 * them, falling back to zip.
 */
package my.mobi.android.apps4u.fileutils;

public enum ArchiveType {
	zip, tar, jar;

	public static ArchiveType getType(String key) {
		// Any unmatched key such as "rar" yields zip; key must not be null.
		ArchiveType type = zip;
		if (key.equalsIgnoreCase(zip.toString())) {
			type = zip;
		} else if (key.equalsIgnoreCase(tar.toString())) {
			type = tar;
		} else if (key.equalsIgnoreCase(jar.toString())) {
			type = jar;
		}
		return type;
	}
}
