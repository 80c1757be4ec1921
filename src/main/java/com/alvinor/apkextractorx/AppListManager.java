/*
 * Builds the app lists shown to the user by scanning installed packages through PackageManager and
 * APK archives in the backup folder. It flags installed and backup entries that match each other
 * and caches icons by package name. loadInstalledApps rebuilds both lists and creates the icon
 * cache that the other static methods read or change. Later calls add, remove, mark or unmark
 * entries in place, and startBackup rewrites backup paths and announces the backup by broadcast.
 */
package com.alvinor.apkextractorx;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.rentenix.Backuppathpref;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;

/**
 * Static lists and an icon cache keyed by package name, shared by every caller. Each call to
 * loadInstalledApps replaces them with new lists, leaving the old ones to whoever still shows them.
 */
public final class AppListManager {
	public static List<AppInfo> installedApps = new ArrayList<AppInfo>();
	public static List<AppInfo> backupApps = new ArrayList<AppInfo>();
	/**
	 * Created on each load and keyed only by package name, so an installed app's icon, put in
	 * after the backups, replaces a backup's icon for the same package.
	 */
	static Map<String, Drawable> iconCache;
	
	@SuppressLint("NewApi")
	public static List<AppInfo> loadInstalledApps(final boolean includeSysApps, final Context context) {
		installedApps = new ArrayList<AppInfo>();
		// This empty list is replaced by loadBackupApps a few lines below.
		backupApps = new ArrayList<AppInfo>();
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packs = pm.getInstalledPackages(0);
		// Must exist before loadBackupApps runs, because that method puts archive icons into it.
		iconCache = new HashMap<String, Drawable>();
		
		int sdk = Build.VERSION.SDK_INT;
		final long timeStart = new Date().getTime();
		System.out.println("Start: " + timeStart);
		
		backupApps = loadBackupApps(context, pm);
			
		for (PackageInfo p : packs) {
			ApplicationInfo applicationInfo = p.applicationInfo;

			// FLAG_SYSTEM is the bit with value 1, so comparing the masked flags with 1 tests that
			// bit.
			boolean isSys = ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1);
			
			if (!includeSysApps && isSys) {
				continue;
			}
			
			final AppInfo app = new AppInfo();
			
			app.setLabel(p.applicationInfo.loadLabel(pm).toString());
			app.setPackageName(p.packageName);
			app.setVersionName(p.versionName);
			app.setVersionCode(p.versionCode);
			app.setPath(p.applicationInfo.publicSourceDir);
			app.setBackedUp(false);
			
			
			try {
	    		if (backupApps != null && backupApps.size() != 0) {
	        		for (AppInfo bApp : backupApps) {
	        			// Matches on case-insensitive package name and equal version code, and
	        			// flags both sides; an installed app with code 12 matches only a backup
	        			// whose code is also 12. A backup that failed to parse has a null package
	        			// name and never matches.
	        			if (app.getPackageName().equalsIgnoreCase(bApp.getPackageName())
	        					&& bApp.getVersionCode() == app.getVersionCode()) {
	        				bApp.setBackedUp(true);
	        				app.setBackedUp(true);
	        			}
	        		}
	    		}
        	} catch (NullPointerException npe) {
        		
        	}
			
			// Above Froyo the package's lastUpdateTime is used; otherwise the APK file's own
			// modification time is used.
			if (sdk > Build.VERSION_CODES.FROYO) {
				app.setLastModified(p.lastUpdateTime);
				// Date text is month-day-year with dashes, in the US locale here and in the
				// default locale in the other branch.
				String dateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.US).format(new Date(app.getLastModified()));
				app.setDate(dateFormat);
			} else {
				app.setLastModified(new File(app.getPath()).lastModified());
				String dateFormat = new SimpleDateFormat("MM-dd-yyyy").format(new Date(app.getLastModified()));
				app.setDate(dateFormat);
			}
			// File.length gives 0 for a path it cannot read, so the size becomes 0 rather than
			// failing.
			app.setSizeBytes(new File(app.getPath()).length());
			app.setFormattedSize(Formatter.formatFileSize(context, new File(app.getPath()).length()));
			CharSequence description = p.applicationInfo.loadDescription(pm);
			// A missing description is stored as empty text instead of null.
			app.setDescription(description != null ? description.toString(): "");
			
			Log.e("new", "app loaded " + app.getLabel());
			
			try {
				// A package removed since the scan throws NameNotFoundException, and a large icon
				// may exhaust memory; in either case the app is still listed, only without a cache
				// entry.
				Drawable appIcon = pm.getApplicationIcon(app.getPackageName());
				iconCache.put(app.getPackageName(), appIcon);
			} catch (PackageManager.NameNotFoundException e) {
				// no icon found
			} catch (OutOfMemoryError oome) {

			}
			
			app.setSelected(false);
			installedApps.add(app);
		}
		
		final long timeEnd = new Date().getTime();
		System.out.println("End: " + timeEnd);
		System.out.println("For - Elapsed time in milliseconds for for: " + (timeEnd - timeStart));

		return installedApps;

	}
	
	private static SharedPreferences prefs;

	// Reads the APK files found in the backup folder
	private static List<AppInfo> loadBackupApps(Context context, PackageManager pm) {
		final List<AppInfo> apps = new ArrayList<AppInfo>();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String backup_path = Backuppathpref.getBackupPath(context);
		System.out.println(backup_path);
		File folder = new File(backup_path);
		// A missing folder, or one whose listing comes back null, yields an empty list.
		if (folder.exists()) {
			File files[] = folder.listFiles();
			if (files != null) {
				ListIterator<File> iterator = Arrays.asList(files).listIterator();
				while (iterator.hasNext()) {
					File apk = iterator.next();
					// Directories are skipped; any file whose lower-cased name contains .apk
					// anywhere, such as App.APK or app.apk.old, is taken.
					if (apk.isDirectory())
						continue;
					else if (apk.getName().toLowerCase().contains(".apk")) {
						AppInfo item = new AppInfo();
						item.setPath(backup_path + "/" + apk.getName());
						item.setLabel(apk.getName());

						// Parses the archive's manifest; null means the file is not a readable
						// package.
						PackageInfo pi = pm.getPackageArchiveInfo(item.getPath(), 0);
						if (pi != null) {
							// Pointing both source fields at the archive lets loadLabel and
							// loadIcon read resources from the file itself.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
								pi.applicationInfo.sourceDir = item.getPath();
								pi.applicationInfo.publicSourceDir = item.getPath();
							}
							item.setPackageName(pi.packageName);
							item.setLabel(pi.applicationInfo.loadLabel(pm).toString());
							item.setVersionName(pi.versionName);
							item.setVersionCode(pi.versionCode);
							item.setSizeBytes(new File(item.getPath()).length());
							item.setFormattedSize(Formatter.formatFileSize(context, new File(item.getPath()).length()));

							item.setLastModified(new File(item.getPath()).lastModified());
							String dateFormat = new SimpleDateFormat("MM-dd-yyyy").format(new Date(item.getLastModified()));
							item.setDate(dateFormat);
							
							Log.e("new", "app loaded " + item.getLabel());
							Drawable appIcon = pi.applicationInfo.loadIcon(pm);
							// Relies on iconCache having been created by loadInstalledApps first.
							iconCache.put(item.getPackageName(), appIcon);

							item.setSelected(false);
							item.setBackedUp(false);
						}
						// A file that fails to parse is still added, carrying only its path and its
						// file name as label; its package name stays null.
						apps.add(item);
					}
				}
			}
		}

		return apps;
	}
	
	public static List<AppInfo> getInstalledApps() {
		return installedApps;
	}
	
	public static List<AppInfo> getBackupApps() {
		return backupApps;
	}

	public static void removeInstalledApp(String packageName) {
		// Case-insensitive match, unlike the exact match in addInstalledApp.
		for (int i = 0; i < installedApps.size(); i++) {
			if(installedApps.get(i).getPackageName().equalsIgnoreCase(packageName)) {
				installedApps.remove(i);
			}
		}
	}

	public static void markForBackup(AppInfo appInfo) {
		appInfo.setSelected(false);
		// Only an app not yet flagged is appended, so marking it twice adds one entry; its
		// selection is cleared either way.
		if (!appInfo.isBackedUp()) {
			System.out.println(appInfo.getLabel());
			appInfo.setBackedUp(true);
			backupApps.add(appInfo);
		}
	}
	
	public static void unmarkForBackup(AppInfo appInfo) {
		appInfo.setBackedUp(false);
		// Removes that same instance, since AppInfo uses identity equality.
		backupApps.remove(appInfo);
	}

	/**
	 * Returns null for null input, or when an entry with exactly the same package name already
	 * exists (TextUtils.equals tolerates nulls and is case-sensitive). Otherwise it returns the
	 * object it added.
	 */
	public static AppInfo addInstalledApp(AppInfo appInfo) {
		boolean isDuplicate = false;
		if(appInfo != null) {
			int noOfApps = installedApps.size();
			for (int i = 0; i < noOfApps ; i++) {
				if (TextUtils.equals(installedApps.get(i).getPackageName(), appInfo.getPackageName())) {
					isDuplicate = true;
					appInfo = null;
					break;
				}
			}
			if(!isDuplicate) {
				appInfo.setSelected(false);
				installedApps.add(appInfo);
			}
		}
		return appInfo;
	}

	/**
	 * Points each listed backup into location, where its file has been moved: a file keeps its own
	 * name, and a fresh backup, still listed under the installed APK, is "<label> <versionName>.apk",
	 * e.g. "/sdcard/out/Foo 1.2.apk". Then broadcasts the backup action with an empty package name.
	 */
	public static void startBackup(String location, Context context) {
		for (AppInfo info : backupApps) {
			// For a path /a/b/X.apk and location /sdcard/out, this checks /sdcard/out/X.apk.
			File moved = new File(location, new File(info.getPath()).getName());
			info.setPath(moved.exists() ? location + "/" + moved.getName() :
					location + "/" + info.getLabel() + " " + info.getVersionName() + ".apk");
			System.out.println(info.getPath());
		}
		final Intent intent = new Intent("com.example.backuprestore.Backup.BACKUP");
		intent.putExtra("pkgname", "");
		context.sendBroadcast(intent);
	}

}
