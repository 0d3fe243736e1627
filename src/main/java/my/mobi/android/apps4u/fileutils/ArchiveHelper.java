/*
 * Extracts an archive into a folder, and builds ZIP, TAR or JAR archives from directories. extract
 * lets the shared ArchiveStreamFactory detect the format from the stream, and skips any entry that
 * would land outside the target folder. To build an archive, the caller first gets a stream from
 * getArchiveOutputStream. archiveDirectory then walks the tree and hands each item to
 * addArchiveEntry, which builds the entry with getArchiveEntry and writes file bodies through
 * writeArchiveEntry. The caller owns the output stream and must finish and close it.
 */
package my.mobi.android.apps4u.fileutils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveOutputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.jar.JarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.io.IOUtils;

public class ArchiveHelper {

	/**
	 * The constructor is private, so every caller uses this one instance and shares its single
	 * factory.
	 */
	public static final ArchiveHelper mInstance = new ArchiveHelper();
	private ArchiveStreamFactory streamFactory;

	private ArchiveHelper() {
		streamFactory = new ArchiveStreamFactory();
	}

	public void extract(String folderPath, File archiveFile, boolean overwrite) {
		InputStream inputFileStream = null;
		ArchiveInputStream aus = null;

		try {
			// The stream is buffered because the factory detects the format by marking and
			// resetting it, which a bare FileInputStream does not support.
			inputFileStream = new BufferedInputStream(new FileInputStream(
					archiveFile));
			aus = streamFactory.createArchiveInputStream(inputFileStream);
			ArchiveEntry entry = null;
			String folder = folderPath;

			while ((entry = aus.getNextEntry()) != null) {
				String path = null;
				if (entry.isDirectory()) {
					path = folder + "/" + entry.getName();
					File file = new File(path);
					// A directory is created only when it is missing and resolves inside the
					// folder, and mkdir makes just one level.
					if (!file.exists() && isInsideFolder(folder, file))
						file.mkdir();
				} else {
					File file = new File(folder, entry.getName());
					// existing files are only replaced when overwrite is set
					if (isInsideFolder(folder, file)
							&& (!file.exists() || overwrite)) {
						OutputStream out = new FileOutputStream(new File(
								folder, entry.getName()));
						try {
							// Reads from aus stop at the end of the current entry, so only this
							// file's bytes are copied; only out is closed, and aus stays open for
							// the next entry.
							IOUtils.copy(aus, out);
						} finally {
							out.close();
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure, including an unrecognised format, ends the loop and is only printed, so
			// the caller gets no error and entries already written stay.
			e.printStackTrace();
		} finally {
			// Both streams are closed whether or not an exception occurred.
			try {
				if(inputFileStream != null) {
					inputFileStream.close();
				}
				if(aus != null) {
					aus.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// Rejects entries whose name would resolve outside the target folder
	private boolean isInsideFolder(String folder, File file) throws IOException {
		// Canonical paths resolve ".." before comparing. For folder "/sdcard/out",
		// "/sdcard/out/../x" becomes "/sdcard/x" and is rejected. The appended separator stops
		// "/sdcard/outside/a" from matching the prefix.
		String base = new File(folder).getCanonicalPath();
		String target = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base
				+ File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

	public void archiveDirectory(ArchiveOutputStream outputStream,
			File directory, String relativePath, ArchiveType archiveType)
			throws Exception {

		File[] dirFiles = directory.listFiles();
		for (int fileIndex = 0; fileIndex < dirFiles.length; fileIndex++) {
			if (dirFiles[fileIndex].isDirectory()
					&& dirFiles[fileIndex].getName().length() > 0) {
				// With relativePath "photos", subfolder "2020" becomes entry "photos/2020/" and
				// its file "a.jpg" becomes "photos/2020/a.jpg"; directory must be listable, as the
				// listFiles result is used directly.
				String dirPath = relativePath + "/"
						+ dirFiles[fileIndex].getName();
				addArchiveEntry(outputStream, dirFiles[fileIndex], dirPath
						+ "/", archiveType, true);
				archiveDirectory(outputStream, dirFiles[fileIndex],
						dirPath, archiveType);
			} else if (dirFiles[fileIndex].isFile()) {
				addArchiveEntry(outputStream, dirFiles[fileIndex], relativePath
						+ "/" + dirFiles[fileIndex].getName(), archiveType,
						false);
			}
		}
	}

	public void addArchiveEntry(ArchiveOutputStream outputStream,
			File inputFile, String entryPath, ArchiveType archiveType,
			boolean isDirectory) throws Exception {
		ArchiveEntry entry = getArchiveEntry(archiveType, inputFile,
				entryPath);
		if (entry != null) {
			// Directory entries get no content; the trailing slash added by archiveDirectory marks
			// them as folders.
			if (isDirectory) {
				outputStream.putArchiveEntry(entry);
				outputStream.closeArchiveEntry();
			} else {
				writeArchiveEntry(outputStream, entry, inputFile);
			}
		}
	}

	public ArchiveOutputStream getArchiveOutputStream(ArchiveType archiveType,
			OutputStream archiveFileOutPutSream) throws ArchiveException {
		ArchiveOutputStream outputStream = null;
		switch (archiveType) {
		case zip:
			outputStream = streamFactory.createArchiveOutputStream("zip",
					archiveFileOutPutSream);
			break;
		case tar:
			outputStream = streamFactory.createArchiveOutputStream("tar",
					archiveFileOutPutSream);
			break;
		case jar:
			outputStream = streamFactory.createArchiveOutputStream("jar",
					archiveFileOutPutSream);
			break;
		}
		return outputStream;
	}

	public ArchiveEntry getArchiveEntry(ArchiveType archiveType,
			File inputFile, String entryPath) {
		ArchiveEntry entry = null;
		switch (archiveType) {
		case zip:
			entry = new ZipArchiveEntry(entryPath);
			break;
		case tar:
			// The TAR header stores the size ahead of the data, so it is set from the file length
			// here; the ZIP entry is left unsized.
			entry = new TarArchiveEntry(entryPath);
			((TarArchiveEntry) entry).setSize(inputFile.length());
			break;
		case jar:
			entry = new JarArchiveEntry(entryPath);
			((JarArchiveEntry) entry).setSize(inputFile.length());
			break;
		}
		return entry;
	}

	public void writeArchiveEntry(ArchiveOutputStream outputStream,
			ArchiveEntry entry, File inputFile) throws Exception {
		// The steps must run put, copy, closeArchiveEntry in that order, and the file stream is
		// closed only after the entry is finished.
		outputStream.putArchiveEntry(entry);
		InputStream fileInputStream = new FileInputStream(inputFile);
		IOUtils.copy(fileInputStream, outputStream);
		outputStream.closeArchiveEntry();
		fileInputStream.close();
	}

}
