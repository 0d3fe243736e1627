/*
 * Accepts file names by extension against a list, using the given case rule. Exact mode compares
 * the whole extension; otherwise a prefix match is enough. An optional excludeFile text rejects
 * matches whose parent directory name contains it. The shared filters below are all
 * case-insensitive and exact, and only the image filter excludes ".thumbnails" folders.
 */
package my.mobi.android.apps4u.fileutils;

import java.io.File;
import java.io.FilenameFilter;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOCase;

public class FileExtnFilter implements FilenameFilter{

	public static final String[] imageExtns = { "jpg", "JPG", "jpeg", "JPEG",
			"GIF", "gif", "BMP", "bmp", "png", "PNG" };
	public static final String[] apkExtns = { "apk", "APK" };
	public static final String[] musicExtns = { "mp3", "MP3", "wav", "ogg",
			"wma", "ra", "m4a" };
	public static final String[] videoExtns = { "mp4", "mov", "flv", "avi",
			"3gp", "gp", "mpeg", "mpg", "vob" };
	public static final String[] docuExtns = { "doc", "pdf", "docx", "odt",
			"rtf", "ppt", "pptx", "odp", "xls", "xlsx" };
	public static final String[] zipFilesExtns = { "zip", "tar", "jar" };

	public static final FilenameFilter IMAGE_WITHOUT_THUMBNAILS_EXTN_FILTER = new FileExtnFilter(
			imageExtns, IOCase.INSENSITIVE, true, ".thumbnails");
	public static final FilenameFilter APK_EXTN_FILTER = new FileExtnFilter(
			apkExtns, IOCase.INSENSITIVE, true);
	public static final FilenameFilter MUSIC_EXTN_FILTER = new FileExtnFilter(
			musicExtns, IOCase.INSENSITIVE, true);
	public static final FilenameFilter VIDEO_EXTN_FILTER = new FileExtnFilter(
			videoExtns, IOCase.INSENSITIVE, true);
	public static final FilenameFilter DOCU_EXTN_FILTER = new FileExtnFilter(
			docuExtns, IOCase.INSENSITIVE, true);
	public static final FilenameFilter ZIP_FILES_EXTN_FILTER = new FileExtnFilter(
			zipFilesExtns, IOCase.INSENSITIVE, true);

	private boolean exact;
	private String[] mExtns;
	private IOCase caseSensitivity;
	private String excludeFile;

	public FileExtnFilter(String[] extns, IOCase ioCase, boolean exact) {
		mExtns = extns;
		caseSensitivity = ioCase;
		this.exact = exact;
	}

	public FileExtnFilter(String[] extns, IOCase ioCase, boolean exact,
			String excludeFile) {
		mExtns = extns;
		caseSensitivity = ioCase;
		this.exact = exact;
		this.excludeFile = excludeFile;
	}

	@Override
	public boolean accept(File dir, String filename) {
		// The extension is the text after the last dot, so "photo.JPG" gives "JPG" and a name
		// without a dot gives an empty extension.
		String fileExtn = FilenameUtils.getExtension(filename);
		for (String extn : mExtns) {
			if (exact) {
				if (caseSensitivity.checkEquals(extn, fileExtn)) {

					// The parent check runs only after an extension match, so "a.jpg" inside
					// ".thumbnails" returns false.
					if (excludeFile != null) {
						String parentDirName = dir.getName();
						if (parentDirName.contains(excludeFile)) {
							return false;
						} else {
							return true;
						}
					} else {
						return true;
					}
				}
			} else {
				// Prefix test: extension "mpeg4" passes for list item "mpeg".
				boolean accepted = caseSensitivity.checkRegionMatches(fileExtn,
						0, extn);
				if (accepted) {
					return accepted;
				}
			}
		}
		// Reached when nothing matches or the list is empty.
		return false;
	}
}
