/*
 * Classifies a file by its extension suffix, asks the package manager which activities can handle
 * that kind of content, and launches a chosen one with an intent that carries the file. The
 * constructor computes the type first and then the app list, because the list query switches on
 * that type. The app list is sorted by display name, and getAppList, getApp and getApps all read
 * that same ordered list. So a name's index in getAppList matches the position passed to getApp.
 */
package my.mobi.android.apps4u.fileutils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TargetAppFinder {

	public final static String[] imageTypes = Utils.imageTypes;

	public final static String[] pdfTypes = new String[] { ".pdf", ".PDF" };

	public final static String[] audioTypes = new String[] { ".mp3", ".MP3",
			".wav", ".WAV", ".OGG", ".ogg", ".wma", ".WMA", ".m4a" };

	public final static String[] vedioTypes = new String[] { ".mp4", ".MP4",
			".mpeg", ".MPEG", ".gp", ".GP", ".3gp", ".dat", ".DAT", ".flv",
			".vob", ".VOB", ".mpg", ".MPG", ".mov", ".MOV", ".avi", ".AVI" };

	public final static String[] txtTypes = new String[] { ".txt", ".java",
			".c", ".php", ".csv", ".xml", ".c++", ".class" };

	private final String fileName;
	private PackageManager pm;
	private List<ResolveInfo> targetApps;
	private ExtnType extnType;
	private Context context;
	
	public TargetAppFinder(String fileName, Context context,
			PackageManager packageManager) {
		this.fileName = fileName;
		this.context = context;
		pm = packageManager;
		// Must run before loadApps: the switch there reads extnType, and loadExtnType never
		// returns null.
		extnType = loadExtnType();
		targetApps = loadApps();
	}

	private List<ResolveInfo> loadApps() {
		Intent intent = new Intent();

		// PACKAGE reaches the default branch and queries with a bare Intent that has no action or
		// type.
		switch (extnType) {
		case TEXT:
			File file = new File(fileName);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			String type = "text/plain";
			Uri uri = Uri.fromFile(file);
			intent.setDataAndType(uri, type);
			break;
		case PDF:
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setType("application/pdf");
			break;
		case IMAGE:
			// Images are queried with ACTION_PICK on internal media, so this lists picker
			// activities rather than viewers.
			intent = new Intent(
					android.content.Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI);
			intent.setType("image/*");
			break;
		case AUDIO:
			intent = new Intent(Intent.ACTION_VIEW);
			Uri data = Uri.withAppendedPath(
					MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "1");
			intent.setData(data);
			intent.setType("audio/*");
			break;
		case VEDIO:
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setType("video/*");
			break;
		default:
			break;
		}
		List<ResolveInfo> list;
		List<ResolveInfo> results;
		try {
			list = pm.queryIntentActivities(intent, 0);

			// Sorting happens only on a non-null result. Any exception from the query leaves an
			// empty list instead.
			if (list != null) {
				ResolveInfo.DisplayNameComparator comparator = new ResolveInfo.DisplayNameComparator(
						pm);
				Collections.sort(list, comparator);
			}
			results = list;
		} catch (Exception e) {
			e.printStackTrace();
			results = new ArrayList<ResolveInfo>();
		}
		return results;

	}

	/**
	 * Returns null rather than an empty list when no apps were found. Labels come from the
	 * application, not the activity.
	 */
	public List<String> getAppList() {
		List<String> appNames = null;
		if (targetApps != null && targetApps.size() > 0) {
			appNames = new ArrayList<String>();
			for (ResolveInfo ri : targetApps) {
				appNames.add(ri.activityInfo.applicationInfo.loadLabel(pm)
						.toString());
			}
		}
		return appNames;
	}

	/**
	 * The position is not range-checked: an index outside a non-empty list throws
	 * IndexOutOfBoundsException.
	 */
	public ResolveInfo getApp(int position) {
		return targetApps != null && targetApps.size() > 0 ? targetApps
				.get(position) : null;
	}

	/**
	 * Returns the first case-insensitive label match in sorted order. Activities of the same
	 * application share a label, so later ones are never returned.
	 */
	public ResolveInfo getApps(String appName) {
		if (targetApps != null && targetApps.size() > 0) {
			for (ResolveInfo ri : targetApps) {
				if (ri.activityInfo.applicationInfo.loadLabel(pm).toString()
						.equalsIgnoreCase(appName))
					return ri;
			}
		}
		return null;
	}

	private ExtnType loadExtnType() {
		// Tests run in order image, audio, video, text, pdf, apk, and the first hit wins. Matching
		// is case-sensitive, so "a.MP3" gives AUDIO, while "a.Pdf" matches nothing and falls back
		// to TEXT.
		return extnTester(fileName, imageTypes) ? ExtnType.IMAGE : extnTester(
				fileName, audioTypes) ? ExtnType.AUDIO : extnTester(fileName,
				vedioTypes) ? ExtnType.VEDIO : extnTester(fileName, txtTypes) ? ExtnType.TEXT
				: extnTester(fileName, pdfTypes) ? ExtnType.PDF
						: fileName.endsWith(".apk") || fileName.endsWith(".APK") ? ExtnType.PACKAGE
								: ExtnType.TEXT;
	}

	public ExtnType getExtnType() {
		return extnType;
	}

	/**
	 * For PDF and IMAGE, the package's launch intent is reused with a new action and data. For
	 * PACKAGE, or TEXT with a launch intent, the app starts without the file. If a non-TEXT
	 * package has no launch intent, nothing starts.
	 */
	protected void launchApp(ResolveInfo resolveInfo) {
		Intent intent = pm
				.getLaunchIntentForPackage(resolveInfo.activityInfo.applicationInfo.packageName);

		String type;

		File file = new File(fileName);

		if (extnType.equals(ExtnType.TEXT) && intent == null) {
			intent = new Intent(android.content.Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			type = "text/plain";
			Uri uri = Uri.fromFile(file);
			intent.setDataAndType(uri, type);
			intent.setPackage(resolveInfo.activityInfo.packageName);
		} else if (intent != null && extnType != null) {
			switch (extnType) {
			case PDF:
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/pdf");
				break;
			case IMAGE:
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "image/*");
				break;
			// AUDIO and VEDIO replace the launch intent with a view intent kept to the chosen package.
			case AUDIO:
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "audio/*");
				intent.setPackage(resolveInfo.activityInfo.packageName);
				break;
			case VEDIO:
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "video/*");
				intent.setPackage(resolveInfo.activityInfo.packageName);
				break;
			default:
				break;
			}
		}

		if (intent != null) {
			context.startActivity(intent);
		}

	}

	/**
	 * An empty array yields false.
	 */
	protected boolean extnTester(String fileName, String[] strs) {
		for (String str : strs) {
			if (fileName.endsWith(str))
				return true;
		}
		return false;
	}
}
