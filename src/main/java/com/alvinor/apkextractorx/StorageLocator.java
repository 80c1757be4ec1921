/*
 * Finds writable storage roots and gives each a display name. detectStorage seeds a candidate list
 * with /mnt/sdcard and adds mount points read from vold.fstab. It then drops any that are not
 * writable directories, fills the public storagePaths, storageNames and storageCount fields, and
 * clears the candidate list for the next call. These fields are shared static state, so callers
 * read them after detectStorage returns.
 */
package com.alvinor.apkextractorx;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Scanner;

@SuppressLint("NewApi")
public final class StorageLocator {
	private static Context context;
	public static int storageCount = 0;
	public static String storageNames[];
	public static String storagePaths[];
	private static ArrayList<String> mountPoints = new ArrayList<String>();
	private static ArrayList<String> data = new ArrayList<String>();
	
	public static String[] detectStorage(Context context) {
		StorageLocator.context = context.getApplicationContext();
		
		data.add("/mnt/sdcard");
				
		try (Scanner scanner = new Scanner(new File("/system/etc/vold.fstab"))) {
			
			String line = "", tokens[];
			
			while (scanner.hasNext()) {
				line = scanner.nextLine();
				if (line.startsWith("dev_mount")) {
					tokens = line.split(" ");
					
					// The third space-separated field is the mount point; for example "dev_mount
					// sd /mnt/extsd:auto /devices/x" yields /mnt/extsd after the cut at the colon.
					// Points containing usb, or already listed, are skipped.
					String mountPoint = tokens[2];
					
					if (mountPoint.contains(":"))
						mountPoint = mountPoint.substring(0, mountPoint.indexOf(":"));
					
					if (!mountPoint.contains("usb") && !data.contains(mountPoint))
						data.add(mountPoint);
				}
			}
		} catch (Exception e) {
			// A missing file, or a dev_mount line with fewer than three fields, ends the scan and
			// keeps what was gathered so far.
			e.printStackTrace();
		}
		
		filterWritableStorage();
		
		buildStorageNames();
		
		return storagePaths;
	}
	
	private static void filterWritableStorage() {
		String path;
		File file;
		
		for (int i = 0; i < data.size(); i++) {
			path = data.get(i);
			
			file = new File(path);
			
			// Removing at i shifts the next entry into slot i, so i-- makes the loop test that
			// slot again.
			if (!(file.exists() && file.isDirectory() && file.canWrite())) {
				data.remove(i);
				i--;
			}
		}
	}
	
	private static void buildStorageNames() {
		ArrayList<String> arrList = new ArrayList<String>();

		int externalCount = 0;
		
		// The first path's name comes from the primary external storage state, not from the path
		// itself. Before Gingerbread it is always external; after that it is internal unless that
		// storage is removable and, from Honeycomb on, not emulated.
		if (data.size() > 0) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
				arrList.add(context.getString(R.string.text_external_storage) + " " + (1));
				externalCount++;
			} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				if (Environment.isExternalStorageRemovable()) {
					arrList.add(context.getString(R.string.text_external_storage) + " " + (1));
					externalCount++;
				} else
					arrList.add(context.getString(R.string.text_internal_storage));
			} else {
				if (Environment.isExternalStorageRemovable() && !Environment.isExternalStorageEmulated()) {
					arrList.add(context.getString(R.string.text_external_storage) + " " + (1));
					externalCount++;
				} else
					arrList.add(context.getString(R.string.text_internal_storage));
			}
			
			if (data.size() > 1) {
				for (int i = 1; i < data.size(); i++) {
					// Later paths are numbered after the first; three paths with an internal first
					// give internal, external 1 and external 2, while an external first gives
					// external 1, 2 and 3.
					arrList.add(context.getString(R.string.text_external_storage) + " " + (i + externalCount));
				}
			}
		}
		
		storageNames = new String[arrList.size()];
		arrList.toArray(storageNames);
		
		storagePaths = new String[data.size()];
		data.toArray(storagePaths);
		
		mountPoints = data;
		
		// There is always one name per path, so this equals the number of paths.
		storageCount = Math.min(storageNames.length, storagePaths.length);
		// The arrays were copied out above and are unaffected; the next call starts again from the
		// seed alone.
		data.clear();
	}
}
