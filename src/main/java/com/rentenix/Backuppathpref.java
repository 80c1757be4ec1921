package com.rentenix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alvinor.apkextractorx.AppInfo;
import com.alvinor.apkextractorx.AppListManager;
import com.alvinor.apkextractorx.Backup;
import com.alvinor.apkextractorx.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Preference that, when clicked, lets the user edit the backup folder. When a new folder is
 * accepted, the .apk files in the current folder are moved into it. The chosen path is stored in
 * the "backup" preference file under the key "new_backup".
 */
public class Backuppathpref extends Preference {
   protected static final String NEW_BACKUP_PATH = "new_backup";
   /**
    * These statics are shared by all instances. Every call to getBackupPath or showPathDialog
    * reassigns sharedPreferences and defaultPath.
    */
   static SharedPreferences sharedPreferences;

    EditText pathInput;
    Context context1;
    static String defaultPath;
    protected static final String BACKUP_PATH = "backup";
    String currentPath;
    PackageManager packageManager;
    Comparator<AppInfo> sorter;

    private ProgressDialog progressDialog;


    
    public Backuppathpref(Context context1, AttributeSet attrs) {
        super(context1, attrs);
        this.context1=context1;
        packageManager = context1.getPackageManager();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
    }

    @Override
    protected void onClick() {
       showPathDialog(context1);
        notifyChanged();
    }
    /**
     * Returns the saved backup path. If none has been saved, it falls back to "Appbackup_restore"
     * under Backup.storagePath when Backup.externalStorageFound is true, and under primary
     * external storage otherwise.
     */
    public static String getBackupPath(Context context){
        sharedPreferences = context.getSharedPreferences(BACKUP_PATH, Context.MODE_PRIVATE);
        if(Backup.externalStorageFound==true){
            defaultPath=Backup.storagePath+"/Appbackup_restore";
        }else {
           defaultPath= Environment.getExternalStorageDirectory()+"/Appbackup_restore";
        }
        String path = sharedPreferences.getString(NEW_BACKUP_PATH, defaultPath);
        return path;
    }
    /**
     * Same lookup as getBackupPath but with no default, so it returns null until a path has been
     * saved.
     */
    public static String getSavedBackupPath(Context context){
        String path=null;
        sharedPreferences = context.getSharedPreferences(BACKUP_PATH, Context.MODE_PRIVATE);
       path = sharedPreferences.getString(NEW_BACKUP_PATH, path);
        return  path;
    }

    /**
     * True when both paths lead to one folder, whatever form each is written in (a trailing
     * separator, a link). A path that cannot be resolved counts as another folder.
     */
    public static boolean sameFolder(String path, String other) {
        try {
            return new File(path).getCanonicalFile().equals(new File(other).getCanonicalFile());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Opens the edit dialog, prefilled with the current path. currentPath keeps that current path, and
     * MoveBackupTask later uses it as the source folder.
     */
    private void showPathDialog(final Context context)
    {
        if(Backup.externalStorageFound==true){
            defaultPath=Backup.storagePath+"/Appbackup_restore";
        }else {
            defaultPath= Environment.getExternalStorageDirectory()+"/Appbackup_restore";
        }
         sharedPreferences = context.getSharedPreferences(BACKUP_PATH, Context.MODE_PRIVATE);
         currentPath = sharedPreferences.getString(NEW_BACKUP_PATH, defaultPath);
        LayoutInflater factory = LayoutInflater.from(context);
        final View textEntryView = factory.inflate(R.layout.backuppathdialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(
                context);
        builder.setTitle("Edit Backup Path");
        builder.setMessage("Enter New Backup Path");
        builder.setView(textEntryView);
         pathInput = (EditText) textEntryView.findViewById(R.id.backuptext);
        if (pathInput != null) {
            pathInput.setText(currentPath);
        }
        builder.setPositiveButton(R.string.alert_dialog_ok,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                String text = pathInput.getText().toString();
                boolean success=false;
                File file;
                 file =new File(text);
                // The current folder typed in another form, e.g. with a trailing separator, is no
                // new path: moving its files onto themselves would empty them.
                boolean same = text.equalsIgnoreCase(currentPath) || sameFolder(text, currentPath);
                // Saves the path straight away only if it differs from the current one (ignoring
                // case) and is an existing, writable directory.
                if(!same&&file.exists()
                        &&file.isDirectory()&&file.canWrite()){
                    SharedPreferences.Editor editor = context.getSharedPreferences(BACKUP_PATH, Context.MODE_PRIVATE).edit();
                editor.putString(NEW_BACKUP_PATH, text);
                editor.commit();
                    moveExistingApps(file,context);
                    if(file.length()>0)
                    Toast.makeText(context1,"Please reload the list by pressing the reload button in menu of ui after closing this setting",Toast.LENGTH_SHORT).show();
                }else {
                    // This branch is also reached when the text names the current path. mkdirs
                    // returns false for a directory that already exists, so nothing is saved, and
                    // the check below suppresses the error toast.
                    success=file.mkdirs();
                    if(success&&file.canWrite()) {
                        SharedPreferences.Editor editor = context.getSharedPreferences(BACKUP_PATH, Context.MODE_PRIVATE).edit();
                        editor.putString(NEW_BACKUP_PATH, text);
                        editor.commit();
                        moveExistingApps(file, context);

                    }else {
                        if(!same)
                      Toast.makeText(context1,"Failed to create directory.Please enter valid path",Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
        builder.setNegativeButton(R.string.alert_dialog_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

        builder.create();
        builder.show();


    }
 /**
  * The dialog must exist before the task starts, because onProgressUpdate and onPostExecute both
  * use progressDialog.
  */
 protected void moveExistingApps(File file, final Context context) {
    showProgressDialog();
     new MoveBackupTask().execute();


    }







 /**
  * Lists the backups that could not be moved and offers to send that list by mail through a
  * chooser.
  */
 private void showErrorDialog(final String failures) {
     AlertDialog alertDialog = new AlertDialog.Builder(context1).create();
     String detailed = "Failed to Move Following  Backup apps:-\n" + failures +
             "\n\nPossible Causes are:-" +
             "\n1.Check your sdcard has space to save apps or it is inserted and mounted\n";
     alertDialog.setTitle("Unable to Move");
     alertDialog.setMessage(detailed);
     alertDialog.setCancelable(true);
     alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Report to developer",
             new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int whichButton) {
                     Intent intent = new Intent(Intent.ACTION_SEND);

                     intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"developer@mail.example"});
                     intent.putExtra(Intent.EXTRA_SUBJECT, "Unable to move apps");
                     intent.putExtra(Intent.EXTRA_TEXT, failures);
                     intent.setType("text/html");
                     context1.startActivity(Intent.createChooser(intent, "Send mail"));


                 }
             });

     alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
             new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int whichButton) {
                     dialog.cancel();
                 }
             });

     alertDialog.show();


 }

     /**
      * The task publishes percentages, which match the dialog's default maximum of 100.
      */
     private void showProgressDialog() {
         progressDialog = new ProgressDialog(context1);
         progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
         progressDialog.setTitle("Please Wait");
         progressDialog.setMessage("Moving Apps");
         // disable dismiss by tapping outside of the dialog
         progressDialog.setCancelable(false);
         progressDialog.show();
     }




    /**
     * failedCount and failedNames are written in doInBackground and read in onPostExecute.
     * AsyncTask only runs onPostExecute after doInBackground returns.
     */
    @SuppressWarnings("all")
    private class MoveBackupTask extends AsyncTask<AppInfo,Integer,Void>
    {

        int failedCount = 0;
        String failedNames="";


        /**
         * Moves every .apk file of the old backup folder into the
         * folder entered by the user, collecting the names of the
         * files that could not be moved.
         */
        private void movebackupApps() {
            File sourceFile;
            File sourceFolder = new File(currentPath);
            // When the old folder is missing or cannot be listed, nothing is moved and
            // onPostExecute starts a backup to the saved path.
            if (!sourceFolder.exists()) {
                return;
            }
            File[] files = sourceFolder.listFiles();
            if (files == null) {
                return;
            }
            List<File> entries = Arrays.asList(files);
           int total=entries.size();
           int doneCount=0;

            for (File entry : entries) {
                                    if (!entry.isDirectory()) {
                                        // Any name containing ".apk" matches, case-insensitively,
                                        // not only names ending in it. For example, "a.apk.bak"
                                        // matches.
                                        if (entry.getName().toLowerCase().contains(".apk")) {

                                            sourceFile = new File(currentPath + "/" + entry.getName()); //getting object of file to be moved.

                                            String mName = entry.getName();
                                            // The destination is the text typed in the dialog,
                                            // which is the same text that was saved as the new
                                            // path.
                                            String mPath = pathInput.getText().toString();
                                            File mDestFolder = new File(mPath);
                                            File destFile = null;
                                            destFile = new File(mDestFolder, mName);
                                            try {
                                                File parent = destFile.getParentFile();
                                                if (parent != null) {
                                                    if (!parent.exists()) {
                                                        if (!parent.mkdirs()) { throw new IOException("Cannot create dir " + parent.getAbsolutePath()); }
                                                    }
                                                }
                                                try (FileChannel src = new FileInputStream(sourceFile).getChannel();
                                                        FileChannel dst = new FileOutputStream(destFile).getChannel()) {
                                                    dst.transferFrom(src, 0, src.size());
                                                }
                                                // The source is deleted only after the copy finishes
                                                // without an exception. A failed delete is not
                                                // counted in failedCount.
                                                sourceFile.delete();
                                            } catch (FileNotFoundException e) {
                                                // A file that fails to copy stays in the old folder,
                                                // and its name is appended to failedNames on its own
                                                // line.
                                                e.printStackTrace();
                                                String name=entry.getName();
                                                failedNames = failedNames.concat(name);
                                                failedNames = failedNames.concat("\n");
                                                failedCount++;
                                            } catch (IOException e){
                                                e.printStackTrace();
                                                String name=entry.getName();
                                                failedNames = failedNames.concat(name);
                                                failedNames = failedNames.concat("\n");
                                                failedCount++;
                                            }

                                        }
                                        // The count includes every non-directory entry, .apk or
                                        // not, while total also counts directories. For
                                        // example, with 4 entries, one of them a directory,
                                        // progress ends at 75.
                                        doneCount++;
                                        // total cannot be zero here, because the loop body
                                        // only runs when at least one entry exists.
                                        int progress = (doneCount*100)/total;
                                       publishProgress(progress);
                                    }
                     }
                    }



        @Override
        protected void onProgressUpdate(Integer... progress) {
            progressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(AppInfo... params) {
            movebackupApps();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

          progressDialog.dismiss();
          // If any file failed, the failure list is shown and no backup starts. Otherwise a backup
          // runs to the saved path.
          if(failedCount>0) {
              showErrorDialog(failedNames);
          }else{
              AppListManager.startBackup(sharedPreferences.getString(NEW_BACKUP_PATH, defaultPath), context1);
          }
        }
    }



}
