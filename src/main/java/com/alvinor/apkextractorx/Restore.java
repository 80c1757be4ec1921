/*
 * Shows the APK files kept by AppListManager as a selectable, sortable, searchable list, and lets
 * the user install them, share them, open their store page or delete them from storage.
 * onActivityCreated wires up the views, the banner ad, the saved sort order and two registered
 * PackageEventReceiver instances. The list itself is filled by LoadAppsTask or by the BACKUP and
 * REFRESH broadcasts, and each of those builds a fresh AppAdapter. The fragment's apps field is
 * the one list every part reads: AppAdapter indexes it directly, its Filter replaces it with
 * filtered results, and the comparators sort it in place. Selection lives on each AppInfo, so
 * clicks, check boxes and the check-all button all write the same flag that the restore and delete
 * buttons read.
 */
package com.alvinor.apkextractorx;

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
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Implements the text, click and item-click listeners itself, so the pre-Froyo search box, the
 * buttons and the list rows all dispatch into this fragment.
 */
public class Restore extends SherlockFragment implements TextWatcher,
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView appList;
	/**
	 * Every list reload creates a new adapter, which also drops its filter snapshot. It stays null
	 * until the first load or the unmounted-storage branch in onActivityCreated, so callers check
	 * it before use.
	 */
	AppAdapter adapter;

	private SharedPreferences prefs;

	/**
	 * Its tag holds a state of 0, 1 or 2 that onClick cycles through.
	 */
	private ImageButton checkAllButton;

	private ImageButton deleteButton;

	/**
	 * To prevent content from jumping to the top, we remember the last
	 * appearance of the list.
	 */
	int lastFirstVisiblePosition;

	/** Comparator to use for sorting the data */
	Comparator<AppInfo> sortComparator;

	/**
	 * Refreshed from the checkbox_preference setting on each LoadAppsTask run and passed to
	 * AppListManager.loadInstalledApps.
	 */
	private boolean showSystemApps = false;

	/** List of apps. */
	List<AppInfo> apps = new ArrayList<AppInfo>();

	/** Package change receiver for keeping the UI fresh. */
	private BroadcastReceiver receiver = new PackageEventReceiver();
	/**
	 * Receives package added, removed and changed broadcasts. It is replaced with a new instance
	 * after each such event, so onDestroy unregisters whichever instance is current.
	 */
	private BroadcastReceiver packageReceiver;
	/**
	 * Set when any storage name contains "external", ignoring case; it decides whether the warning
	 * view is shown.
	 */
	public boolean externalStorageFound = false;
	private String adPublisherId = "YOUR_PUBLISHER_ID";

	/** API level of the current device */
	public static final int sdkVersion = Build.VERSION.SDK_INT;

	/** A progress bar is temporarily shown while the application is loading. */
	LinearLayout progressLayout;
	/**
	 * The fragment-level icon map handed to the adapter in the unmounted-storage branch; lists
	 * built later use AppListManager.iconCache instead.
	 */
	Map<String, Drawable> iconMap;
	ProgressBar progressBar;
	private Button restoreButton;
	TextView totalView;
	TextView availableView;
	private TextView warningView;
	private com.actionbarsherlock.widget.SearchView searchView;
	private EditText searchInput;
	ProgressDialogFragment progressDialog;
	SherlockFragmentActivity activity;
	View rootView;
	/**
	 * The last entry of StorageLocator.storagePaths, set only when an external storage name was
	 * found; it stays null otherwise.
	 */
	String storagePath;

	TextView noSdcardView;

	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Only inflates the layout. View lookups wait until onActivityCreated, which reaches the views
	 * through rootView.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.backrest, container, false);
		return rootView;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * Feeds the pre-Froyo search box into the adapter's filter on every keystroke. Before a list
	 * is loaded there is no adapter, and the text is ignored.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (adapter != null) {
			adapter.getFilter().filter(s.toString());
		}

	}

	/**
	 * Must run before any click, menu or broadcast handling, since it assigns activity, the views
	 * and both receivers that those paths use.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getSherlockActivity();
		setHasOptionsMenu(true);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		progressBar.setMax(100);
		totalView = (TextView) rootView.findViewById(R.id.tot1);
		availableView = (TextView) rootView.findViewById(R.id.avail1);
		noSdcardView = (TextView) rootView.findViewById(R.id.nosd);
		adView = (AdView) rootView.findViewById(R.id.ad);
		final AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// On a failed load, schedules one retry 4000 ms later. The retry's listener ignores the
		// outcome, so a failing ad is requested at most twice.
		adView.setAdListener(new AdListener() {
			public final void onAdLoaded() {
			}

			public final void onAdFailedToLoad(int err) {
				// Retry loading the ad once after a short delay.
				new Handler().postDelayed(new Runnable() {
					public final void run() {
						final AdRequest adRequest = new AdRequest.Builder()
								.build();
						adView.loadAd(adRequest);
						adView.setAdListener(new AdListener() {
							public final void onAdLoaded() {
							}

							public final void onAdFailedToLoad(int err) {
							}
						});
					}
				}, 4000);
			}
		});

		// Default shared preferences hold settings such as checkbox_preference; the sort order is
		// stored separately, in the activity's private preferences.
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// Initialize the application list.
		appList = (ListView) rootView.findViewById(R.id.appslist);
		appList.setOnItemClickListener(this);
		warningView = (TextView) rootView.findViewById(R.id.warning);
		warningView.setOnClickListener(this);
		checkAllButton = (ImageButton) rootView.findViewById(R.id.check1);
		// Tag 0 means nothing is checked; onClick advances it to 1, then 2, then back to 0.
		checkAllButton.setTag(0);
		checkAllButton.setOnClickListener(this);
		restoreButton = (Button) rootView.findViewById(R.id.bkp);
		deleteButton = (ImageButton) rootView.findViewById(R.id.delete);
		restoreButton.setOnClickListener(this);
		searchInput = (EditText) rootView.findViewById(R.id.inputsearch);

		searchInput.addTextChangedListener(this);

		// The plain search box starts hidden. Only pre-Froyo devices toggle it, from the search
		// menu item; later versions use the action bar SearchView.
		searchInput.setVisibility(View.GONE);
		progressLayout = (LinearLayout) rootView
				.findViewById(R.id.linlaHeaderProgress);
		progressLayout.setVisibility(View.VISIBLE);

		restoreButton.setText(getResources().getString(R.string.restore));
		deleteButton.setOnClickListener(this);
		appList.setFastScrollEnabled(true);
		// Register context menu
		registerForContextMenu(appList);

		// Any storage whose name contains "external", in any case, counts as a removable card.
		// Each name is also printed to standard output.
		for (String name : StorageLocator.storageNames) {
			if (name.toLowerCase().contains("external")) {
				externalStorageFound = true;
			}
			System.out.println(name);

		}
		if (externalStorageFound == true) {
			// Yaay ! we got external SDCard
			int i = StorageLocator.storagePaths.length - 1;
			// Uses the last path in storagePaths, whichever name matched the check.
			storagePath = StorageLocator.storagePaths[i];

			System.out.println(storagePath);
		}

		if (externalStorageFound == false) {
			// No External Memory Card Found

			warningView.setVisibility(View.VISIBLE);

		} else {
			warningView.setVisibility(View.GONE);

		}

		// Determine the sort order
		int sortby = activity.getPreferences(Context.MODE_PRIVATE).getInt("sortby2", 8);
		// Maps the stored sortby2 code to a comparator: 1 name ascending, 5 name descending, 2
		// size ascending, 6 size descending, 3 modified time ascending, 4 modified time
		// descending, 7 isBackedUp entries first, 8 the other entries first. Code 8 is both the
		// default and the fallback for unknown codes.
		switch (sortby) {
		case 1:
			sortComparator = new NameAscComparator();
			break;

		case 2:
			sortComparator = new SizeAscComparator();
			break;
		case 3:
			sortComparator = new InstallTimeAscComparator();

			break;
		case 7:
			sortComparator = new InstalledFirstComparator();
			break;
		case 8:
			sortComparator = new NotInstalledFirstComparator();
			break;
		case 6:
			sortComparator = new SizeDescComparator();
			break;
		case 4:
			sortComparator = new InstallTimeDescComparator();

			break;
		case 5:
			sortComparator = new NameDescComparator();

			break;
		default:
			sortComparator = new NotInstalledFirstComparator();
		}
		// Setup builds an adapter at once, over the current apps list, and shows the no-card
		// notice only when primary external storage is not mounted. Otherwise the list stays empty
		// behind the progress layout until a reload or a BACKUP or REFRESH broadcast arrives.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// sdcard is not mounted
			noSdcardView.setVisibility(View.VISIBLE);
			adapter = new AppAdapter(activity);
			adapter.setApps(apps);
			appList.setAdapter(adapter);
			adapter.setIcons(iconMap);
			Collections.sort(apps, sortComparator);
			adapter.notifyDataSetChanged();
			refreshStorageStats();
		}

		// Listen for refresh broadcasts from the backup screen.
		receiver = new PackageEventReceiver();

		// Listens for two custom actions. PackageEventReceiver rebuilds the list for both and, for
		// these actions, skips the unregister-and-replace step it performs for package events.
		IntentFilter filter = new IntentFilter(
				"com.example.backuprestore.Backup.BACKUP");
		filter.addAction("com.example.backuprestore.Backup.REFRESH");
		activity.registerReceiver(receiver, filter);
		registerPackageReceiver();
	}

	/**
	 * The clicked item comes from the adapter, which reads apps, so the position matches the list
	 * currently shown, filtering included. Flipping the flag and notifying redraws the row's check
	 * box.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		AppInfo info = (AppInfo) parent.getItemAtPosition(position);
		// Toggle selection on click
		if (info.isSelected() == true) {
			info.setSelected(false);
		} else {
			info.setSelected(true);
		}
		adapter.notifyDataSetChanged();

	}

	/**
	 * Records the list position of the last context-menu action.
	 */
	private int selectedPosition;

	/**
	 * Each menu item id reuses the string resource id of its title, and onContextItemSelected
	 * switches on those ids. The header shows the label of the long-pressed entry in apps.
	 */
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {

		if (view == appList) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

			menu.setHeaderTitle(apps.get(info.position).getLabel());
			menu.add(0, R.string.install, 0, R.string.install);

			menu.add(0, R.string.delete, 1, R.string.delete);
			menu.add(0, R.string.shareapp, 2, R.string.shareapp);
			menu.add(0, R.string.sharelink, 3, R.string.sharelink);
			menu.add(0, R.string.search, 4, R.string.search);
		}

	}

	/**
	 * Applies the user's selected context menu action.
	 */
	public boolean onContextItemSelected(MenuItem item) {

		// Context item callbacks are offered to the fragments of the activity; the user-visible
		// hint check keeps this fragment from acting when it is not the one on screen.
		if (getUserVisibleHint()) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();

			int listId = item.getItemId();
			// info.position indexes apps directly, which matches the row only because the adapter
			// also reads apps.
			AppInfo app = apps.get(info.position);
			selectedPosition = info.position;

			switch (listId) {
			case R.string.shareapp:

				Intent sendintent = new Intent(Intent.ACTION_SEND);
				sendintent.setType("apk/*");

				sendintent.putExtra(Intent.EXTRA_STREAM,
						Uri.parse("file://" + app.getPath()));
				startActivity(Intent.createChooser(sendintent, "Share via"));
				break;

			case R.string.sharelink:
				Intent sendIntent2 = new Intent();
				sendIntent2.setAction(Intent.ACTION_SEND);

				String info1 = String.format("Name : %s", app.getLabel());
				String info2 = String.format("Link : market://details?id=%s",
						app.getPackageName());
				String message = info1
						+ "\n"
						+ // newline character
						info2;

				sendIntent2.putExtra(Intent.EXTRA_TEXT, message);

				sendIntent2.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent2, "Share via"));
				break;
			case R.string.search:
				Intent intent2 = new Intent(Intent.ACTION_VIEW);
				String mPackage = app.getPackageName();
				intent2.setData(Uri.parse(String.format(
						"market://details?id=%s", mPackage)));
				try {
					startActivity(intent2);
				} catch (ActivityNotFoundException e) {
					// no store app on this device to open the link
				}
				break;
			case R.string.install:

				// Hands the APK file to the system installer through a view intent with the
				// package-archive MIME type, as each iteration of the restore button loop does.
				Intent intent = new Intent(Intent.ACTION_VIEW);

				intent.setDataAndType(Uri.fromFile(new File(app.getPath())),
						"application/vnd.android.package-archive");
				startActivity(intent);
				break;
			case R.string.delete:
				File file = new File(app.getPath());

				// Nothing happens for an entry whose file is already gone. The FILE_DELETE
				// broadcast with the package name is sent before file.delete is called.
				if (file.exists()) {

					// File deleted notification
					Intent local = new Intent();
					local.setAction("com.example.backuprestore.Restore.FILE_DELETE");
					local.putExtra("pkgname", apps.get(info.position)
							.getPackageName());
					activity.sendBroadcast(local);

					file.delete();

					// Removing by position is correct only while apps is the list the adapter is
					// showing. Filtering changes that list, as noted in publishResults, so the
					// filter's unfiltered snapshot loses the entry too.
					apps.remove(info.position);
					if (adapter.originalApps != null) {
						adapter.originalApps.remove(app);
					}
					// Also unmarks the entry in AppListManager, as the delete button does.
					AppListManager.unmarkForBackup(app);

					adapter.notifyDataSetChanged();

				}
				break;

			default:
				break;
			}
		}
		// Returns the superclass result even when an action ran here.
		return super.onContextItemSelected(item);
	}

	@Override
	public void onResume() {
		// Refreshes the storage figures each time the fragment returns to the foreground, because
		// installs or deletes made elsewhere change them.
		refreshStorageStats();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Both receivers are registered in onActivityCreated, so this relies on that setup having
		// run.
		activity.unregisterReceiver(receiver);
		activity.unregisterReceiver(packageReceiver);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Saved here and restored by the BACKUP and REFRESH handlers after they swap in a new
		// adapter, which would otherwise start at the top.
		lastFirstVisiblePosition = appList.getFirstVisiblePosition();
		super.onPause();
	}

	/**
	 * The package data scheme is needed for package broadcasts to match, because those intents
	 * carry a package: URI.
	 */
	private void registerPackageReceiver() {

		packageReceiver = new PackageEventReceiver();

		// Register for package installation messages.
		IntentFilter filter = new IntentFilter(
				Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		filter.addDataScheme("package");

		activity.registerReceiver(packageReceiver, filter);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (sdkVersion < Build.VERSION_CODES.FROYO) {
			inflater.inflate(R.menu.home1, menu);// check if the sdk is less
													// than 2.2 if it is then
													// load the option menu
													// without search
		} else {
			// On Froyo and later, the search item's action view is a SearchView. Typing filters
			// live; submitting collapses it and filters with an empty string, which restores the
			// unfiltered snapshot.
			inflater.inflate(R.menu.home, menu);

			searchView = (com.actionbarsherlock.widget.SearchView) menu
					.findItem(R.id.action_search).getActionView();
			searchView
					.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

						@Override
						public boolean onQueryTextSubmit(String query) {
							menu.findItem(R.id.action_search)
									.collapseActionView();
							if (adapter != null) {
								// An empty constraint makes performFiltering return the saved
								// originalApps list, undoing any narrowing.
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

	/**
	 * Checks the menu item that matches the stored sortby2 code, using the same numbering as
	 * onActivityCreated and falling back to the not-installed-first item for unknown codes.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Determine the currently saved sort by choice.
		int sortby = activity.getPreferences(Context.MODE_PRIVATE).getInt("sortby2", 8);
		int menuId;
		switch (sortby) {
		case 1:
			menuId = R.id.sortbyname;
			break;

		case 2:
			menuId = R.id.sortbystatus;
			break;
		case 3:
			menuId = R.id.sortbyinstalltime;
			break;
		case 7:
			menuId = R.id.sortbyinstalled;
			break;
		case 8:
			menuId = R.id.sortbynotinstalled;
			break;

		case 6:
			menuId = R.id.sortbystatusd;
			break;
		case 4:
			menuId = R.id.sortbyinstalltimed;
			break;
		case 5:
			menuId = R.id.sortbynamed;
			break;
		default:
			menuId = R.id.sortbynotinstalled;

		}

		menu.findItem(menuId).setChecked(true);
	}

	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {
		// Handle item selection
		boolean ret = false;

		// Save the new sortby option
		SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
		// Each sort case swaps the comparator, re-sorts apps in place, checks the item and commits
		// the code that onActivityCreated and onPrepareOptionsMenu read back.
		switch (item.getItemId()) {
		case R.id.sortbynotinstalled:
			sortComparator = new NotInstalledFirstComparator();
			sortAndRefresh();
			item.setChecked(true);
			prefs.edit().putInt("sortby2", 8).commit();
			ret = true;
			break;

		case R.id.sortbyinstalled:

			sortComparator = new InstalledFirstComparator();
			sortAndRefresh();
			item.setChecked(true);
			prefs.edit().putInt("sortby2", 7).commit();
			ret = true;
			break;

		case R.id.sortbyname:

			sortComparator = new NameAscComparator();
			sortAndRefresh();
			item.setChecked(true);
			prefs.edit().putInt("sortby2", 1).commit();
			ret = true;
			break;

		case R.id.sortbynamed:

			sortComparator = new NameDescComparator();
			sortAndRefresh();
			item.setChecked(true);
			prefs.edit().putInt("sortby2", 5).commit();
			ret = true;
			break;
		case R.id.sortbystatus:

			sortComparator = new SizeAscComparator();
			sortAndRefresh();
			item.setChecked(true);
			prefs.edit().putInt("sortby2", 2).commit();
			ret = true;
			break;

		case R.id.sortbystatusd:

			sortComparator = new SizeDescComparator();
			sortAndRefresh();
			item.setChecked(true);
			prefs.edit().putInt("sortby2", 6).commit();
			ret = true;
			break;
		case R.id.sortbyinstalltime:

			sortComparator = new InstallTimeAscComparator();
			sortAndRefresh();
			item.setChecked(true);
			prefs.edit().putInt("sortby2", 3).commit();
			ret = true;
			break;
		case R.id.sortbyinstalltimed:

			sortComparator = new InstallTimeDescComparator();
			sortAndRefresh();
			item.setChecked(true);
			prefs.edit().putInt("sortby2", 4).commit();
			ret = true;
			break;
		// Only pre-Froyo devices need the plain search box toggled by hand; on later versions the
		// SearchView expands itself, and the item is still reported as handled.
		case R.id.action_search:
			if (sdkVersion < Build.VERSION_CODES.FROYO) {
				if (searchInput.getVisibility() != View.VISIBLE) {
					searchInput.setVisibility(View.VISIBLE);
				} else {
					searchInput.setVisibility(View.GONE);
				}
			}
			ret = true;
			break;

		case R.id.freeapp:

			Intent intent = new Intent(Intent.ACTION_VIEW);
			String mPackage = "pub:samplestudio";
			intent.setData(Uri.parse(String.format("market://search?q=%s",
					mPackage)));
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// no store app on this device to open the link
			}
			ret = true;
			break;

		// Reload reapplies the stored sort code before LoadAppsTask runs, because onPostExecute
		// sorts with sortComparator.
		case R.id.reload:

			int sortby = activity.getPreferences(Context.MODE_PRIVATE).getInt("sortby2", 8);
			switch (sortby) {
			case 1:
				sortComparator = new NameAscComparator();
				break;

			case 2:
				sortComparator = new SizeAscComparator();
				break;
			case 3:
				sortComparator = new InstallTimeAscComparator();

				break;
			case 7:
				sortComparator = new InstalledFirstComparator();
				break;
			case 8:
				sortComparator = new NotInstalledFirstComparator();
				break;
			case 6:
				sortComparator = new SizeDescComparator();
				break;
			case 4:
				sortComparator = new InstallTimeDescComparator();

				break;
			case 5:
				sortComparator = new NameDescComparator();

				break;
			default:
				sortComparator = new NotInstalledFirstComparator();
			}
			new LoadAppsTask().execute();
			ret = true;
			break;

		case R.id.setting:

			Intent settingactivity = null;
			// Chooses between two settings activities by API level; only levels above Honeycomb
			// get the setting class.
			if (sdkVersion > Build.VERSION_CODES.HONEYCOMB) {
				settingactivity = new Intent(activity, setting.class);
			} else {
				settingactivity = new Intent(activity, Settingold.class);
			}
			startActivity(settingactivity);
			ret = true;
			break;
		case R.id.more:

			Intent intent2 = new Intent(Intent.ACTION_VIEW);
			String mPackage2 = "pub:samplestudio";
			intent2.setData(Uri.parse(String.format(
					"market://search?q=%s", mPackage2)));
			try {
				startActivity(intent2);
			} catch (ActivityNotFoundException e) {
				// no store app on this device to open the link
			}
			ret = true;
			break;

		case R.id.gopro:

			Intent intent3 = new Intent(Intent.ACTION_VIEW);
			String mPackage3 = "com.samplestudio.backrestorepro";
			intent3.setData(Uri.parse(String.format(
					"market://details?id=%s", mPackage3)));
			try {
				startActivity(intent3);
			} catch (ActivityNotFoundException e) {
				// no store app on this device to open the link
			}
			ret = true;
			break;

		case R.id.rate:

			Intent intent4 = new Intent(Intent.ACTION_VIEW);
			String mPackage4 = "com.samplestudio.backrestore";
			intent4.setData(Uri.parse(String.format(
					"market://details?id=%s", mPackage4)));
			try {
				startActivity(intent4);
			} catch (ActivityNotFoundException e) {
				// no store app on this device to open the link
			}
			ret = true;
			break;

		case R.id.quit:
			// Ends the activity and then the whole process.
			activity.finish();
			System.exit(0);
			ret = true;
			break;

		default:
			break;
		}
		return ret;
	}

	/** Display the new list, re-sorted by the new sort ordering. */
	private void sortAndRefresh() {
		// Sorts whatever list apps currently refers to, in place; while a filter is active, that
		// is the filtered subset.
		Collections.sort(apps, sortComparator);
		// Before the list loads there is no adapter; the load sorts with this comparator.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/** Handler for a variety of click events. */
	public void onClick(View view) {

		// Counting unselected entries detects an empty selection. If every entry is unselected,
		// including when apps is empty and both counts are 0, a toast appears and nothing is
		// installed.
		if (view == restoreButton) {
			// Install selected applications.

			int count = 0;

			for (AppInfo app : apps) {
				if (!app.isSelected()) {
					count++;
				}
			}
			if (count == (apps.size())) {
				Toast.makeText(activity, "select app first!",
						Toast.LENGTH_SHORT).show();
				return;
			}

			// Starts one installer screen per selected entry, in list order.
			for (AppInfo app : apps) {
				if (app.isSelected() == true) {

					Intent intent = new Intent(Intent.ACTION_VIEW);

					intent.setDataAndType(Uri.fromFile(new File(app.getPath())),
							"application/vnd.android.package-archive");
					startActivity(intent);

				}

			}

		} else if (view == deleteButton) {
			// Delete selected applications.
			final int totalcount = apps.size();
			// Same empty-selection check as for restore; the confirmation dialog appears only when
			// at least one entry is selected.
			int count = 0;

			for (AppInfo app : apps) {
				if (app.isSelected() == false) {
					count++;
				}
			}

			if (count == totalcount) {
				Toast.makeText(activity, "select app first!",
						Toast.LENGTH_SHORT).show();
				return;
			}

			AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
			alertDialog.setTitle("Delete Apps");
			alertDialog
					.setMessage("Are You sure u want to Delete selected apps From Backup?");
			alertDialog.setCancelable(true);

			// Setting OK Button
			alertDialog
					.setButton(AlertDialog.BUTTON_POSITIVE, "Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									// The size is read when Yes is pressed, so selections changed
									// while the dialog was open are honoured.
									final int len = apps.size();
									// Unmarking removes the entry from the backup list, which apps
									// may be, so the loop walks back from the end: a removal only
									// shifts entries already visited.
									for (int index = len - 1; index >= 0; index--) {

										if (apps.get(index).isSelected() == true) {
											File file = new File(apps.get(
													index).getPath());
											// A selected entry whose file is missing or fails to
											// delete gets no broadcast and no unmarking.
											if (file.exists()) {
												if (file.delete()) {
													// File deleted
													// notification
													Intent local = new Intent();
													local.setAction("com.example.backuprestore.Restore.FILE_DELETE");
													local.putExtra(
															"pkgname",
															apps.get(index)
																	.getPackageName());
													activity.sendBroadcast(local);
													// unmark permanently
													AppListManager
															.unmarkForBackup(apps
																	.get(index));

												}
											}
										}

									}
									apps = AppListManager.getBackupApps();
									// The adapter reads the fragment's apps field on every call,
									// so reassigning apps and then notifying is enough to show the
									// reloaded list. The filter's snapshot still holds the deleted
									// entries, so the next filter takes a new one.
									adapter.originalApps = null;
									sortAndRefresh();

								}
							});
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			// Showing Alert Message
			alertDialog.show();
		} else if (view == warningView) {
			// Shown from the warning view, which is visible only when no storage name matched
			// "external".
			AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
			alertDialog.setTitle("No Removable Storage Mounted");
			alertDialog
					.setMessage("There is no removable storage mounted like memory card on your phone, so you will all your backup apps after Factory reset or Switching to a new phone"
							+ "\n\n"
							+ "SOLUTION"
							+ "\n\n"
							+ "If you are switching to new phone or factory reset,please insert a sdcard or removable storage or attach your phone to pc and copy Appbackup_restore folder and then copy backto the new phone directory");
			alertDialog.setCancelable(true);

			// Setting OK Button
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			// Showing Alert Message
			alertDialog.show();
		} else if (view == checkAllButton) {
			// Going from tag 0 to 1 checks only entries whose isBackedUp flag is false and leaves
			// the others as they were. Going from 1 to 2 checks all entries. Any other tag returns
			// to 0 and clears all. The icon changes to match each state.
			if (apps != null && adapter != null) {
				if (checkAllButton.getTag().equals(0)) {

					checkAllButton.setTag(1);
					checkAllButton
							.setImageResource(R.drawable.btn_check_on_disable_holo_light);
					for (AppInfo app : apps) {
						if (app.isBackedUp() == false) {
							app.setSelected(true);
						}

					}

				} else if (checkAllButton.getTag().equals(1)) {
					checkAllButton.setTag(2);
					checkAllButton
							.setImageResource(R.drawable.btn_check_on_holo_light);
					for (AppInfo app : apps) {
						app.setSelected(true);

					}
				} else {
					checkAllButton.setTag(0);
					checkAllButton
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
	 * Reports the data directory's partition: sizes are StatFs block counts times the block size.
	 * For example, 1,000 blocks of 4,096 bytes with 250 free give 4,096,000 bytes in total,
	 * 1,024,000 available, and a used share of (3,072,000 × 100) / 4,096,000 = 75 on the progress
	 * bar.
	 */
	final void refreshStorageStats() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		long blockCount = stat.getBlockCount();
		long blockSize = stat.getBlockSize();
		long availableCount = stat.getAvailableBlocks();
		long totalSizeB = (blockCount * blockSize);
		long availableSizeB = (availableCount * blockSize);

		totalView.setText(Formatter.formatFileSize(activity, totalSizeB));
		availableView.setText(Formatter.formatFileSize(activity,
				availableSizeB));
		long percentage = 0;
		percentage = ((totalSizeB - availableSizeB) * 100) / totalSizeB;
		Log.e("new", "progress " + percentage);
		// Setting 0 first means the final setProgress call always changes the value, whether or
		// not the percentage moved.
		progressBar.setProgress(0);
		progressBar.setMax(100);
		progressBar.setProgress((int) (percentage));
		progressBar.invalidate();
	}

	// AsyncTask for loading the info about all apps into table
	private final class LoadAppsTask extends AsyncTask<Void, Integer, List<AppInfo>> {
		/**
		 * Runs AppListManager's load off the main thread. Only the main-thread callbacks touch
		 * apps and the views.
		 */
		@Override
		protected void onPreExecute() {
			// This is run before the background thread is
			// kicked off. We use it to show the progress bar
			// for the application loading.
			appList.setVisibility(View.INVISIBLE);
			progressLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<AppInfo> doInBackground(Void... parameters) {
			// This is run in a background thread and does the
			// heavy lifting of loading the apps.
			showSystemApps = prefs.getBoolean("checkbox_preference", false);
			AppListManager.loadInstalledApps(showSystemApps, activity);
			// The worker thread only returns the backup list; the UI list is replaced in
			// onPostExecute on the main thread.
			return AppListManager.getBackupApps();
		}

		@Override
		protected void onPostExecute(List<AppInfo> result) {
			// This is run in the UI thread when the background
			// work is complete. We use it to hide the progress bar
			// and initialize the list adapter.
			apps = result;
			Collections.sort(apps, sortComparator);
			// A new adapter means a new, empty filter snapshot, so earlier search results do not
			// linger.
			adapter = new AppAdapter(activity);

			adapter.setApps(apps);
			appList.setAdapter(adapter);
			refreshStorageStats();

			// Icons set after setAdapter still appear, because the notifyDataSetChanged call below
			// redraws the rows.
			adapter.setIcons(AppListManager.iconCache);

			adapter.notifyDataSetChanged();
			appList.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.GONE);
			// Announce that the restore list was reloaded.
			Intent local = new Intent();
			// Sent under a Restore action, which differs from the Backup.REFRESH action this
			// fragment listens for, so its own receiver is not triggered by it.
			local.setAction("com.example.backuprestore.Restore.REFRESH");
			local.putExtra("pkgname", "");
			activity.sendBroadcast(local);

		}

		@Override
		protected void onProgressUpdate(Integer... value) {
			progressDialog.updateProgress(value[0]);
		}

	}

	/**
	 * Holds no list of its own: the count, the items and the rows all come from the enclosing
	 * fragment's apps field. The rest of the fragment updates the rows by reassigning or mutating
	 * that field and then calling notifyDataSetChanged.
	 */
	public final class AppAdapter extends BaseAdapter implements Filterable {

		/** Inflater for quickly constructing views. */
		private LayoutInflater inflater;

		/** Map of package names to icons. */
		private Map<String, Drawable> iconMap;

		/**
		 * Constructor.
		 * 
		 * @param context
		 *            Context for the adapter.
		 */
		public AppAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			// The bundled icon is shown for any entry without a cached icon.
			defaultIcon = context.getResources().getDrawable(R.drawable.icon);
		}

		/** @see ListAdapter#getCount() */
		public final int getCount() {
			return apps.size();
		}

		/** @see ListAdapter#getItem(int) */
		public final Object getItem(int position) {
			return apps.get(position);
		}

		/** @see ListAdapter#getItemId(int) */
		public final long getItemId(int position) {
			return position;
		}

		/**
		 * @see ListAdapter#getView(int, View, ViewGroup)
		 */
		public final View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;

			// Row views are inflated once and then recycled; the ViewHolder stored in the tag
			// avoids repeated findViewById lookups.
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

			// Bring the data behind the views.
			final AppInfo app = apps.get(position);

			// The listener is replaced before setChecked below. On a recycled row, the new check
			// state is therefore written to this row's app, not to the app the row showed before.
			holder.checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							app.setSelected(isChecked);

						}
					});

			if (app.isSelected()) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}

			// 0xFF4500 is 16,729,344; subtracting 16,777,216 gives -47,872, whose int bits are
			// 0xFFFF4500, the same colour with full alpha. Likewise, in the other branch 0 becomes
			// 0xFF000000, opaque black.
			if (app.isBackedUp() == true) {
				int color = Integer.parseInt("FF4500", 16);
				color = color - 16777216;
				holder.nameView.setTextColor(color);
				holder.sizeView.setTextColor(color);

			} else {
				int color = Integer.parseInt("000000", 16);
				color = color - 16777216;
				holder.nameView.setTextColor(color);
				holder.sizeView.setTextColor(color);
			}
			// The row title is the label followed by " V" and the version name, for example "Foo
			// V1.2".
			holder.setName(app.getLabel() + " V" + app.getVersionName());
			holder.sizeView.setText(app.getFormattedSize() + "   "
					+ app.getDate());

			// Cached icons are not necessarily having been loaded when the
			// table is initialized.
			if (iconMap != null && iconMap.get(app.getPackageName()) != null) {
				holder.setIcon(iconMap.get(app.getPackageName()));
			} else {

				// Used when no map has been set or the package has no icon in it.
				holder.setIcon(defaultIcon);
			}

			return convertView;
		}

		/** Set the data in the adapter. */
		public final void setApps(List<AppInfo> apps) {
			// Assigns the fragment's field itself, so the adapter and the fragment share one list.
			Restore.this.apps = apps;
		}

		/** Set the icon cache for the adapter. */
		public final void setIcons(Map<String, Drawable> icons) {
			iconMap = icons;
		}

		/** Full list of items before filtering. */
		private List<AppInfo> originalApps;

		/** Default app package icon. */
		private Drawable defaultIcon;

		/** @see Filterable#getFilter() */
		public final Filter getFilter() {
			// A new Filter object is created per call, but originalApps lives on the adapter, so
			// every filter of one adapter shares the same snapshot.
			Filter myFilter = new Filter() {
				@Override
				protected final void publishResults(CharSequence constraint,
						FilterResults results) {
					// Replaces the fragment's apps with the filtered list, or with originalApps
					// itself when the constraint is empty. From then on, positions used by clicks
					// and context menus refer to this list.
					apps = (List<AppInfo>) results.values;
					notifyDataSetChanged();
				}

				@Override
				protected final FilterResults performFiltering(
						CharSequence constraint) {
					FilterResults oReturn = new FilterResults();
					List<AppInfo> results = new ArrayList<AppInfo>();
					// The first filtering on an adapter copies apps as it stands. Later filters
					// search that copy, so narrowing twice in a row still searches the full list.
					if (originalApps == null) {
						originalApps = new ArrayList<AppInfo>(apps);
					}
					if (constraint == null || constraint.length() == 0) {
						oReturn.count = originalApps.size();
						oReturn.values = originalApps;
					} else {
						// Case-insensitive substring match on the label: "fo" matches both "Foo"
						// and "Info".
						constraint = constraint.toString().toLowerCase();

						for (int i = 0; i < originalApps.size(); i++) {
							AppInfo app = originalApps.get(i);
							if (app.getLabel().toLowerCase()
									.contains(constraint.toString().toLowerCase()))
								results.add(app);
						}
						oReturn.count = results.size();
						oReturn.values = results;
					}
					return oReturn;
				}
			};
			return myFilter;
		}

		/**
		 * Caches a row's child views; getView stores it as the row's tag.
		 */
		public final class ViewHolder {

			/** App name view */
			private TextView nameView;

			/** App icon view */
			private ImageView iconView;

			/** size view */
			private TextView sizeView;

			/** checkbox view */
			private CheckBox checkBox;

			/**
			 * Defines the text of the internal nameView.
			 * 
			 * @param name
			 *            The application name to put in the text field.
			 */
			public final void setName(String name) {
				nameView.setText(name);
			}

			/**
			 * Defines the icon of file
			 * 
			 * @param icon
			 *            The drawable icon to put in the view. Ignored if icon
			 *            is null.
			 */
			public final void setIcon(Drawable icon) {
				if (icon != null) {
					iconView.setImageDrawable(icon);
				}
			}
		}
	}

	/**
	 * Intercept for changes to the package in the system.
	 * 
	 */
	private final class PackageEventReceiver extends BroadcastReceiver {

		/** @see BroadcastReceiver#onReceive(Context,Intent) */
		@Override
		public final void onReceive(Context context, Intent intent) {
			AppInfo info = null;
			String action = intent.getAction();

			// Package broadcasts carry a package: URI whose scheme-specific part is the package
			// name, so "package:com.foo" gives "com.foo". The custom broadcasts carry the name in
			// the pkgname extra instead.
			Uri data = intent.getData();

			String packageName;

			if (data != null) {
				packageName = data.getEncodedSchemeSpecificPart();
			} else {
				packageName = intent.getExtras().getString("pkgname");
			}

			// Only the first entry with the same package name, ignoring case, is cleared, and it
			// stays in the list.
			if (Intent.ACTION_PACKAGE_REMOVED.equalsIgnoreCase(action)) {
				// Application was uninstalled.
				for (int ii = 0; ii < apps.size(); ii++) {
					if (packageName.equalsIgnoreCase(
							apps.get(ii).getPackageName())) {
						apps.get(ii).setSelected(false);
						apps.get(ii).setBackedUp(false);
						break;
					}
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if (Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(action)) {
				// Find the installed application.
				if (packageName != null && !packageName.equalsIgnoreCase("")) {
					for (int ii = 0; ii < apps.size(); ii++) {
						if (packageName
								.equalsIgnoreCase(apps.get(ii).getPackageName())) {
							// Marks the first matching entry that is not yet flagged. If every
							// match is already flagged, or none exists, info stays null and
							// addInstalledApp receives null.
							if (!apps.get(ii).isBackedUp()) {
								apps.get(ii).setBackedUp(true);
								info = apps.get(ii);
								break;
							}
						}
					}
				}

				AppListManager.addInstalledApp(info);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.example.backuprestore.Backup.BACKUP"
					.equalsIgnoreCase(action)) {
				System.out
						.println("delete intent received");
				// BACKUP and REFRESH both reload from AppListManager into a new adapter and
				// restore the scroll position saved in onPause. REFRESH also hides the loading
				// layout left visible from setup.
				apps = AppListManager.getBackupApps();
				adapter = new AppAdapter(activity);

				adapter.setApps(apps);
				appList.setAdapter(adapter);
				refreshStorageStats();

				adapter.setIcons(AppListManager.iconCache);
				// Sorting after setAdapter still shows correctly, because the adapter reads apps
				// and notifyDataSetChanged follows.
				Collections.sort(apps, sortComparator);
				appList.setSelection(lastFirstVisiblePosition);
				adapter.notifyDataSetChanged();

			} else if ("com.example.backuprestore.Backup.REFRESH"
					.equalsIgnoreCase(action)) {
				System.out
						.println("refresh intent received");
				apps = AppListManager.getBackupApps();
				adapter = new AppAdapter(activity);

				adapter.setApps(apps);
				appList.setAdapter(adapter);
				refreshStorageStats();

				adapter.setIcons(AppListManager.iconCache);
				Collections.sort(apps, sortComparator);
				appList.setSelection(lastFirstVisiblePosition);
				adapter.notifyDataSetChanged();

				progressLayout.setVisibility(View.GONE);
			}
			if (!"com.example.backuprestore.Backup.BACKUP"
					.equalsIgnoreCase(action)
					&& !"com.example.backuprestore.Backup.REFRESH"
							.equalsIgnoreCase(action)) {
				// A package event: this receiver hands over to a fresh one rather than adding one.
				activity.unregisterReceiver(this);
				// After this call the field points to the new receiver, which is the one onDestroy
				// unregisters.
				registerPackageReceiver();
			}
		}

	}

	/** Comparator used to sort the application table by name */
	private final class NameAscComparator implements Comparator<AppInfo> {
		/**
		 * Ignores case, so "apple" sorts before "Banana".
		 */
		public final int compare(AppInfo a, AppInfo b) {
			return a.getLabel().compareToIgnoreCase(b.getLabel());
		}
	}

	private final class NameDescComparator implements Comparator<AppInfo> {
		public final int compare(AppInfo a, AppInfo b) {
			// Negates the ascending comparison, giving Z to A.
			return -a.getLabel().compareToIgnoreCase(b.getLabel());
		}
	}

	/** Comparator used to sort the application table by size */
	private final class SizeAscComparator implements Comparator<AppInfo> {
		public final int compare(AppInfo a, AppInfo b) {
			// A null entry makes the comparator throw, which aborts the whole sort.
			if (null == a || null == b) {
				throw new ClassCastException();
			}

			int result = 0;
			double sizeA = a.getSizeBytes();
			double sizeB = b.getSizeBytes();

			// result is -1 when a is larger and 1 when a is smaller, and negating it puts the
			// smallest first. For sizes 5 and 3, result is -1 and the method returns 1, so 5
			// follows 3.
			if (sizeA > sizeB) {
				result = -1;
			} else if (sizeA != sizeB) {
				if (sizeA < sizeB) {
					result = 1;
				}
			}

			return -result;
		}
	}

	/**
	 * Comparator used to sort the application table by size
	 */
	private final class SizeDescComparator implements Comparator<AppInfo> {
		public final int compare(AppInfo a, AppInfo b) {
			if (null == a || null == b) {
				throw new ClassCastException();
			}

			int result = 0;
			double sizeA = a.getSizeBytes();
			double sizeB = b.getSizeBytes();

			if (sizeA > sizeB) {
				result = -1;
			} else if (sizeA != sizeB) {
				if (sizeA < sizeB) {
					result = 1;
				}
			}

			// Returned unnegated, so the larger entry comes first. Equal sizes return 0 and keep
			// their relative order, since Collections.sort is stable.
			return result;
		}
	}

	private final class InstalledFirstComparator implements Comparator<AppInfo> {
		public final int compare(AppInfo a, AppInfo b) {
			// Entries with the same isBackedUp flag fall back to label order; otherwise flagged
			// entries come first.
			if (a.isBackedUp() == b.isBackedUp()) {
				return a.getLabel().compareToIgnoreCase(b.getLabel());
			}
			return (a.isBackedUp() ? -1 : 1);
		}
	}

	private final class NotInstalledFirstComparator implements Comparator<AppInfo> {
		public final int compare(AppInfo a, AppInfo b) {
			if (a.isBackedUp() == b.isBackedUp()) {
				return a.getLabel().compareToIgnoreCase(b.getLabel());
			}
			// Mirror of InstalledFirstComparator: unflagged entries come first, in label order
			// within each group.
			return (a.isBackedUp() ? 1 : -1);
		}
	}

	/**
	 * Comparator used to sort the application table by install time.
	 */
	private final class InstallTimeAscComparator implements Comparator<AppInfo> {
		public final int compare(AppInfo a, AppInfo b) {
			int result = 0;

			// Same pattern as the size comparators, applied to getLastModified; negating the
			// result puts the oldest first.
			if (a.getLastModified() > b.getLastModified()) {
				result = -1;
			} else if (a.getLastModified() != b.getLastModified()) {
				if (a.getLastModified() < b.getLastModified()) {
					result = 1;
				}
			}

			return -result;
		}
	}

	/**
	 * Comparator used to sort the application table by install time.
	 */
	private final class InstallTimeDescComparator implements Comparator<AppInfo> {
		public final int compare(AppInfo a, AppInfo b) {
			int result = 0;

			if (a.getLastModified() > b.getLastModified()) {
				result = -1;
			} else if (a.getLastModified() != b.getLastModified()) {
				if (a.getLastModified() < b.getLastModified()) {
					result = 1;
				}
			}

			// Returned unnegated, so the newest comes first.
			return result;
		}
	}
}
