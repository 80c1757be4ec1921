/*
 * Lists installed apps in a fragment where the user can select, search, sort, back up, uninstall
 * and inspect them, and it moves earlier backups from primary to removable storage.
 * onActivityCreated wires the views, detects storage, picks a comparator from the saved "sortby1"
 * id and starts LoadAppsTask. That task's worker loads apps through AppListManager, and its
 * UI-thread step sorts them and installs a new AppListAdapter. The fragment's apps field is the
 * shared state: the adapter, its filter, the context menu, the tasks and the receivers all read
 * it, while loading, filtering and package events replace or edit it. BackupTask and
 * MoveToExternalTask copy APK files through file channels off the main thread, report progress to
 * a dialog shown just before they start, and list any failures in an alert when they finish.
 */
package com.alvinor.apkextractorx;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.widget.SearchView;
import com.rentenix.Backuppathpref;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Fragment that acts as its own search-text watcher, button click listener and list row click
 * listener, so onTextChanged, onClick and onItemClick receive events from the views wired in
 * onActivityCreated.
 */
public class Backup extends SherlockFragment implements TextWatcher,
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView appList;
	private AppListAdapter adapter;
	private ImageButton selectAllButton;
	private ImageButton deleteButton;
	private Button backupButton;
	TextView totalSpaceView;
	TextView availableSpaceView;
	TextView warningView;
	/**
	 * Default shared preferences, read for "checkbox_preference" (include system apps) and
	 * "suggest" (offer the move dialog); the sort id lives in the activity's private preferences
	 * instead.
	 */
	private SharedPreferences prefs;
	private boolean showSystemApps = false;
	/**
	 * Holds only the first load task, so onDestroy cancels that one; reload, backup and move tasks
	 * are started without being stored here.
	 */
	private AsyncTask<AppInfo, Integer, Void> currentTask;
	/**
	 * List currently shown. The adapter reads this field directly rather than keeping its own
	 * list, so assigning a new list here and calling notifyDataSetChanged is enough to change what
	 * is drawn.
	 */
	List<AppInfo> apps = new ArrayList<AppInfo>();
	private Random random = new Random();
	private AdView adView;
	private String adPublisherId = "YOUR_AD_PUBLISHER_ID";

	/**
	 * Static, so the value outlives this fragment. It is set to the last detected storage path
	 * when a storage name containing "external" is found, and it serves as the removable
	 * destination folder for the move suggestion and the move task.
	 */
	public static String storagePath;
	public static final int sdkVersion = Build.VERSION.SDK_INT;
	SherlockFragmentActivity activity;

	// dialog
	private SavingProgressFragment backupProgressDialog;
	/**
	 * Created in startMoveTask; MoveToExternalTask sends its progress here and dismisses it when
	 * done.
	 */
	ProgressDialogFragment moveProgressDialog;
	ProgressBar progressBar;
	LinearLayout headerProgress;
	
	/**
	 * Replaced by registerPackageReceiver before it is first registered, and replaced again after
	 * each package event it handles.
	 */
	private PackageEventReceiver packageReceiver = new PackageEventReceiver();
	/**
	 * Listens only for the two Restore actions registered at the end of onActivityCreated and
	 * stays registered until onDestroy.
	 */
	private PackageEventReceiver restoreReceiver;

	/**
	 * Static and only ever set to true, so once external storage has been seen the flag stays set
	 * for the rest of the process.
	 */
	public static boolean externalStorageFound = false;
	String[] storagePaths;
	private SearchView searchView;
	EditText searchInput;

	/**
	 * Ordering used by every sort of apps; chosen from the "sortby1" id at start, on reload and
	 * from the sort menu items.
	 */
	Comparator<AppInfo> sortComparator;
	/**
	 * Saved in onPause and used to restore the list position after a package is added.
	 */
	int scrollPosition;

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Every view that onActivityCreated looks up is found through rootView, so it has to be
		// inflated here first.
		rootView = inflater.inflate(R.layout.backrest, container, false);
		return rootView;
	}

	@Override
	public void onDestroy() {
		// Cancelling with true interrupts the worker if the load is still running.
		if (currentTask != null) {
			currentTask.cancel(true);
		}
		// Both receivers were registered in onActivityCreated, and unregistering them here stops
		// broadcasts from reaching a destroyed fragment.
		activity.unregisterReceiver(packageReceiver);
		activity.unregisterReceiver(restoreReceiver);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> av, View view, int position, long id) {
		// The item comes from the adapter, which reads apps, so this toggles the flag on the same
		// AppInfo the row's checkbox shows; notifyDataSetChanged redraws the checkbox to match.
		AppInfo app = (AppInfo) av.getItemAtPosition(position);
		if (app.isSelected()) {
			app.setSelected(false);
		} else {
			app.setSelected(true);
		}
		adapter.notifyDataSetChanged();

	}

	View rootView;

	@Override
	public void onResume() {
		// Recomputes the storage figures each time the fragment comes back, as files may have been
		// written or removed in the meantime.
		updateStorageInfo();

		super.onResume();
	}

	@Override
	public void onPause() {
		// Remembered so the package-added handler can scroll back after it rebuilds the adapter.
		scrollPosition = appList.getFirstVisiblePosition();
		super.onPause();
	}

	@Override
	public void afterTextChanged(Editable s) {	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The adapter is null until the first load finishes, so text typed before then filters
		// nothing.
		if (adapter != null) {
		adapter.getFilter().filter(s.toString());
		}

	}

	@Override
	@SuppressLint("NewApi")
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getSherlockActivity();
		// Paired with the elapsed time printed near the end; it measures only this setup, because
		// the app list loads asynchronously afterwards.
		long start = new Date().getTime();
		
		setHasOptionsMenu(true);
		
		System.out.println("Start: " + start);
		if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
			// Pretend there is no hardware menu key so the overflow menu is shown
			try {

				// If the field is missing on a platform version, getDeclaredField throws and the
				// catch leaves the menu behaviour as it was.
				ViewConfiguration config = ViewConfiguration.get(activity);
				Field menuKeyField = ViewConfiguration.class
						.getDeclaredField("sHasPermanentMenuKey");
				if (menuKeyField != null) {
					menuKeyField.setAccessible(true);
					menuKeyField.setBoolean(config, false);
				}
			} catch (Exception ex) {
				// Ignore
			}
		}

		adView = (AdView) rootView.findViewById(R.id.ad);

		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		progressBar.setMax(100);
		progressBar.setProgress(0);
		headerProgress = (LinearLayout) rootView
				.findViewById(R.id.linlaHeaderProgress);
		adView = (AdView) rootView.findViewById(R.id.ad);
		// The request is built without extra parameters; a failure schedules a single retry
		// through the listener below.
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {

			/**
			 * Called when an ad is loaded.
			 */
			@Override
			public final void onAdLoaded() {
			}

			/**
			 * Called when an ad request failed; retries once after a delay.
			 */
			@Override
			public final void onAdFailedToLoad(int error) {
				// The Handler posts to the looper of the thread that calls this listener, and the
				// retry runs after 4000 ms. The retry installs a listener that does nothing on
				// failure, so one failed load leads to at most one more request.
				new Handler().postDelayed(new Runnable() {

					@Override
					public final void run() {

						AdRequest adRequest = new AdRequest.Builder().build();
						adView.loadAd(adRequest);
						adView.setAdListener(new AdListener() {

							/**
							 * Called when an ad is loaded.
							 */
							@Override
							public final void onAdLoaded() {
							}

							/**
							 * Called when an ad request failed.
							 */
							@Override
							public final void onAdFailedToLoad(int error) {
							}
						});
					}

				}, 4000);
			}
		});

		// Needed by the load tasks, which read the system-apps flag from it on their worker
		// thread.
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);

		appList = (ListView) rootView.findViewById(R.id.appslist);
		totalSpaceView = (TextView) rootView.findViewById(R.id.tot1);
		availableSpaceView = (TextView) rootView.findViewById(R.id.avail1);
		warningView = (TextView) rootView.findViewById(R.id.warning);
		warningView.setOnClickListener(this);
		appList.setOnItemClickListener(this);

		backupButton = (Button) rootView.findViewById(R.id.bkp);
		selectAllButton = (ImageButton) rootView.findViewById(R.id.check1);
		// Tag 0 is the first state of the three-step select cycle handled in onClick.
		selectAllButton.setTag(0);
		deleteButton = (ImageButton) rootView.findViewById(R.id.delete);

		searchInput = (EditText) rootView.findViewById(R.id.inputsearch);
		
		searchInput.addTextChangedListener(this);
		// The inline search box stays hidden; it is toggled from the search menu item only below
		// FROYO, where no SearchView is set up.
		searchInput.setVisibility(View.GONE);
		// Each detected name containing "external", in any case, sets the flag. The path taken is
		// then the last entry of the returned array, for example the second of two paths.
		storagePaths = StorageLocator.detectStorage(activity);
		for (String name : StorageLocator.storageNames) {
			if (name.toLowerCase().contains("external")) {
				externalStorageFound = true;
			}
			System.out.println(name);
		}
		if (externalStorageFound) {
			storagePath = storagePaths[storagePaths.length - 1];
			System.out.println(storagePath);
		}
		// The warning row is shown only when no external storage was found; tapping it opens the
		// explanation dialog in onClick.
		if (!externalStorageFound) {
			warningView.setVisibility(View.VISIBLE);
		} else {
			warningView.setVisibility(View.GONE);
		}

		backupButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		selectAllButton.setOnClickListener(this);

		appList.setFastScrollEnabled(true);

		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(appList);
		SharedPreferences myPrefs = activity
				.getPreferences(Context.MODE_PRIVATE);
		// Id 8 is the default, and any stored id outside 1 to 8 also falls back to the
		// not-backed-up-first order. The same id-to-comparator table appears in the reload menu
		// item and, mapped to menu items, in onPrepareOptionsMenu.
		int sortid = myPrefs.getInt("sortby1", 8);
		switch (sortid) {
		case 8:
			sortComparator = new NotBackedUpFirstComparator();
			break;
		case 7:
			sortComparator = new BackedUpFirstComparator();
			break;
		case 1:
			sortComparator = new NameAscComparator();
			break;
		case 5:
			sortComparator = new NameDescComparator();
			break;
		case 2:
			sortComparator = new SizeAscComparator();
			break;
		case 6:
			sortComparator = new SizeDescComparator();
			break;
		case 3:
			sortComparator = new InstallTimeAscComparator();
			break;
		case 4:
			sortComparator = new InstallTimeDescComparator();
			break;
		default:
			sortComparator = new NotBackedUpFirstComparator();
		}
		long end = new Date().getTime();
		long diff = end - start;
		System.out.println("End: " + diff);
	// From HONEYCOMB on, executeOnExecutor with the thread pool lets the load run alongside other
	// AsyncTasks instead of waiting in the default serial queue.
	currentTask = new LoadAppsTask();
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	} else {
	currentTask.execute();
	}

		// System package events and the Restore actions use two separate receivers, so the package
		// receiver can be replaced after each event without touching the other registration.
		registerPackageReceiver();
		restoreReceiver = new PackageEventReceiver();
		IntentFilter packageFilter = new IntentFilter(
				"com.example.backuprestore.Restore.FILE_DELETE");
		packageFilter
				.addAction("com.example.backuprestore.Restore.REFRESH");
		activity.registerReceiver(restoreReceiver, packageFilter);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// info.position indexes apps, which holds the filtered list while a search is active, so
		// the header matches the row that was pressed. The menu item ids are string resource ids,
		// matched again in onContextItemSelected.
		if (v == appList) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			menu.setHeaderTitle(apps.get(info.position).getLabel());
			menu.add(0, R.string.launch, 0, R.string.launch);
			menu.add(0, R.string.view, 1, R.string.view);
			menu.add(0, R.string.uninstall, 1, R.string.uninstall);
			menu.add(0, R.string.share, 2, R.string.share);
			menu.add(0, R.string.details, 3, R.string.details);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Context item selections are offered to each fragment of the activity, and the visibility
		// hint restricts the handling to the fragment the user is looking at.
		if (getUserVisibleHint()) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int index = info.position;
		switch (item.getItemId()) {
		case R.string.share:
		  // Shares plain text made of the app's label and a store link built from its package
		  // name, through a chooser.
		  Intent mShareIntent = new Intent(android.content.Intent.ACTION_SEND);
		  mShareIntent.setType("text/plain");
		 
		  //"text/plain" MIME type for sharing app name and Link
		  String app_name = String.format("Name : %s",apps.get(index).getLabel());
		  String dwnld_link = String.format("Link : market://details?id=%s", apps.get(index).getPackageName());
		  mShareIntent.putExtra(android.content.Intent.EXTRA_TEXT, app_name +"\n"+ dwnld_link);
		 
		  startActivity(Intent.createChooser(mShareIntent,"Share via"));
			break;
		case R.string.launch:
			AppInfo app = apps.get(index);
			// Apps without a launcher entry fall back to an Intent whose action is the package
			// name; if no activity accepts either, a toast reports the error instead of a crash.
			Intent launchIntent = activity.getPackageManager()
					.getLaunchIntentForPackage(app.getPackageName());
            try{
			if (launchIntent != null)
				startActivity(launchIntent);
			else
				startActivity(new Intent(app.getPackageName()));
            }catch (ActivityNotFoundException e) {
            	Toast.makeText(activity,"Error launching app", Toast.LENGTH_SHORT).show(); 
			}
			break;
		case R.string.uninstall:
			// Starts the system uninstall screen for the package; the list itself is updated later
			// by the package-removed broadcast.
			Intent delintent = new Intent(Intent.ACTION_DELETE, Uri
					.parse("package:" + apps.get(index).getPackageName()));
			startActivity(delintent);
			break;
		case R.string.details:

			String packageName = apps.get(index).getPackageName();
	        int apiVersion = Build.VERSION.SDK_INT;
	        Intent intent = new Intent();

	        // From GINGERBREAD on, the public settings action opens the details page. Earlier
	        // versions start the settings InstalledAppDetails activity directly, passing the
	        // package under the extra key "pkg" on FROYO and under the longer key before that.
	        if (apiVersion >= Build.VERSION_CODES.GINGERBREAD) {
	            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
	                Uri.parse("package:" + packageName));
	            startActivity(intent);
	        } else {
	            final String appPkgName = (apiVersion == Build.VERSION_CODES.FROYO ? "pkg"
	                    : "com.android.settings.ApplicationPkgName");
	            intent.setAction(Intent.ACTION_VIEW);
	            intent.setClassName("com.android.settings",
	                    "com.android.settings.InstalledAppDetails");
	            intent.putExtra(appPkgName, packageName);
	            startActivity(intent);
	        }
			break;
		case R.string.view:
			// Opens the app's store page; without a store app the exception is caught and nothing
			// happens.
			Intent marketintent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("market://details?id=%s", apps.get(index).getPackageName())));
			try {
				startActivity(marketintent);
			} catch (ActivityNotFoundException e) {
				// no store app on this device to open the link
			}
			break;
		}
		}
		// The super call is made for every item, whether or not it was handled above.
		return super.onContextItemSelected(item);
	}

	/**
	 * First load of the list. The worker assigns apps itself, and onPostExecute then sorts it,
	 * builds the adapter and runs the start-up prompts.
	 */
	private final class LoadAppsTask extends AsyncTask<AppInfo, Integer, Void> {

		@Override
		protected void onPreExecute() {
			headerProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(AppInfo... params) {
			// Read on every load, so changing the system-apps preference takes effect at the next
			// load or reload.
			showSystemApps = prefs.getBoolean(
					"checkbox_preference",
					false);
			apps = AppListManager.loadInstalledApps(
					showSystemApps, activity);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			// Sorting happens before the adapter is attached, so the first draw is already in the
			// chosen order.
			Collections.sort(apps, sortComparator);
			adapter = new AppListAdapter(activity);
			adapter.setApps(apps);
			appList.setAdapter(adapter);
			updateStorageInfo();
			// Icons are attached after the adapter, and rows whose package has no cached icon use
			// the default drawable.
			adapter.setIcons(AppListManager.iconCache);
			adapter.notifyDataSetChanged();
			headerProgress.setVisibility(View.GONE);
			// The rating, pro and more-apps prompts are started from here only, so they are
			// offered after the first load and not after a reload.
			RatePrompt.showRatePrompt(activity);
			AppRaterPro.showProPromptIfDue(activity);
			MoreAppsPrompt.showMoreAppsPrompt(activity);
			// Announces that the list was loaded through the Backup REFRESH action, carrying a
			// "pkgname" extra.
			String pkg = "";
			Intent intent = new Intent(
					"com.example.backuprestore.Backup.REFRESH");
			intent.putExtra("pkgname", pkg);
			activity.sendBroadcast(intent);

			boolean suggest = prefs
					.getBoolean("suggest", true);
			// The move offer needs removable storage to be present and the "suggest" preference,
			// which defaults to true.
			if (externalStorageFound
					&& suggest) {
			showMoveSuggestion();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			moveProgressDialog.updateProgress(progress[0]);
		}
	}

	public final void reloadApps() {
		// execute uses the default executor, which on newer platforms runs tasks one after
		// another.
		new ReloadAppsTask().execute();
	}

	/**
	 * Unlike LoadAppsTask, the worker returns the new list instead of writing apps, so apps is
	 * replaced on the UI thread in onPostExecute.
	 */
	private final class ReloadAppsTask extends AsyncTask<Void, Integer, List<AppInfo>> {

		@Override
		protected void onPreExecute() {
			// The list is hidden while the worker thread loads the new one, which replaces apps in
			// onPostExecute.
			appList.setVisibility(View.INVISIBLE);
			headerProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<AppInfo> doInBackground(Void... params) {
			showSystemApps = prefs.getBoolean(
					"checkbox_preference",
					false);
			return AppListManager.loadInstalledApps(
					showSystemApps, activity);
		}

		@Override
		protected void onPostExecute(List<AppInfo> result) {
			// The replacement happens before the new adapter is built, so it reads the freshly
			// loaded and sorted list.
			apps = result;
			Collections.sort(apps, sortComparator);
			adapter = new AppListAdapter(activity);
			adapter.setApps(apps);
			appList.setAdapter(adapter);
			updateStorageInfo();
			adapter.setIcons(AppListManager.iconCache);
			adapter.notifyDataSetChanged();
			// The list becomes visible again only after the new adapter and icons are in place.
			appList.setVisibility(View.VISIBLE);
			headerProgress.setVisibility(View.GONE);
			String pkg = "";
			Intent intent = new Intent(
					"com.example.backuprestore.Backup.REFRESH");
			intent.putExtra("pkgname", pkg);
			activity.sendBroadcast(intent);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			moveProgressDialog.updateProgress(progress[0]);
		}
	}

	/**
	 * Adapter over the fragment's apps field: count, items and rows all come from that field, and
	 * setApps writes to it, so the fragment and adapter share a single list.
	 */
	public final class AppListAdapter extends BaseAdapter implements Filterable {

		private List<AppInfo> originalApps;
		private LayoutInflater inflater;
		private Map<String, Drawable> iconCache;
		private Drawable defaultIcon;

		public AppListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			// Fallback image for packages missing from the icon cache, loaded once per adapter.
			defaultIcon = context.getResources().getDrawable(R.drawable.icon);
		}

		@Override
		public final int getCount() {
			return apps.size();
		}

		@Override
		public final Object getItem(int position) {
			return apps.get(position);
		}

		@Override
		public final long getItemId(int position) {
			// Row ids are positions, so they change whenever the list is sorted or filtered.
			return position;
		}

		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;

			// A new row view is inflated only when no recycled view is passed in; its child views
			// are stored in a ViewHolder tag so recycled rows skip the lookups.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.backup, null);
				holder = new ViewHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.app_name);
				holder.iconView = (ImageView) convertView
						.findViewById(R.id.app_icon);
				holder.sizeView = (TextView) convertView
						.findViewById(R.id.app_size);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.check1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final AppInfo app = apps.get(position);
			// The listener is replaced before setChecked runs. A recycled row still carries the
			// listener of the app it showed before, and calling setChecked first would write this
			// app's state onto that other app.
			holder.checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public final void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							app.setSelected(isChecked);
						}
					});
			holder.checkBox.setChecked(app.isSelected());
			// Parsing the hex text and subtracting 0x1000000 gives an int with FF in the alpha
			// byte: 0xFF4500 - 0x1000000 is 0xFFFF4500, and 0x000000 - 0x1000000 is 0xFF000000, so
			// both colors are fully opaque.
			if (app.isBackedUp() == true) {
				holder.nameView.setTextColor(Integer.parseInt("FF4500", 16)
						- 0x1000000);
				holder.sizeView.setTextColor(Integer.parseInt("FF4500", 16)
						- 0x1000000);
			} else {
				holder.nameView.setTextColor(Integer.parseInt("000000", 16)
						- 0x1000000);
				holder.sizeView.setTextColor(Integer.parseInt("000000", 16)
						- 0x1000000);
			}
			// Row title is the label followed by " V" and the version name; the second line shows
			// the formatted size and the date.
			holder.setName(app.getLabel() + " V" + app.getVersionName());
			holder.sizeView.setText(app.getFormattedSize() + "   "
					+ app.getDate());
			// The icon cache is null until setIcons runs, and the default icon covers that case as
			// well as packages with no cached entry.
			if (iconCache != null && iconCache.get(app.getPackageName()) != null) {
				holder.setIcon(iconCache.get(app.getPackageName()));
			} else {
				holder.setIcon(defaultIcon);
			}
			return convertView;
		}

		public final void setApps(List<AppInfo> apps) {
			Backup.this.apps = apps;
		}

		public final void setIcons(Map<String, Drawable> iconCache) {
			this.iconCache = iconCache;
		}

		public final class ViewHolder {

			private TextView nameView;

			private ImageView iconView;

			private TextView sizeView;

			private CheckBox checkBox;

			public final void setName(String name) {
				nameView.setText(name);
			}

			public final void setIcon(Drawable d) {
				// A null drawable leaves the current image in place, which in a recycled row is
				// the previous app's icon.
				if (d != null)
					iconView.setImageDrawable(d);
			}
		}

		@Override
		public final Filter getFilter() {
			// A new Filter is built on each call. Filter runs performFiltering on a worker thread
			// and publishResults on the UI thread, so apps is replaced only on the UI thread.
			Filter filter = new Filter() {

				@SuppressWarnings({ "unchecked", "unused" })
				@Override
				protected final void publishResults(CharSequence constraint,
						FilterResults results) {

					// With an empty query, apps becomes the snapshot list object itself; otherwise
					// it becomes a new list holding the matches.
					apps = (List<AppInfo>) results.values;
					notifyDataSetChanged();
				}

				@Override
				protected final FilterResults performFiltering(
						CharSequence constraint) {

					FilterResults results = new FilterResults();

					List<AppInfo> filtered = new ArrayList<AppInfo>();

					// keep a copy of the unfiltered list on first use
					if (originalApps == null) {
						// originalApps belongs to the adapter, not to this Filter, so the snapshot
						// lasts as long as the adapter does, even though getFilter builds a new
						// Filter on every call. Each reload creates a new adapter, which starts
						// with no snapshot.
						originalApps = new ArrayList<AppInfo>(apps);
					}

					// If there's nothing to filter on, return the original data
					if (constraint == null || constraint.length() == 0) {
						results.count = originalApps.size();
						results.values = originalApps;
					} else {

						// Matching is a case-insensitive substring test on the label: the query
						// "cam" keeps "Camera" and "WebCam".
						constraint = constraint.toString().toLowerCase();
						for (int i = 0; i < originalApps.size(); i++) {
							AppInfo app = originalApps.get(i);
							if (app.getLabel().toLowerCase()
									.contains(constraint.toString().toLowerCase())) {

								filtered.add(app);
							}
						}

						results.count = filtered.size();
						results.values = filtered;

					}
					return results;
				}
			};
			return filter;
		}
	}

	/**
	 * Alphabetical by label, ignoring case.
	 */
	private final class NameAscComparator implements Comparator<AppInfo> {
		@Override
		public final int compare(AppInfo lhs, AppInfo rhs) {
			return lhs.getLabel().compareToIgnoreCase(rhs.getLabel());
		}
	}

	private final class NameDescComparator implements Comparator<AppInfo> {
		@Override
		public final int compare(AppInfo lhs, AppInfo rhs) {
			// Negating the ascending result reverses the order, so "b" sorts before "a".
			return -lhs.getLabel().compareToIgnoreCase(rhs.getLabel());
		}
	}

	private final class SizeAscComparator implements Comparator<AppInfo> {
		@Override
		public final int compare(AppInfo o1, AppInfo o2) {
			// A null operand raises ClassCastException instead of being ordered.
			if (o1 == null || o2 == null) {
				throw new ClassCastException();
			} else {
				int result = 0;
				// Sizes are compared as doubles, and equal sizes give 0; Collections.sort is
				// stable, so such apps keep their previous relative order.
				double x1 = o1.getSizeBytes();
				double x2 = o2.getSizeBytes();
				// result is -1 when the left app is larger; returning -result puts smaller apps
				// first. The Desc variant returns result unchanged, so larger apps come first.
				if (x1 > x2) {
					result = -1;
				} else if (x1 == x2) {
					result = 0;
				} else if (x1 < x2) {
					result = 1;
				}

				return -result;
			}
		}
	}

	private final class SizeDescComparator implements Comparator<AppInfo> {
		@Override
		public final int compare(AppInfo o1, AppInfo o2) {
			if (o1 == null || o2 == null) {
				throw new ClassCastException();
			} else {
				int result = 0;
				double x1 = o1.getSizeBytes();
				double x2 = o2.getSizeBytes();
				if (x1 > x2) {
					result = -1;
				} else if (x1 == x2) {
					result = 0;
				} else if (x1 < x2) {
					result = 1;
				}

				return result;
			}
		}
	}

	private final class InstallTimeDescComparator implements
			Comparator<AppInfo> {
		@Override
		public final int compare(AppInfo o1, AppInfo o2) {
			int result = 0;

			// Newer lastModified values come first: 200 against 100 gives -1, placing the app with
			// 200 ahead.
			if (o1.getLastModified() > o2.getLastModified()) {
				result = -1;
			} else if (o1.getLastModified() == o2.getLastModified()) {
				result = 0;
			} else if (o1.getLastModified() < o2.getLastModified()) {
				result = 1;
			}

			return result;
		}
	}

	private final class InstallTimeAscComparator implements
			Comparator<AppInfo> {
		@Override
		public final int compare(AppInfo o1, AppInfo o2) {
			int result = 0;

			// Same comparison as the descending variant, negated on return, so older lastModified
			// values come first.
			if (o1.getLastModified() > o2.getLastModified()) {
				result = -1;
			} else if (o1.getLastModified() == o2.getLastModified()) {
				result = 0;
			} else if (o1.getLastModified() < o2.getLastModified()) {
				result = 1;
			}

			return -result;
		}
	}

	/**
	 * Backed-up apps come before the others, and apps with the same backed-up state are ordered by
	 * label ignoring case; "Zip" backed up sorts ahead of "App" not backed up.
	 */
	private final class BackedUpFirstComparator implements Comparator<AppInfo> {
		@Override
		public final int compare(AppInfo lhs, AppInfo rhs) {
			boolean lhsBackedUp = lhs.isBackedUp();
			boolean rhsBackedUp = rhs.isBackedUp();

			if (lhsBackedUp == rhsBackedUp) {
				return lhs.getLabel().compareToIgnoreCase(rhs.getLabel());
			} else if (lhsBackedUp) {
				return -1;
			} else {
				return 1;
			}
		}
	}

	/**
	 * Default order: apps not backed up come before backed-up ones, and each group is alphabetical
	 * by label.
	 */
	private final class NotBackedUpFirstComparator implements
			Comparator<AppInfo> {
		@Override
		public final int compare(AppInfo lhs, AppInfo rhs) {
			boolean lhsBackedUp = lhs.isBackedUp();
			boolean rhsBackedUp = rhs.isBackedUp();

			if (lhsBackedUp == rhsBackedUp) {
				return lhs.getLabel().compareToIgnoreCase(rhs.getLabel());
			} else if (lhsBackedUp) {
				return 1;
			} else {
				return -1;
			}
		}
	}

	/**
	 * Copies the APK file of each selected app into the backup folder. Failures are collected into
	 * a text list that onPostExecute shows in an alert with report and reload choices.
	 */
	private final class BackupTask extends AsyncTask<Void, Integer, Void> {

		String faileddetail;
		int failedCount;
		/**
		 * Shadows the fragment's apps, so the worker iterates its own list.
		 */
		List<AppInfo> apps;

		@Override
		protected final void onPreExecute() {
			// Copied on the UI thread before the worker starts, so a filter or reload that
			// replaces the fragment's list mid-backup does not change what is iterated. The
			// AppInfo objects are shared, so selections made meanwhile still apply.
			apps = new ArrayList<AppInfo>(Backup.this.apps);
		}

		@Override
		protected final Void doInBackground(Void... params) {
			return doBackup();

		}

		@Override
		protected final void onPostExecute(Void result) {
			// Refreshes free space after the copies, then closes the progress dialog shown by
			// onClick.
			updateStorageInfo();
			backupProgressDialog.dismiss();
			// The alert appears only if at least one copy failed; "Reload" reloads the list
			// through reloadApps.
			if (failedCount > 0) {

				final String failures = faileddetail;
				AlertDialog alertDialog = new AlertDialog.Builder(activity)
						.create();
				String failedmsg = "Failed to Backup Following apps:-"
						+ "\n" + failures
						+ "\n"
						+ "\n"
						+ "Possible Causes are:-"
						+ "\n"
						+ "1.Check your sdcard has space to save apps or it is inserted and mounted"
						+ "\n"
						+ "2.Make sure the app is not write protected."
						+ "\n"
						+ "3.Check the app you are trying to backup is installed(reload the list)"
						+ "\n";
				alertDialog.setTitle("Unable to save");
				alertDialog.setMessage(failedmsg);
				alertDialog.setCancelable(true);
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
						"Report to developer",
						new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog,
									int which) {
								Intent email = new Intent(Intent.ACTION_SEND);
								email.putExtra(
										Intent.EXTRA_EMAIL,
										new String[] { "support@mail.example" });

								email.putExtra(Intent.EXTRA_SUBJECT,
										"Unable to save apps");
								// Sends the failure list as the mail body through a chooser.
								email.putExtra(Intent.EXTRA_TEXT, failures);

								email.setType("text/html");
								startActivity(Intent.createChooser(email,
										"Send mail"));
							}
						});
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Reload",
						new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();

								reloadApps();
							}
						});
				alertDialog.show();

			}
			// Redraws rows, including backed-up colors that markForBackup may have changed.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}

		}

		@Override
		protected final void onProgressUpdate(Integer... progress) {
			backupProgressDialog.updateProgress(progress[0]);

		}

		private Void doBackup() {
			// total is used only inside the loop, so an empty list does no division.
			int total = apps.size();
			
			faileddetail = "";
			failedCount = 0;

			for (int index = 0, ii = apps.size(); index < ii; index++) {
				if (apps.get(index).isSelected()) {
					//saving using own filechannel code
					File sourceLocation = new File(apps.get(index).getPath());
					// The file is named from label and version, such as "Notes 1.2.apk"; a second
					// backup of the same version reopens the same file for writing.
					String backupFileName = String.format("%s %s.apk", apps
							.get(index).getLabel(), apps.get(index)
							.getVersionName());

					// The destination folder is looked up again for each selected app.
					String filePath = Backuppathpref.getBackupPath(activity);
					System.out.println(filePath);
					File backupFileLocation = new File(filePath);
					File backupapp = new File(backupFileLocation,
							backupFileName); 

					try {
						File parent = backupapp.getParentFile();
						// Copying goes ahead when the folder exists or can be created; otherwise
						// the IOException below routes the app into the failure list.
						if (parent == null || parent.exists()
								|| parent.mkdirs()) {
							Log.e("new", "app saved as "
									+ apps.get(index).getLabel());
							
  FileChannel source = null;
   FileChannel destination = null;
   try {
   source = new FileInputStream(sourceLocation).getChannel();
   destination = new FileOutputStream(backupapp).getChannel();
   destination.transferFrom(source, 0, source.size());
   } finally {
   if(source != null) {
     source.close();
   }
   if(destination != null) {
     destination.close();
   }
   }
			
							// Runs only after the copy returned without an exception.
							AppListManager.markForBackup(apps.get(index));
							
						} else {
							throw new IOException("Cannot create dir "
									+ parent.getAbsolutePath());
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();

						// Each failure adds one "Label vVersion" line. failedCount counts the failures
						// and decides whether the error dialog is shown.
						String bkpfail = String.format("%s v%s", apps
								.get(index).getLabel(), apps.get(index)
								.getVersionName());
						faileddetail = faileddetail.concat(bkpfail);
						faileddetail = faileddetail.concat("\n");
						failedCount++;
					} catch (final IOException e) {
						e.printStackTrace();

						String bkpfail = String.format("%s v%s", apps
								.get(index).getLabel(), apps.get(index)
								.getVersionName());
						faileddetail = faileddetail.concat(bkpfail);
						faileddetail = faileddetail.concat("\n");
						failedCount++;
					}

				}
				// Progress is computed for every app, selected or not. With 4 apps it reports 0,
				// 25, 50 and 75; the loop stops before reaching 100.
				int currentprog = (index * 100) / total;
				publishProgress(new Integer[] { currentprog });
			}
			// After the loop, the Backup BACKUP action is broadcast with a "pkgname" extra.
			String pkg = "";
			Intent intent = new Intent(
					"com.example.backuprestore.Backup.BACKUP");
			intent.putExtra("pkgname", pkg);
			activity.sendBroadcast(intent);

			return null;
		}
	}

	/**
	 * Sorts in place and redraws.
	 */
	private void sortApps() {
		Collections.sort(apps, sortComparator);
		// Before the first load there is no adapter; the load sorts with this comparator.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void registerPackageReceiver() {
		// A fresh receiver is created for each registration, so the one that just unregistered
		// itself is never registered again.
		packageReceiver = new PackageEventReceiver();
		IntentFilter packageFilter = new IntentFilter(
				Intent.ACTION_PACKAGE_ADDED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);

		// Package broadcasts carry a "package:" URI, and a filter with no data scheme would not
		// match them.
		packageFilter.addDataScheme("package");
		activity.registerReceiver(packageReceiver, packageFilter);
	}

	/**
	 * One class serves both registrations. Package events name the app in the intent's data URI,
	 * and the Restore actions name it in the "pkgname" extra.
	 */
	private final class PackageEventReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Uri data = intent.getData();
			String pkgName;
			if (data != null) {
				// For "package:a.b" the scheme-specific part is "a.b", the package name.
				pkgName = data.getEncodedSchemeSpecificPart();
			} else {
				pkgName = intent.getExtras().getString("pkgname");
			}

			if (Intent.ACTION_PACKAGE_REMOVED.equalsIgnoreCase(action)) {
				// Removes the package from AppListManager's data and then the first entry in apps
				// with the same name, compared ignoring case.
				AppListManager.removeInstalledApp(pkgName);

				for (int index = 0; index < apps.size(); index++) {
					if (apps.get(index).getPackageName()
							.equalsIgnoreCase(pkgName)) {
						apps.remove(index);
						break;
					}
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			} else if (Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(action)) {

				// The whole list and adapter are rebuilt from AppListManager, then sorted before
				// the redraw and scrolled back to the position saved in onPause.
				apps = AppListManager.getInstalledApps();
				adapter = new AppListAdapter(activity);
				adapter.setApps(apps);
				appList.setAdapter(adapter);
				updateStorageInfo();
				adapter.setIcons(AppListManager.iconCache);
				Collections.sort(apps, sortComparator);

				appList.setSelection(scrollPosition);

				adapter.notifyDataSetChanged();

			} else if ("com.example.backuprestore.Restore.FILE_DELETE"
					.equalsIgnoreCase(action)) {
				System.out.println("delete intent received");

				// Clears the backed-up flag of the first matching app, so its row is redrawn in
				// the not-backed-up color.
				for (int index = 0; index < apps.size(); index++) {
					if (apps.get(index).getPackageName()
							.equalsIgnoreCase(pkgName)) {
						apps.get(index).setBackedUp(false);
						adapter.notifyDataSetChanged();

						break;
					}
				}

			} else if ("com.example.backuprestore.Restore.REFRESH"
					.equalsIgnoreCase(action)) {
				System.out.println("refresh intent received");

				// Rebuilds the list and adapter in the same way as a package install, without
				// restoring the scroll position.
				apps = AppListManager.getInstalledApps();
				adapter = new AppListAdapter(activity);
				adapter.setApps(apps);
				appList.setAdapter(adapter);
				updateStorageInfo();
				adapter.setIcons(AppListManager.iconCache);
				Collections.sort(apps, sortComparator);
				adapter.notifyDataSetChanged();

			}
			// Only the package receiver gets actions other than the two Restore ones, because the
			// restore receiver's filter lists just those two; so restoreReceiver stays registered
			// while the package receiver replaces itself.
			if (!"com.example.backuprestore.Restore.FILE_DELETE"
					.equalsIgnoreCase(action)
					&& !"com.example.backuprestore.Restore.REFRESH"
							.equalsIgnoreCase(action)) {
				// A package event: this receiver hands over to a fresh one rather than adding one.
				activity.unregisterReceiver(this);
				registerPackageReceiver();
			}
		}
	}

	public final void showMoveSuggestion() {
		// Both folders share the name "Appbackup_restore": one under the primary external
		// directory and one under storagePath.
		String nonremstorage = Environment.getExternalStorageDirectory()
				+ "/Appbackup_restore";

		String remstorage = storagePath + "/Appbackup_restore";
		// The suggestion appears only when the removable folder differs from the primary external
		// one, also when written another way (a link), and the primary folder holds an entry:
		// moving files onto themselves would empty them.
		if (!remstorage.equalsIgnoreCase(nonremstorage)
				&& !Backuppathpref.sameFolder(remstorage, nonremstorage)) {
			File folder = new File(nonremstorage);
			if (folder.exists() && folder.isDirectory()) {
				// listFiles returns null when the folder cannot be read, and an empty folder gives
				// no dialog.
				File[] listOfFiles = folder.listFiles();
				if (listOfFiles != null) {
					if (listOfFiles.length != 0) {
						final AlertDialog alertDialog = new AlertDialog.Builder(
								activity).create();
						String suggestionMsg = "You Have "
								+ "Apps in non-removable storage and it is recommended by me to move apps to external removable storage"
								+ "as you will lose all your backup app when factory reset or switching to new phone if u do not move apps now"
								+ "\n"
								+ "NOTE:-new backup apps "
								+ "will automatically savedto removable storage and old apps in non removable storage will not show here as backuped"
								+ "\n"
								+ "From:- "
								+ nonremstorage
								+ "\n\n"
								+ "To:-"
								+ remstorage
								+ "\n\nDo you want to move the backup app as recommended by us?";
						alertDialog.setTitle("Move To Removable Storage");
						alertDialog.setMessage(suggestionMsg);
						alertDialog.setCancelable(true);
						// "Need Help" opens a mail chooser with a fixed subject; "Ok" starts the
						// move.
						alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
								"Need Help",
								new DialogInterface.OnClickListener() {
									@Override
									public final void onClick(
											DialogInterface dialog, int which) {
										Intent email = new Intent(
												Intent.ACTION_SEND);
										email.putExtra(
												Intent.EXTRA_EMAIL,
												new String[] { "support@mail.example" });

										email.putExtra(Intent.EXTRA_SUBJECT,
												"move backup apps");

										email.setType("text/html");
										startActivity(Intent.createChooser(
												email, "Send mail"));
									}
								});
						alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
								"Ok", new DialogInterface.OnClickListener() {
									@Override
									public final void onClick(
											DialogInterface dialog, int which) {
										dialog.cancel();
										// The dialog is cancelled first, then the progress dialog
										// and move task start.
										startMoveTask();
									}
								});
						alertDialog.show();

					}
				}
			}
		}
	}

	/**
	 * The progress dialog is created and shown before the task starts, so onProgressUpdate and
	 * onPostExecute always have a dialog to update and dismiss.
	 */
	protected final void startMoveTask() {
		FragmentManager manager = activity.getSupportFragmentManager();
		moveProgressDialog = new ProgressDialogFragment();
		moveProgressDialog.show(manager, "Please Wait");
		new MoveToExternalTask().execute();

	}

	/**
	 * Moves backup APK files from the primary folder to the removable one by copying each file and
	 * then deleting the source. Failures are listed by file name in an alert; if nothing failed,
	 * the app list is reloaded.
	 */
	public final class MoveToExternalTask extends AsyncTask<Void, Integer, Void> {
		String faileddetail;
		int failedCount;

		@Override
		protected void onPreExecute() {

		}
		
		@Override
		protected final Void doInBackground(Void... params) {
			return moveFiles();

		}
		
		@Override
		protected final void onPostExecute(Void result) {

			updateStorageInfo();
			moveProgressDialog.dismiss();
			if (failedCount > 0) {

				final String failures = faileddetail;
				AlertDialog alertDialog = new AlertDialog.Builder(activity)
						.create();
				String failedmsg = "Failed to Move Following " + " Backup apps:-"
						+ "\n"
						+ failures
						+ "\n\n"
						+ "Possible Causes are:-"
						+ "\n"
						+ "1.Check your sdcard has space to save apps or it is inserted and mounted"
						+ "\n";
				alertDialog.setTitle("Unable to Move");
				alertDialog.setMessage(failedmsg);
				alertDialog.setCancelable(true);
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
						"Report to developer",
						new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog,
									int which) {
								Intent email = new Intent(Intent.ACTION_SEND);
								email.putExtra(
										Intent.EXTRA_EMAIL,
										new String[] { "support@mail.example" });

								email.putExtra(Intent.EXTRA_SUBJECT,
										"Unable to move apps");
								email.putExtra(Intent.EXTRA_TEXT, failures);

								email.setType("text/html");
								startActivity(Intent.createChooser(email,
										"Send mail"));
							}
						});
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				alertDialog.show();

			} else {
			// Reloading only when every file moved leaves the list as it was whenever the alert
			// appears.
			reloadApps();
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();

			}
		}

		@Override
		protected final void onProgressUpdate(Integer... progress) {
			moveProgressDialog.updateProgress(progress[0]);

		}

		private Void moveFiles() {
			faileddetail = "";
			failedCount = 0;
			String locationfrom = Environment.getExternalStorageDirectory()
					+ "/Appbackup_restore";

			File folderfrom = new File(locationfrom);
			if (folderfrom.exists()) {
				File[] listfrom = folderfrom.listFiles();
				if (listfrom != null) {
					// total counts every entry, folders included, while f counts only files; with
					// 4 entries, one of them a folder, progress ends at 75.
					int total = listfrom.length;
					int f = 0;
					for (File file : Arrays.asList(listfrom)) {
						if (!file.isDirectory()) {
							// Any file name containing ".apk" in any case is moved, such as "Notes
							// 1.2.APK".
							if (file.getName().toLowerCase()
									.contains(".apk")) {
								File sourceLocation = new File(locationfrom
										+ "/" + file.getName());

								String backupFileName = file.getName();
								String filePath = storagePath
										+ "/Appbackup_restore";
								File backupFileLocation = new File(filePath);
								File backupapp = new File(backupFileLocation,
										backupFileName);

								try {
									File parent = backupapp.getParentFile();
									if (parent == null || parent.exists()
											|| parent.mkdirs()) {
										FileChannel source = null;
								         FileChannel destination = null;
								         try {
								         source = new FileInputStream(sourceLocation).getChannel();
								         destination = new FileOutputStream(backupapp).getChannel();
								         destination.transferFrom(source, 0, source.size());
								         } finally {
								         if(source != null) {
								           source.close();
								         }
								         if(destination != null) {
								           destination.close();
								         }
								         }

										// The source is deleted only after the copy and both
										// closes returned without an exception, so a failed copy
										// keeps the original.
										sourceLocation.delete();//delete from non removable

									} else {
										throw new IOException("Cannot create dir "
												+ parent.getAbsolutePath());
									}
								} catch (FileNotFoundException e) {
									e.printStackTrace();

									String failedapk = file.getName();
									faileddetail = faileddetail.concat(failedapk);
									faileddetail = faileddetail.concat("\n");
									failedCount++;
								} catch (final IOException e) {
									e.printStackTrace();

									String failedapk = file.getName();
									faileddetail = faileddetail.concat(failedapk);
									faileddetail = faileddetail.concat("\n");
									failedCount++;
								}

							}

							// Counted for each non-folder entry, including files that are not
							// APKs.
							f++;
							int currentprog = (f * 100) / total;
							publishProgress(new Integer[] { currentprog });
						}
					}
				}
			}
			return null;
		}
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
		// Below FROYO, the simpler menu has no SearchView and search uses the inline EditText;
		// otherwise the SearchView filters the list as the user types.
		if (sdkVersion < Build.VERSION_CODES.FROYO) {
			inflater.inflate(R.menu.home1, menu);
		}else{
		inflater.inflate(R.menu.home, menu);
		
		com.actionbarsherlock.view.MenuItem searchItem = menu.findItem(R.id.action_search);
		searchView = (SearchView) searchItem.getActionView();
		searchView
		.setOnQueryTextListener(new SearchView.OnQueryTextListener()   {
			@Override
			public boolean onQueryTextSubmit(String query) {
				 // Submitting collapses the search view and clears the filter, so the full
				 // snapshot list returns.
				 menu.findItem(R.id.action_search).collapseActionView();
				if (adapter != null) {
					adapter.getFilter().filter("");
				}
				return false;
			} 

			@Override
			public boolean onQueryTextChange(String newText) {	 
				
				if (adapter != null) {
					adapter.getFilter().filter(newText);
				}
				return false;
			}

		});
		}
	}
	
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
	    // Reads the same "sortby1" id as onActivityCreated and checks the matching menu item, so
	    // the menu shows the order currently in use.
	    SharedPreferences myPrefs = activity.getPreferences(Context.MODE_PRIVATE);
			int sortid = myPrefs.getInt("sortby1", 8);
			int resByMenuId = 0;
			switch (sortid) {
			case 8:
				resByMenuId = R.id.sortbynotinstalled;
				break;
			case 7:
				resByMenuId = R.id.sortbyinstalled;
				break;
			case 1:
				resByMenuId = R.id.sortbyname;
				break;
			case 5:
				resByMenuId = R.id.sortbynamed;
				break;
			case 2:
				resByMenuId = R.id.sortbystatus;
				break;
			case 6:
				resByMenuId = R.id.sortbystatusd;
				break;
			case 3:
				resByMenuId = R.id.sortbyinstalltime;
				break;
			case 4:
				resByMenuId = R.id.sortbyinstalltimed;
				break;
			default:
				resByMenuId = R.id.sortbynotinstalled;
			}
			com.actionbarsherlock.view.MenuItem item = null;
			item = menu.findItem(resByMenuId);
			item.setChecked(true);
		
	}

	

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		// Each sort item sets the comparator, sorts and redraws, checks the item and saves its id
		// with commit, which writes synchronously so the choice survives a restart.
		SharedPreferences myPrefs = activity.getPreferences(Context.MODE_PRIVATE);
		switch (item.getItemId()) {
		case R.id.action_search:
			if (sdkVersion < Build.VERSION_CODES.FROYO) {			
			// Only below FROYO does this item toggle the inline search box; on later versions the
			// SearchView handles search.
			if (searchInput.getVisibility() != EditText.VISIBLE){
				searchInput.setVisibility(EditText.VISIBLE);
			}else{
				searchInput.setVisibility(EditText.GONE);
			}}
			return true;
		case R.id.sortbynotinstalled:
			sortComparator = new NotBackedUpFirstComparator();
			sortApps();
			item.setChecked(true);
			myPrefs.edit().putInt("sortby1", 8).commit();
			return true;
		case R.id.sortbyinstalled:
			sortComparator = new BackedUpFirstComparator();
			sortApps();
			item.setChecked(true);
			myPrefs.edit().putInt("sortby1", 7).commit();
			return true;
		case R.id.sortbyname:
			sortComparator = new NameAscComparator();
			sortApps();
			item.setChecked(true);
			myPrefs.edit().putInt("sortby1", 1).commit();
			return true;
		case R.id.sortbynamed:
			sortComparator = new NameDescComparator();
			sortApps();
			item.setChecked(true);
			myPrefs.edit().putInt("sortby1", 5).commit();
			return true;
		case R.id.sortbystatus:
			sortComparator = new SizeAscComparator();
			sortApps();
			item.setChecked(true);
			myPrefs.edit().putInt("sortby1", 2).commit();  
			return true;
		case R.id.sortbystatusd:
			sortComparator = new SizeDescComparator();
			sortApps();
			item.setChecked(true);
			myPrefs.edit().putInt("sortby1", 6).commit();
			return true;
		case R.id.sortbyinstalltime:
			sortComparator = new InstallTimeAscComparator();
			sortApps();
			item.setChecked(true);
			myPrefs.edit().putInt("sortby1", 3).commit();
			return true;
		case R.id.sortbyinstalltimed:
			sortComparator = new InstallTimeDescComparator();		
			sortApps();
			item.setChecked(true);
			myPrefs.edit().putInt("sortby1", 4).commit();
			return true;
		case R.id.freeapp:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.example.backrestore"));
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// no store app on this device to open the link
			}
			return true;
			
		case R.id.reload:
			
			// The comparator is taken again from the saved id before reloading, so the reloaded
			// list uses the stored order.
			SharedPreferences myPrefs1 = activity.getPreferences(Context.MODE_PRIVATE);
			int sortid = myPrefs1.getInt("sortby1", 8);
			
			switch (sortid) {
			case 8:
				sortComparator = new NotBackedUpFirstComparator();
				break;
			case 7:
				sortComparator = new BackedUpFirstComparator();
				break;
			case 1:
				sortComparator = new NameAscComparator();
				break;
			case 5:
				sortComparator = new NameDescComparator();
				break;
			case 2:
				sortComparator = new SizeAscComparator();
				break;
			case 6:
				sortComparator = new SizeDescComparator();
				break;
			case 3:
				sortComparator = new InstallTimeAscComparator();
				break;
			case 4:
				sortComparator = new InstallTimeDescComparator();
				break;
			default:
				sortComparator = new NotBackedUpFirstComparator();
			}
			reloadApps();
			return true;

		case R.id.setting:
			// Versions above HONEYCOMB open one settings activity, and HONEYCOMB and earlier open
			// the other.
			if (sdkVersion > Build.VERSION_CODES.HONEYCOMB) {
				Intent settings = new Intent(activity, setting.class);
				startActivity(settings);
			} else {
				Intent settings = new Intent(activity, Settingold.class);
				startActivity(settings);
			}
			return true;
		case R.id.more:
			Intent moreapp = new Intent(Intent.ACTION_VIEW);
			moreapp.setData(Uri.parse("market://search?q=pub:"+ "Example+Publisher"));
			try {
				startActivity(moreapp);
			} catch (ActivityNotFoundException e) {
				// no store app on this device to open the link
			}
			return true;
		case R.id.gopro:
			Intent paid = new Intent(Intent.ACTION_VIEW);
			paid.setData(Uri.parse("market://details?id=com.example.backrestorepro"));
			try {
				startActivity(paid);
			} catch (ActivityNotFoundException e) {
				// no store app on this device to open the link
			}
			return true;
		case R.id.rate:
			Intent rate = new Intent(Intent.ACTION_VIEW);
			rate.setData(Uri.parse("market://details?id=com.example.backrestore"));
			try {
				startActivity(rate);
			} catch (ActivityNotFoundException e) {
				// no store app on this device to open the link
			}
			return true;
		case R.id.quit:    
			// Finishes the activity and then ends the whole process.
			activity.finish();
			System.exit(0);
			return true;
		default:
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backupButton) {
			// An app counts as selected if at least one entry is flagged. An empty list gives 0
			// unselected out of 0, so it is treated as nothing selected and gets the toast.
			boolean anySelected = false;
			int size = apps.size();
			int notselectedApps = 0;
			for (AppInfo app : apps) {
				if (!app.isSelected()) {
				notselectedApps ++;
			}}
			if(notselectedApps == size){
				anySelected =false;
			}else{
				anySelected = true;
			}
			if (!anySelected) {
				Toast.makeText(activity, "select app first!",Toast.LENGTH_SHORT).show();
				return;
			}

			// The progress dialog is shown before the task starts, because the task updates it and
			// dismisses it.
			FragmentManager manager = activity.getSupportFragmentManager();
			backupProgressDialog = new SavingProgressFragment();
			backupProgressDialog.show(manager, "Please Wait");

    	new BackupTask().execute();			
    	
    	} else if (v == deleteButton) {
    		// Uses the same selection test as the backup button, including the empty-list case.
    		boolean anySelected = false;
        	int size = apps.size();
			int notselectedApps = 0;
			for (AppInfo app : apps) {
				if (!app.isSelected()) {
				notselectedApps ++;
			}}
			if(notselectedApps == size){
				anySelected =false;
			}else{
				anySelected = true;
			}
			
			if (!anySelected) {
				Toast.makeText(activity, "select app first!",Toast.LENGTH_SHORT).show();
				return;
			}
			final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
			alertDialog.setTitle("Uninstall Apps");
			alertDialog.setMessage("Are You sure u want to Uninstall selected apps?");
			alertDialog.setCancelable(true);
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes",new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int which) {
					// Starts one system uninstall screen for each selected app; the
					// package-removed broadcast updates the list as each uninstall completes.
					int noofapps = apps.size();
					for (int f = 0; f < noofapps; f++) {
						if (apps.get(f).isSelected() == true) {
							Intent delintent = new Intent(Intent.ACTION_DELETE, Uri
									.parse("package:" + apps.get(f).getPackageName()));
							startActivity(delintent);
						}
					}
				}
			});

			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No",new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alertDialog.show();
	
        } else if (v == warningView) {
        	final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        	alertDialog.setTitle("No Removable Storage Mounted");
			alertDialog.setMessage("There is no removable storage mounted like memory card on your phone, so you will all your backup apps after Factory reset or Switching to a new phone\n\nSOLUTION\n\n"+"If you are switching to new phone or factory reset,please insert a sdcard or removable storage or attach your phone to pc and copy Appbackup_restore folder and then copy backto the new phone directory");
			alertDialog.setCancelable(true);
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
				}
			});
			alertDialog.show();

		} else if (v == selectAllButton) {
			// cycles: not backed up apps -> all apps -> none
			if (apps != null && adapter != null) {
				// Tag 0 selects every app not yet backed up and leaves backed-up apps as they
				// were; tag 1 selects all; tag 2 clears all and returns to tag 0. The tags are
				// boxed Integers, so equals compares their values.
				if (selectAllButton.getTag().equals(0)) {
					selectAllButton.setTag(1);
					selectAllButton
							.setImageResource(R.drawable.btn_check_on_disable_holo_light);

					for (AppInfo app : apps) {
						if (app.isBackedUp() == false)
							app.setSelected(true);
					}
				} else if (selectAllButton.getTag().equals(1)) {
					selectAllButton.setTag(2);
					selectAllButton
							.setImageResource(R.drawable.btn_check_on_holo_light);
					for (AppInfo app : apps) {
						app.setSelected(true);
					}
				} else {
					selectAllButton.setTag(0);
					selectAllButton
							.setImageResource(R.drawable.btn_check_off_holo_light);
					for (AppInfo app : apps) {
						app.setSelected(false);
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Updates the storage information view.
	 */
	final void updateStorageInfo() {
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			StatFs stat = new StatFs(Environment
					.getExternalStorageDirectory().getPath());
			// The cast makes the product a long before multiplying: 4,000,000 blocks of 4096 bytes
			// is 16,384,000,000, beyond the int range.
			long totalStorage = stat.getBlockCount()
					* (long) stat.getBlockSize();
			long availableStorage = stat.getAvailableBlocks()
					* (long) stat.getBlockSize();

			totalSpaceView.setText(Formatter.formatFileSize(activity,
					totalStorage));
			availableSpaceView.setText(Formatter.formatFileSize(
					activity,
					availableStorage));
			// Percent of space in use: 16 GB total with 4 GB free gives (12 × 100) / 16 = 75.
			long progress = ((totalStorage - availableStorage) * 100)
					/ totalStorage;
			Log.e("new", "progress " + progress);
			progressBar.setProgress(0);
			progressBar.setMax(100);
			progressBar.setProgress((int) progress);

		} else {
			// When external storage is not mounted, both figures read "unknown" and the bar is
			// emptied.
			totalSpaceView.setText("unknown");
			availableSpaceView.setText("unknown");
			progressBar.setProgress(0);
		}
	}
}
