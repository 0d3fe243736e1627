/*
 * Static helpers shared by the app's file screens: they classify file names by suffix, pick and
 * cache list icons, list folders recursively, format byte counts, read mount points, and launch
 * Bluetooth send, install, share and store intents. Icon bitmaps live in two static fields,
 * iconsMap and dirIcon, so every caller in the process shares one cache that fills lazily from
 * whatever Resources is passed in. Both Bluetooth senders build an ACTION_SEND or
 * ACTION_SEND_MULTIPLE intent and hand it to send, which pins it to a Bluetooth activity found
 * through PackageManager. The dialog helpers build an AlertDialog and do the real work, such as
 * running a DeleteTask or opening settings, only from its button listeners.
 */
package my.mobi.android.apps4u.fileutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Toast;

import com.jokergero.btfiletf.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import my.mobi.android.apps4u.fileutils.search.DeleteTask;
import my.mobi.android.apps4u.fileutils.search.SearchBaseAdapter;

import org.apache.commons.io.FileItem;
import org.apache.commons.io.FileUtils;

public class Utils {
	
	/**
	 * Bytes in one mebibyte, 1048576, held as a float so getFileSizeString divides without integer
	 * truncation.
	 */
	public static final float MB = 1024.0f*1024.0f;
	
	/**
	 * Keyed by extension group such as ".apk", ".music" or "g_doc", not by the exact suffix, so
	 * several suffixes share one entry; the shown code never removes entries.
	 */
	public static HashMap<String, Bitmap> iconsMap = new HashMap<String, Bitmap>();
	
	/**
	 * Null until the first getDirIcon call decodes it.
	 */
	public static Bitmap dirIcon = null;

	public static boolean hasHoneycomb() {
		// HONEYCOMB is API level 11, so this is true on that release and every later one.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
	
	/**
	 * isImage tests these with a case-sensitive endsWith, which is why each appears in lower and
	 * upper case; mixed case such as ".Jpg" matches none.
	 */
	public static final String[] imageTypes = new String[]{".png", ".PNG", ".jpg", ".JPG" ,".jpeg", ".JPEG", ".bmp", ".BMP",".gif", ".GIF"};
	
	/**
	 * Tested with endsWith, so entries without a leading dot match on the bare letters; for
	 * "movie.3gp" the first hit, "3gp", returns true.
	 */
	public static final String[] vedioTypes = new String[]{"mov", "MOV", ".wma", ".WMA", "flv", "FLV", "avi", "AVI", "3gp", "3GP", "gp", "GP", "mpeg", "MPEG", "mpg", "MPG", "vob", "VOB", "mp4", "MP4"};
	
	/**
	 * Returns on the first matching suffix; unlike isAPK, a null name throws NullPointerException
	 * from endsWith.
	 */
	public static boolean isImage(String filenameWithExt) {
		for(String it : imageTypes ) {
			if( filenameWithExt.endsWith(it)) return true;
		}
		return false;
	}
	
	public static boolean isVideo(String filenameWithExt) {
		for(String it : vedioTypes) {
			if( filenameWithExt.endsWith(it) ) return true;
		}
		return false;
	}
	
	/**
	 * A null name gives false; only all-lower ".apk" or all-upper ".APK" count.
	 */
	public static boolean isAPK(String filenameWithExt){
		return filenameWithExt!=null && (filenameWithExt.endsWith(".apk") || filenameWithExt.endsWith(".APK"));	
	}

	/**
	 * True for the generic name an installed APK is stored under: pkg.apk, or base.apk on current
	 * versions. Such APKs are copied as <package>.apk so that several apps do not overwrite one file.
	 */
	public static boolean hasGenericApkName(File apkFile) {
		// The comparison ignores case, so "Base.APK" also counts.
		return apkFile.getName().equalsIgnoreCase("pkg.apk") || apkFile.getName().equalsIgnoreCase("base.apk");
	}

	// Icons are decoded once per extension group and cached in iconsMap
	public static Bitmap getFileIcon(Resources res, String filenameWithExt) {
		// Rebuilds the cache if a caller set the public field to null.
		if( iconsMap == null ) {
			iconsMap = new HashMap<String, Bitmap>();
		}
		Bitmap icon;
		// Branches are tried top to bottom and the first matching suffix wins; the cache key can
		// differ from the suffix, e.g. ".jpg", ".gif", ".png" and ".jpeg" all share the ".jpeg"
		// entry.
		if( filenameWithExt.endsWith(".apk")||filenameWithExt.endsWith(".APK")) {
			if( iconsMap.containsKey(".apk") ) {
				icon = iconsMap.get(".apk");
			} else {
				// If decodeResource returns null, that null is stored anyway, so containsKey is
				// true afterwards and later calls return null without decoding again.
				icon = BitmapFactory.decodeResource(res, R.drawable.apk);
				iconsMap.put(".apk", icon);
			}
		} else if( filenameWithExt.endsWith(".css")){
			if( iconsMap.containsKey(".css") ) {
				icon = iconsMap.get(".css");
			} else {
				icon = BitmapFactory.decodeResource(res, R.drawable.css);
				iconsMap.put(".css", icon);
			}
		} else if( filenameWithExt.endsWith(".doc")) {
			if( iconsMap.containsKey(".doc") ) {
				icon = iconsMap.get(".doc");
			} else {
				icon = BitmapFactory.decodeResource(res, R.drawable.doc);
				iconsMap.put(".doc", icon);
			}
		} else if( filenameWithExt.endsWith(".html")) {
			if( iconsMap.containsKey(".html") ) {
				icon = iconsMap.get(".html");
			} else {
				icon = BitmapFactory.decodeResource(res, R.drawable.html);
				iconsMap.put(".html", icon);
			}
		} else if( filenameWithExt.endsWith(".mp3")|| filenameWithExt.endsWith(".MP3")||
				filenameWithExt.endsWith(".wav")|| filenameWithExt.endsWith(".wma")) {
			// Only these four suffixes land here; ".WAV" or ".WMA" fall through to the default
			// text icon.
			if( iconsMap.containsKey(".music") ) {
				icon = iconsMap.get(".music");
			} else {
				icon = BitmapFactory.decodeResource(res, R.drawable.music);
				iconsMap.put(".music", icon);
			}
		} else if( filenameWithExt.endsWith(".jpeg") ) {
			if( iconsMap.containsKey(".jpeg") ) {
				icon = iconsMap.get(".jpeg");
			} else {
				icon = BitmapFactory.decodeResource(res, R.drawable.jpeg);
				iconsMap.put(".jpeg", icon);
			}
		} else if( filenameWithExt.endsWith(".jpg")||filenameWithExt.endsWith(".JPG")||filenameWithExt.endsWith(".gif")) {
			if( iconsMap.containsKey(".jpeg") ) {
				icon = iconsMap.get(".jpeg");
			} else {
				icon = BitmapFactory.decodeResource(res, R.drawable.jpeg);
				iconsMap.put(".jpeg", icon);
			}
		} else if(filenameWithExt.endsWith(".png")||filenameWithExt.endsWith(".PNG")) { 
			if( iconsMap.containsKey(".jpeg") ) {
				icon = iconsMap.get(".jpeg");
			} else {
				icon = BitmapFactory.decodeResource(res, R.drawable.jpeg);
				iconsMap.put(".jpeg", icon);
			}
		} else if(filenameWithExt.endsWith(".mov")||filenameWithExt.endsWith(".avi")||filenameWithExt.endsWith(".AVI")||
				filenameWithExt.endsWith(".flv")||filenameWithExt.endsWith(".3gp")||filenameWithExt.endsWith(".gp")||
				filenameWithExt.endsWith(".vob")||filenameWithExt.endsWith(".mpg")||filenameWithExt.endsWith(".mov")||
				filenameWithExt.endsWith(".ogg")||
				filenameWithExt.endsWith(".mp4")|| filenameWithExt.endsWith(".MP4")) {
			// The listed video suffixes, plus ".AVI", ".MP4" and ".ogg", share one ".video"
			// bitmap.
			if( iconsMap.containsKey(".video") ) {
				icon = iconsMap.get(".video");
			} else {
				icon = BitmapFactory.decodeResource(res, R.drawable.video);
				iconsMap.put(".video", icon);
			}			
		} else if( filenameWithExt.endsWith(".pdf")) {
			if( iconsMap.containsKey(".pdf") ) {
				icon = iconsMap.get(".pdf");
			} else {
				icon = BitmapFactory.decodeResource(res, R.drawable.pdf);
				iconsMap.put(".pdf", icon);
			}
		} else if( filenameWithExt.endsWith(".tar")) {
			// ".tar" names stop at this branch and get the zip drawable, but cached under their
			// own ".tar" key rather than ".zip".
			if( iconsMap.containsKey(".tar") ) {
				icon = iconsMap.get(".tar");
			} else {
				icon = BitmapFactory.decodeResource(res, R.drawable.zip);
				iconsMap.put(".tar", icon);
			}
		} else if( filenameWithExt.endsWith(".xml")){
			if( iconsMap.containsKey(".xml") ) {
				icon = iconsMap.get(".xml");
			} else {
				icon = BitmapFactory.decodeResource(res, R.drawable.xml);
				iconsMap.put(".xml", icon);
			}
		} else if( filenameWithExt.endsWith(".zip")||filenameWithExt.endsWith(".tar")||filenameWithExt.endsWith(".jar")) {
			if( iconsMap.containsKey(".zip") ) {
				icon = iconsMap.get(".zip");
			} else {
				icon = BitmapFactory.decodeResource(res, R.drawable.zip);
				iconsMap.put(".zip", icon);
			}
		} else if( filenameWithExt.endsWith("g_map")) {
			// Suffixes without a dot, such as "g_map", are matched as plain endings of the whole
			// name.
			if( iconsMap.containsKey("g_map") ) {
				icon = iconsMap.get("g_map");
			} else {
				icon = BitmapFactory.decodeResource(res, R.drawable.gdrive_map_pointer);
				iconsMap.put("g_map", icon);
			}
		} else if( filenameWithExt.endsWith("g_sheet")){
			if( iconsMap.containsKey("g_sheet") ) {
				icon = iconsMap.get("g_sheet");
			} else {
				icon = BitmapFactory.decodeResource(res, R.drawable.gdrive_sheets);
				iconsMap.put("g_sheet", icon);
			}
		} else if( filenameWithExt.endsWith("g_doc")){
			if( iconsMap.containsKey("g_doc") ) {
				icon = iconsMap.get("g_doc");
			} else {
				icon = BitmapFactory.decodeResource(res, R.drawable.gdrive_docs);
				iconsMap.put("g_doc", icon);
			}
		} else if( filenameWithExt.endsWith("g_ppt")){
			if( iconsMap.containsKey("g_ppt") ) {
				icon = iconsMap.get("g_ppt");
			} else {
				icon = BitmapFactory.decodeResource(res, R.drawable.gdrive_ppt);
				iconsMap.put("g_ppt", icon);
			}
		} else if( filenameWithExt.endsWith("g_video")){
			if( iconsMap.containsKey("g_video") ) {
				icon = iconsMap.get("g_video");
			} else {
				icon = BitmapFactory.decodeResource(res, R.drawable.gdrive_vedio);
				iconsMap.put("g_video", icon);
			}
		} else if( filenameWithExt.endsWith("g_site")){
			if( iconsMap.containsKey("g_site") ) {
				icon = iconsMap.get("g_site");
			} else {
				icon = BitmapFactory.decodeResource(res, R.drawable.gdrive);
				iconsMap.put("g_site", icon);
			}
		}  else if( filenameWithExt.endsWith("g_drive")) {
			if( iconsMap.containsKey("g_drive") ) {
				icon = iconsMap.get("g_drive");
			} else {
				icon = BitmapFactory.decodeResource(res, R.drawable.gdrive);
				iconsMap.put("g_drive", icon);
			}
		} else if( filenameWithExt.endsWith(".txt") ) {
			if( iconsMap.containsKey(".txt") ) {
				icon = iconsMap.get(".txt");
			} else {
				icon = BitmapFactory.decodeResource(res, R.drawable.txt);
				iconsMap.put(".txt", icon);
			}
		} else {
			// Any name no branch matched, including one with no extension, shares the ".txt"
			// bitmap with real text files.
			if( iconsMap.containsKey(".txt") ) {
				icon = iconsMap.get(".txt");
			} else {
				icon = BitmapFactory.decodeResource(res, R.drawable.txt);
				iconsMap.put(".txt", icon);
			}
		}
		return icon;
	}
	
	public static boolean isMediaAvailable(boolean writeAccess) {
		// Any state other than MEDIA_MOUNTED, including a read-only mount, gives false before
		// writeAccess is looked at.
		String state = Environment.getExternalStorageState();
		if( !Environment.MEDIA_MOUNTED.equals(state)) {
			return false;
		} else {
			if( writeAccess ) {
				// isFsWritable returns true, so with writeAccess the result equals the mounted
				// test.
				return isFsWritable();
			} else {
				return true;
			}
		}
	}
	
	private static boolean isFsWritable() {
		return true;
	}
	
	public static boolean isMediaReadOnly() {
		String state = Environment.getExternalStorageState();
		// True only for MEDIA_MOUNTED_READ_ONLY; a writable mount and an unmounted card both give
		// false.
		return Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)? true : false;
	}
	
	/**
	 * Depth-first: each accepted entry is added, then the matches inside a folder follow right
	 * after it, e.g. a/, a/x.txt, b.txt. Folders are descended whether or not the filter accepted
	 * them, and symlinked folders are not descended, which keeps link loops from recursing
	 * forever.
	 */
	public static ArrayList<File> listFiles(File file, boolean listSubFolders, FilenameFilter filenameFilter, boolean showHiddenFiles) {
		ArrayList<File> lst = new ArrayList<File>();
		File[] files = null;
		if( showHiddenFiles ) {
			files = file.listFiles();
		} else {
			// Entries rejected by NOT_HIDDEN are neither returned nor descended into.
			files = file.listFiles(NotHiddenFileFilter.NOT_HIDDEN);
		}
		// File.listFiles returns null when file is not a readable directory, and the result is
		// then an empty list.
		if( files!=null) {
			for(File f : files) {
				// Per the FilenameFilter contract, the filter gets the parent folder and the
				// child's name, not the child File.
				if( filenameFilter.accept(file, f.getName())) {
					lst.add(f);
				}
				try {
				// FileUtils.isSymlink can throw IOException; it is printed and only that entry's
				// descent is skipped, and the loop goes on.
				if( listSubFolders && f.isDirectory() && !FileUtils.isSymlink(f)) {
					lst.addAll( listFiles(f, listSubFolders, filenameFilter, showHiddenFiles));
				}} catch(IOException e) {e.printStackTrace();}
			}
		}
		return lst;
	}
	
	public static boolean isRequiredSpaceAvailable(File src, File dst) {
		long len = src.length();
		// True if the destination's filesystem has more usable bytes than src's length. With a null
		// dst only the source side is checked. The comparison is strict, so equal space counts as
		// not enough.
		return (dst != null ? dst : src).getUsableSpace() > len;
	}
	
	public static String getFreeSpace(File fileSystem) {
		// getFreeSpace counts all unallocated bytes on the partition, which can exceed the
		// getUsableSpace figure used by isRequiredSpaceAvailable.
		return getFileSizeString(fileSystem.getFreeSpace());
	}
	
	public static String getUsedSpace(File fileSystem) {
		// Total minus free for the partition holding fileSystem, formatted by getFileSizeString.
		return getFileSizeString(fileSystem.getTotalSpace() - fileSystem.getFreeSpace());
	}
	/**
	 * Decoded once and reused; after that, the Resources passed on later calls is ignored.
	 */
	public static Bitmap getDirIcon(Resources res) {
		if( dirIcon == null)
			dirIcon = BitmapFactory.decodeResource(res, R.drawable.directory_icon);
		return dirIcon;
	}
	
	public static String getFileSizeString(long len) {
		String retVal;
	// Unit by threshold: 1024 bytes stays "1024 B", 1536 gives "1 KB" by integer division, and
	// 5000000 gives 4.768... MB, rounded to "4.8 MB".
	if(len>1024&&len<1024*1024) retVal = len/1024+" KB";
	else if (len>1024*1024) { 
		//one decimal place
		float tmp = (float)len/MB; 
		retVal = round(tmp, 1)+" MB";			
	}else retVal = len +" B";
	  return retVal;	
	}
	
	public static float round(float number, int todecimalPlaces){
		// new BigDecimal(float) takes the exact binary value of the float, so a number whose
		// binary form sits just below a halfway point rounds down under HALF_UP; the result goes
		// back to float, so it prints short, like 4.8.
		BigDecimal bd = new BigDecimal(number);
		BigDecimal rounded = bd.setScale(todecimalPlaces, RoundingMode.HALF_UP);
		return rounded.floatValue();
	}
	
	public static String getPermissions(File file) {
		// The result is "Read" or "Read,Write"; only canWrite is consulted.
		String permissions = "Read";
		if (file.canWrite())
			permissions += ",Write";
		return permissions;
	}
	 
	public static void sendUsingBluetooth(final Context context, final File file, String mimeType) {
			  // getDefaultAdapter returns null on devices without Bluetooth; after the toast the
			  // intent is still built and passed to send, which shows its own toast if no
			  // Bluetooth activity is found.
			  BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
			  
			  if (btAdapter == null) {
			    	// Device does not support Bluetooth
				  Toast.makeText(context, "Device does not support Bluetooth", Toast.LENGTH_SHORT).show();
			  }
			  
			  Uri uri = Uri.fromFile(file);
			  Intent intent = new Intent();
			  intent.setAction(Intent.ACTION_SEND);
			  intent.setType(mimeType);
			  intent.putExtra(Intent.EXTRA_STREAM, uri);  
			  send(context, intent);
	}

	//Send multiple FileItem objects
	public static void sendUsingBluetoothMultipleFileItems(final Context context, final List<FileItem> fileItems, String mimeType) {
		// Takes each FileItem's file field in list order; a null list throws from the for-each.
		List<File> files = new ArrayList<File>();
		for(FileItem fileItem : fileItems) {
			files.add(fileItem.file);
		}
		sendUsingBluetoothMultipleFiles(context, files, mimeType);
	}
	
	public static void sendUsingBluetoothMultipleFiles(Context context, List<File> files, String mimeType) {
		  BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		  
		  if (btAdapter == null) {
		    	// Device does not support Bluetooth
			  Handler handler = new Handler();
			  handler.post(new Runnable() {
				 public void run() {
					 Toast.makeText(context, "Device does not support Bluetooth", Toast.LENGTH_SHORT).show();
				 }
				});
		  }
		  
		  ArrayList<Uri> uris = new ArrayList<Uri>(); 
		  for(File file : files) {
				Uri uri = Uri.fromFile(file);
				uris.add(uri);
		  }
		  
		  Intent intent = new Intent();
		  intent.setAction(Intent.ACTION_SEND_MULTIPLE);
		  intent.setType(mimeType);
		  intent.putExtra(Intent.EXTRA_STREAM, uris);  
		  send(context, intent);
}
	
	
	/**
	 * Sends directly to a Bluetooth share activity instead of a chooser. It scans
	 * queryIntentActivities for the first result whose package, ignoring case, is
	 * com.android.bluetooth or the other listed name, then sets that explicit component and starts
	 * the intent.
	 */
	public static void send(Context context, Intent intent) {
		PackageManager pm = context.getPackageManager(); 
	  List<ResolveInfo> appsList = pm.queryIntentActivities(intent, 0);  
	  // With no resolving activities at all, the method returns without any toast.
	  if( appsList.size() > 0 ) {
	      String packageName = null;  
	      String className = null;  
	      boolean found = false;  
	       
	      for(int i=0;i<appsList.size();i++){  
	           ResolveInfo info = appsList.get(i);  
	           packageName = info.activityInfo.packageName;  
	           if( packageName.equalsIgnoreCase("com.android.bluetooth") ||  
	           		packageName.equalsIgnoreCase("com.mediatek.bluetooth")){  
	               className = info.activityInfo.name;  
	               found = true;  
	               break;
	           } 	            
	      }
	       
	      if(!found) {
		     // Same Looper requirement as in sendUsingBluetoothMultipleFiles.
		     Handler handler = new Handler();
		     handler.post(new Runnable() {
			 public void run() {
				 Toast.makeText(context, "Device does not support Bluetooth", Toast.LENGTH_SHORT).show(); 
			 }
		  });   
	          return;
	      }
		  // Any failure from startActivity, such as ActivityNotFoundException or
		  // SecurityException, is caught as Throwable and only printed.
		  try {
	
			  intent.setClassName(packageName, className);  
			  context.startActivity(intent); 
		  } catch (Throwable e) {
				e.printStackTrace();
			}	

	  }
	}
	
	
	
	
	/**
	 * Parses /proc/mounts, where each line is "device mountpoint fstype options ..." split on
	 * spaces. A mount point is kept when the device is under /dev/block/ but not mtdblock, the
	 * type contains vfat, the path is not a /secure or /mnt/asec mount, and the folder exists and
	 * is readable and writable.
	 */
	public static List<String> getDirectories() {
		BufferedReader bufferedReader = null;
		List<String> dirList = new ArrayList<String>();
		try {
			dirList.clear();
			bufferedReader = new BufferedReader(new FileReader("/proc/mounts"));
			String lineRead;
			while( (lineRead = bufferedReader.readLine())!=null ) {
				// A line with fewer than three fields throws ArrayIndexOutOfBoundsException, which
				// the catch below swallows, ending the scan with the paths found so far.
				String[] splits = lineRead.split(" ");
				if( splits[0].contains("/dev/block/") && !splits[0].contains("/dev/block/mtdblock")) {
					if( splits[2].contains("vfat")) {
						if( splits[1].contains("/secure") || splits[1].contains("/mnt/asec")) continue;
						File tempFile = new File(splits[1]);
						if( tempFile.exists() && tempFile.isDirectory() && tempFile.canRead() && tempFile.canWrite()) {
							dirList.add(splits[1]);		
						}
					}
				}
			}
		} catch(FileNotFoundException e) {
		} catch(Exception e) {
		} finally {
			// Any read or parse error ends the loop silently, and the paths gathered so far are
			// still returned; the reader is closed here on every path.
			if( bufferedReader != null ) {
				try {
					bufferedReader.close();
				}catch(Exception e) {}
			}  
		}
		return dirList;
	}
	
	
	/**
	 * Shows nothing when TargetAppFinder offers no apps. Otherwise it lists the names in a dialog,
	 * and TargetAppClickListener gets the same finder so it can map the tapped index back to an
	 * app.
	 */
	public static void showTargetApps(final Activity activity, FileItem fileItem) {
		//Get the list of target apps and select appropriate handler
		PackageManager pm = activity.getPackageManager();
		TargetAppFinder targetAppFinder =  new TargetAppFinder(fileItem.getAbsolutePath(), activity, pm);
		List<String> appNames = targetAppFinder.getAppList();
		if( appNames!=null && appNames.size()>0) {
			CharSequence[] appsArray = new CharSequence[appNames.size()];
			appNames.toArray(appsArray);
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.select_app);
			builder.setItems(appsArray, new TargetAppClickListener(targetAppFinder));
			AlertDialog dlg = builder.create();
			dlg.show();
		}
	}
	
	
	/**
	 * Cancel clears the adapter's selection and redraws the list, while confirm runs deleteTask;
	 * leaving by back or an outside tap calls neither listener, so the selection stays.
	 */
	public static void showDeleteFileConfirmation(final Activity activity, final SearchBaseAdapter adaptor, final DeleteTask deleteTask) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.delete_cxt_label);
		builder.setCancelable(true);
		builder.setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int position) {
				if( adaptor!=null) {
					adaptor.setSelectNone();
					adaptor.notifyDataSetChanged();
				}
				return;
			}
		});
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int position) {
				deleteTask.execute();
			}
		});
		builder.setMessage("Are you sure you want to delete?");
		AlertDialog dlg = builder.create();
		dlg.show();
	}
	
	public static void installPackage(final Context context, File file) {
		// Read with a default of 0, so a missing setting counts as not allowed and leads to the
		// settings dialog.
		int isAllowed = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0);	
		if( isAllowed != 0 ) {
			try {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
 
				// resolveActivityInfo is null when no activity handles the package-archive type,
				// and then nothing happens.
				boolean canExecute = intent.resolveActivityInfo(context.getPackageManager(), 0)!=null;
				if( canExecute ) {
					context.startActivity(intent);
				} 
			} catch(Throwable t) {
				t.printStackTrace();
			}
			
			
		} else {
			// Showing an AlertDialog needs an Activity window, so this branch requires context to
			// be an Activity.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.settings_opt_label, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dlg, int position) {
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_APPLICATION_SETTINGS);
					context.startActivity(intent);
				}
			});
			
			builder.setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dlg, int position) {
					return;
				}
			});
			
			builder.setMessage(R.string.install_nonmarket_not_allowed);
			AlertDialog dlg = builder.create();
			dlg.show();
		}
	}
	
	public static void shareThisApp(Activity activity) {
		// Sends fixed text with the store link to any app that handles text/plain; no handler
		// query is made first.
		Intent shareIntent = new Intent(Intent.ACTION_SEND); 
 
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);      
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Have you seen Bluetooth File Share app yet");
		String uri = "https://play.google.com/store/apps/details?id=com.example.btfiletf";
		shareIntent.putExtra(Intent.EXTRA_TEXT, "\nI downloaded Bluetooth File Share and its great\nYou can get it here\n"+uri+"\n");
		
		activity.startActivity(shareIntent);
	}
	
	public static void rateThisApp(Activity activity) {
		
		final String rateAppURL="https://play.google.com/store/apps/details?id=com.example.btfiletf";
		// The URL has no format specifier, so String.format returns it unchanged and ignores the
		// extra argument.
		Intent rateAppIntent=new Intent(Intent.ACTION_VIEW,Uri.parse(String.format(rateAppURL,"com.example.btfiletf")));
		
		PackageManager pm = activity.getPackageManager();
		
		List<ResolveInfo> appsList = pm.queryIntentActivities(rateAppIntent, 0);  
		// Opens the store page only if some activity can view the URL; otherwise it returns
		// silently.
		if( appsList.size() > 0 ) 
		{
			 activity.startActivity(rateAppIntent);
		}
	}
		
	public static void moreApps(Activity activity) {
		
		final String moreAppsURL="https://play.google.com/store/apps/developer?id=Sample+Developer";
		Intent moreAppsIntent=new Intent(Intent.ACTION_VIEW,Uri.parse(String.format(moreAppsURL,"developer@example")));
		
		PackageManager pm = activity.getPackageManager();
		
		List<ResolveInfo> appsList = pm.queryIntentActivities(moreAppsIntent, 0);  
		// As in rateThisApp, the page opens only when an activity resolves the intent.
		if( appsList.size() > 0 ) 
		{
			 activity.startActivity(moreAppsIntent);
		}
	}
	
	
	
	 public static boolean checkIfInternetAvailable(Activity activity) {
			// Starts as true, so a null activity reports the internet as available; otherwise the
			// result is false when there is no active network or it is not connected.
			boolean isInternetAvailable=true;	
		 if(activity!=null)	{
			ConnectivityManager conMan = (ConnectivityManager)  activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo  netInfo = conMan.getActiveNetworkInfo();
			if(netInfo == null || !netInfo.isConnected()) {
				isInternetAvailable=false;
			}
		 }
	
		 return isInternetAvailable;
	 }
	
}
