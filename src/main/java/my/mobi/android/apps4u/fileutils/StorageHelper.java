/*
 * Finds removable storage mount points and builds the list of storage roots to show. The
 * constructor reads /proc/mounts once and keeps only mount points that are readable, writable
 * directories. The other methods filter that list by the name parts "sdcard1", "sdcard2" and
 * "extSdCard". getMemCards puts the primary external storage first and "/" as system memory last.
 */
package my.mobi.android.apps4u.fileutils;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class StorageHelper {

	private List<String> sdCardPaths = new ArrayList<String>();

	public StorageHelper() {
		BufferedReader bufferedreader = null;
		try {
			sdCardPaths.clear();
			bufferedreader = new BufferedReader(new FileReader("/proc/mounts"));
			do {
				String line = bufferedreader.readLine();
				if (line == null) {
					break;
				}
				// A mounts line is "device mountpoint fstype options ...", so field 0 is the
				// device, 1 the mount point and 2 the filesystem type.
				String fields[] = line.split(" ");
				// Keeps vfat filesystems on /dev/block devices, except mtdblock devices and the
				// /secure and /mnt/asec mounts.
				if (fields[0].contains("/dev/block/")
						&& !fields[0].contains("/dev/block/mtdblock")
						&& fields[2].contains("vfat")
						&& !fields[1].contains("/secure")
						&& !fields[1].contains("/mnt/asec")) {

					File file = new File(fields[1]);
					if (file.exists() && file.isDirectory() && file.canRead()
							&& file.canWrite()) {
						sdCardPaths.add(fields[1]);
					}
				}
			} while (true);
			if (bufferedreader == null) {
				return;
			}

		} catch (FileNotFoundException e) {

			if (bufferedreader != null) {
				try {
					bufferedreader.close();
				} catch (Throwable t) {
				}
			}
			return;
		} catch (Throwable e) {
			if (bufferedreader != null) {
				try {
					bufferedreader.close();
				} catch (Throwable t) {
				}
			}
			return;
		}
		try {
			bufferedreader.close();
		} catch (Throwable t) {
		}
		return;
	}

	public boolean isSdCardsExist() {
		boolean sdcardsExists = false;
		if (!sdCardPaths.isEmpty()) {
			for (String sdCard : sdCardPaths) {
				if (sdCard.contains("sdcard1") || sdCard.contains("extSdCard")
						|| sdCard.contains("sdcard2")) {
					sdcardsExists = true;
					break;
				}
			}
		}
		return sdcardsExists;
	}

	public List<String> getSdCardPaths() {
		List<String> sdCards = new ArrayList<String>();
		String defaultSdCardPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		if (isSdCardsExist()) {
			for (String sdCard : sdCardPaths) {
				if (sdCard.contains("sdcard1") || sdCard.contains("extSdCard")
						|| sdCard.contains("sdcard2")) {
					// The primary external storage is left out, so "/storage/sdcard1" is skipped
					// when it is also the default path.
					if (defaultSdCardPath != null
							&& !defaultSdCardPath.equalsIgnoreCase(sdCard)) {
						sdCards.add(sdCard);
					}
				}
			}
		}
		return sdCards;
	}
	public String getExternalStorageDirectory() {
		String sdCardPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		// "/storage/emulated/0" becomes "/storage/emulated/0/".
		if (!sdCardPath.endsWith("/")) {
			sdCardPath = sdCardPath.concat("/");
		}
		return sdCardPath;
	}

	public List<MemCard> getMemCards() {
		List<MemCard> memCards = new ArrayList<MemCard>();
		String defaultSdCardPath = getExternalStorageDirectory();
		if (defaultSdCardPath != null) {
			MemCard memCard = new MemCard("SD Card", defaultSdCardPath, false);
			memCards.add(memCard);
		}
		if (isSdCardsExist()) {
			for (String sdCard : sdCardPaths) {
				// The checks run in order, so a path containing both "sdcard1" and "extSdCard" is
				// labelled "SDCard 1".
				if (sdCard.contains("sdcard1")) {
					if (defaultSdCardPath != null
							&& !defaultSdCardPath.equalsIgnoreCase(sdCard)) {
						MemCard memCard = new MemCard("SDCard 1", sdCard, false);
						memCards.add(memCard);
					}
				} else if (sdCard.contains("sdcard2")) {
					if (defaultSdCardPath != null
							&& !defaultSdCardPath.equalsIgnoreCase(sdCard)) {
						MemCard memCard = new MemCard("SDCard 2", sdCard, false);
						memCards.add(memCard);
					}
				} else if (sdCard.contains("extSdCard")) {
					if (defaultSdCardPath != null
							&& !defaultSdCardPath.equalsIgnoreCase(sdCard)) {
						MemCard memCard = new MemCard("extSdCard", sdCard,
								false);
						memCards.add(memCard);
					}
				}
			}
		}
		MemCard systemMem = new MemCard("System Memory", "/", true);
		memCards.add(systemMem);
		return memCards;
	}

}
