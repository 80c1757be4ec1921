package com.alvinor.apkextractorx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.rentenix.Backuppathpref;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * When an app is installed and the "auto" setting is on, copies its APK into the backup folder as
 * "<label> <versionName>.apk", for example "Maps 1.2.apk".
 */
public class PackageChangeReceiver extends BroadcastReceiver {
	private boolean autoBackupEnabled = false;
	private SharedPreferences preferences;
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// The data URI has the form "package:<name>", and the scheme-specific part is the package
		// name.
		final String pkgName = intent.getData().getEncodedSchemeSpecificPart();
		if(Intent.ACTION_PACKAGE_REMOVED.equalsIgnoreCase(action)){
		   // nothing is done on removal
		}else if(Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(action)){
			preferences = PreferenceManager.getDefaultSharedPreferences(context);
			autoBackupEnabled = preferences.getBoolean("auto", false);
			if(autoBackupEnabled){
			final String label = getAppLabel(context, pkgName);
			Log.e("new","app installed '"+pkgName);
	          PackageManager pm = context.getPackageManager();
	          PackageInfo packageInfo = null;
				try {
					packageInfo = pm.getPackageInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
				} catch (PackageManager.NameNotFoundException e) {
					return; // already gone again: there is no APK to save
				}
						 
				  String sourceDir = packageInfo.applicationInfo.sourceDir;
				  String filename = String.format("%s %s.apk", label, packageInfo.versionName);
				  boolean externalFound=false;
				  if (StorageLocator.storageNames == null) StorageLocator.detectStorage(context); // no screen has run in this process
				  // externalFound becomes true if any storage name contains "external". The null
				  // fallback below then uses the last storage path.
				  for( String name: StorageLocator.storageNames){ // checks whether any of the phone storages is an external one
					  if(name.toLowerCase().contains("external")){
						  externalFound=true;
					  }
					  
					  System.out.println(name);
				  }
				  
				  String backupPath;
				  
				  backupPath=Backuppathpref.getBackupPath(context);
				  if(backupPath==null){//so this is the place where backup path will be created....
						  if(externalFound){
							  backupPath= StorageLocator.storagePaths[StorageLocator.storagePaths.length-1]+"/Appbackup_restore"; 
						  }else{
							  backupPath= Environment.getExternalStorageDirectory()+"/Appbackup_restore";
						  }
				     }
					File  backupFolder = new File(backupPath);//the backup folder
					 File backupFile = new File(backupFolder,filename);//the backup file inside it
					
					File sourceFile = new File(sourceDir);
					
						try {
							
							  File parent = backupFile.getParentFile();
							  if (parent != null) { // This will be null if "filename" is in the root of the current FS
							      if (!parent.exists()) { // If the file dir (or one of its parents) is missing...
							          if (!parent.mkdirs()) { // Make the dir. and its parents if needed
							              throw new IOException("Cannot create dir " + parent.getAbsolutePath());
							          }
							      }
							  }
							
						  // This toast is shown before copying starts. A copy error adds a second
						  // toast with the exception text.
						  String message=String.format("app has been saved as %s", backupPath+"/"+filename);
						  Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
						  try (FileChannel src = new FileInputStream(sourceFile).getChannel();
								FileChannel dst = new FileOutputStream(backupFile).getChannel()) {
							dst.transferFrom(src, 0, src.size());
						  }
						} catch(FileNotFoundException e) {
							e.printStackTrace();
							Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
						} catch (IOException e) {
							e.printStackTrace();
							Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
						}
				
			}
		}
	}
	        /**
	         * Returns the app's label, or "(unknown)" when the package cannot be found.
	         */
	        private static String getAppLabel(final Context ctx, final String pkgName) {
		    	final PackageManager pm = ctx.getPackageManager();
		    	final ApplicationInfo ai;
		    	try {
		    		ai = pm.getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
		    	} catch (final PackageManager.NameNotFoundException e) {
		    		return "(unknown)";
		    	}
		        final CharSequence appName = (ai != null) ? pm.getApplicationLabel(ai) : "(unknown)";
		        return appName.toString();
		    }

}
