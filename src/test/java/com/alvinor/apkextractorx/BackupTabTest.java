/*
 * Drives MainActivity's backup tab under Robolectric on a device built by Device. That device has
 * aapt-built APKs for four installed apps, mounted storage with fixed block counts, and a backup
 * folder already holding two earlier copies. Each test launches the activity afresh after setUp.
 * The tests check the listing, selection, backup copying, uninstall, search, sort orders, the
 * long-press and options menus, the move to a removable card, and the rate, pro and more-apps
 * prompts, whose launch counters live in shared preferences. Tests that touch the host's
 * /mnt/sdcard record what was there first, restore it in finally, and call Device.reset so the
 * Backup statics start clean for later tests.
 */
package com.alvinor.apkextractorx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BackupTabTest {
	/**
	 * Name colours as ARGB ints. On this tab ORANGE marks an app backed up at its installed
	 * version code, and BLACK marks the rest. RestoreTabTest imports all three constants.
	 */
	static final int ORANGE = 0xFFFF4500;
	static final int BLACK = 0xFF000000;
	/**
	 * Milliseconds in a day. setUp multiplies it by day counts, so update times differ by whole
	 * days and keep their order in any time zone.
	 */
	static final long DAY = 86400000L;
	/**
	 * Title of the dialog that offers to move the internal backups onto a removable card.
	 */
	private static final String MOVE = "Move To Removable Storage";
	/**
	 * Kept so tests can reach Atlas's installed APK through applicationInfo.sourceDir.
	 */
	private PackageInfo atlas;

	/**
	 * Four apps whose names, sizes and dates sort apart: Atlas, bolt (smallest, oldest), Compass Pro
	 * (largest, newest, backed up at its version code) and Dictionary (backed up at an older one).
	 */
	@Before
	public void setUp() throws Exception {
		// Device.reset runs before any package is added, so the storage figures, the default
		// AsyncTask executor and the Backup and MainActivity statics are those of a fresh process.
		Device.reset();
		atlas = Device.install("com.test.atlas", 1, "1.0", "Atlas", 19000 * DAY);
		// Device.apk pads each APK with 400 noise characters per label letter, so sizes rank bolt
		// (4 letters) < Atlas (5) < Dictionary (10) < Compass Pro (11).
		Device.install("com.test.bolt", 7, "7.1", "bolt", 17000 * DAY);
		Device.install("com.test.compass", 3, "3.0", "Compass Pro", 19500 * DAY);
		Device.install("com.test.dictionary", 2, "2.0", "Dictionary", 18000 * DAY);
		// Compass Pro's copy has version code 3, equal to the installed one. Dictionary's copy has
		// version code 1 against the installed 2, so it does not count as a backup of the current
		// version.
		Device.apk(Device.backupFolder(), "Compass Pro 3.0.apk", "com.test.compass", 3, "3.0", "Compass Pro");
		Device.apk(Device.backupFolder(), "Dictionary 1.0.apk", "com.test.dictionary", 1, "1.0", "Dictionary");
	}

	private static Backup backupTab() {
		return Ui.tab(Ui.launch(), Backup.class);
	}

	@Test
	public void listsUserAppsWithSizeAndDateOrangeOnlyWhenBackedUpAtTheSameVersionCode() throws Exception {
		// Clock is built with Device.pkg and flagged FLAG_SYSTEM before it is installed. It stays
		// off the list until checkbox_preference is set and the list reloaded.
		PackageInfo clock = Device.pkg("com.test.clock", 1, "1.0", "Clock", DAY);
		clock.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
		Device.install(clock);
		Backup tab = backupTab();
		// The expected order puts Atlas, bolt and Dictionary, none backed up at its installed
		// version code, ahead of Compass Pro, which is.
		assertEquals(Arrays.asList("Atlas", "bolt", "Dictionary", "Compass Pro"), Ui.labels(tab, "com.test."));

		View row = Ui.row(tab, "Atlas");
		assertEquals("Atlas V1.0", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
		// The size text is the installed APK's byte length formatted for the locale, then three
		// spaces, then the update time as MM-dd-yyyy in the default time zone.
		String size = Formatter.formatFileSize(tab.getActivity(), new File(atlas.applicationInfo.sourceDir).length());
		String date = new java.text.SimpleDateFormat("MM-dd-yyyy").format(new java.util.Date(19000 * DAY));
		assertEquals(size + "   " + date, ((TextView) row.findViewById(R.id.app_size)).getText().toString());
		// Compass Pro is orange, while Dictionary stays black because its copy is at version code
		// 1, and Atlas stays black because it has no copy at all.
		assertEquals(ORANGE, Ui.nameColor(tab, "Compass Pro"));
		assertEquals(BLACK, Ui.nameColor(tab, "Dictionary"));
		assertEquals(BLACK, Ui.nameColor(tab, "Atlas"));

		// Turning checkbox_preference on and reloading is what brings the system app Clock into
		// the list.
		PreferenceManager.getDefaultSharedPreferences(Device.app()).edit()
				.putBoolean("checkbox_preference", true).commit();
		Ui.menuClick(tab.getActivity(), R.id.reload);
		assertTrue(Ui.labels(tab, "com.test.").contains("Clock"));
	}

	@Test
	public void showsStorageFiguresAndExplainsTheMissingRemovableCard() {
		// Device.reset gave external storage 1000 blocks with 250 available. At 4096 bytes a block
		// that yields the two figures below, and the progress bar shows (1000 - 250) / 1000 = 75
		// per cent used.
		Backup tab = backupTab();
		assertEquals(Formatter.formatFileSize(Device.app(), 1000L * 4096),
				((TextView) Ui.view(tab, R.id.tot1)).getText().toString());
		assertEquals(Formatter.formatFileSize(Device.app(), 250L * 4096),
				((TextView) Ui.view(tab, R.id.avail1)).getText().toString());
		assertEquals(75, ((ProgressBar) Ui.view(tab, R.id.progressBar)).getProgress());

		// No removable card exists in this test, so the warning shows, and tapping it opens a
		// dialog explaining why.
		assertEquals(View.VISIBLE, Ui.view(tab, R.id.warning).getVisibility());
		Ui.click(tab, R.id.warning);
		assertNotNull(Ui.dialog("No Removable Storage Mounted"));
	}

	@Test
	public void rowTapAndCheckboxSelectAndSelectAllCyclesNotBackedUpThenAllThenNone() {
		Backup tab = backupTab();
		Ui.tapRow(tab, "Atlas");
		assertTrue(tab.apps.get(Ui.position(tab, "Atlas")).isSelected());
		// A second tap on the same row clears its selection; the row's checkbox sets it as well.
		Ui.tapRow(tab, "Atlas");
		assertFalse(tab.apps.get(Ui.position(tab, "Atlas")).isSelected());
		ViewGroup rows = Ui.list(tab);
		((CheckBox) rows.getChildAt(Ui.position(tab, "bolt")).findViewById(R.id.check1)).performClick();
		assertTrue(tab.apps.get(Ui.position(tab, "bolt")).isSelected());

		// Select-all steps through three states held in its tag. The first press picks the apps
		// not backed up at their version code (Atlas, bolt, Dictionary) and sets tag 1. The second
		// press picks all four, and the third picks none and sets tag 0. bolt, already checked,
		// stays selected after the first press.
		ImageButton selectAll = Ui.selectAll(tab);
		selectAll.performClick();
		assertArrayEquals(new boolean[] { true, true, true, false }, selection(tab));
		assertEquals(1, selectAll.getTag());
		selectAll.performClick();
		assertArrayEquals(new boolean[] { true, true, true, true }, selection(tab));
		selectAll.performClick();
		assertArrayEquals(new boolean[] { false, false, false, false }, selection(tab));
		assertEquals(0, selectAll.getTag());
	}

	/** Selection of Atlas, bolt, Dictionary, Compass Pro. */
	private static boolean[] selection(Backup tab) {
		// Looks each app up by label rather than by row index, so the result holds whatever order
		// the list is in.
		boolean[] selected = new boolean[4];
		String[] labels = { "Atlas", "bolt", "Dictionary", "Compass Pro" };
		for (int i = 0; i < 4; i++) {
			selected[i] = tab.apps.get(Ui.position(tab, labels[i])).isSelected();
		}
		return selected;
	}

	@Test
	public void backupCopiesEachSelectedApkTurnsItOrangeAndTheRestoreTabListsIt() throws Exception {
		MainActivity activity = Ui.launch();
		Backup tab = Ui.tab(activity, Backup.class);
		// Atlas and bolt are both picked, so a single backup press must copy each of them.
		Ui.tapRow(tab, "Atlas");
		Ui.tapRow(tab, "bolt");
		Ui.click(tab, R.id.bkp);

		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		File copy = new File(Device.backupFolder(), "Atlas 1.0.apk");
		// The copy is byte for byte the installed APK, named as label, space, versionName, then
		// .apk.
		assertArrayEquals(Files.readAllBytes(new File(atlas.applicationInfo.sourceDir).toPath()),
				Files.readAllBytes(copy.toPath()));
		assertTrue(new File(Device.backupFolder(), "bolt 7.1.apk").isFile());
		assertEquals(ORANGE, Ui.nameColor(tab, "Atlas"));
		assertEquals(ORANGE, Ui.nameColor(tab, "bolt"));
		// The restore tab of the same activity lists the new copies without any reload.
		assertTrue(Ui.labels(Ui.tab(activity, Restore.class), "com.test.").containsAll(Arrays.asList("Atlas", "bolt")));
	}

	@Test
	public void aBackupDeletedWhileThisTabIsSearchedIsUnmarkedAndCanBeMadeAgain() throws Exception {
		// Atlas is backed up and the backup tab is then filtered to bolt. That keeps Atlas's row
		// filtered out while its backup is deleted from the restore tab.
		MainActivity activity = Ui.launch();
		Backup tab = Ui.tab(activity, Backup.class);
		Restore restore = Ui.tab(activity, Restore.class);
		Ui.tapRow(tab, "Atlas");
		Ui.click(tab, R.id.bkp);
		Ui.search(tab, "bolt", 1);
		Ui.showTab(activity, 1);
		Ui.search(restore, "", 3); // the search box goes along with the tab
		// This removes Atlas's only backup; the copies of Compass Pro and Dictionary from setUp
		// remain.
		Ui.contextClick(restore, "Atlas", R.string.delete);
		Ui.showTab(activity, 0);
		// With the filter cleared all four apps return, and Atlas has lost its orange mark even
		// though it was filtered out when the file went.
		Ui.search(tab, "", 4);
		assertEquals(BLACK, Ui.nameColor(tab, "Atlas"));

		// a fresh backup is listed under the installed APK, which a device keeps when it is deleted
		Device.pkg("com.test.atlas", 1, "1.0", "Atlas", 19000 * DAY);
		// Atlas can be selected and backed up again after its first backup was deleted, and the
		// restore tab lists it once more.
		Ui.tapRow(tab, "Atlas");
		Ui.click(tab, R.id.bkp);
		assertTrue(Ui.labels(restore, "com.test.").contains("Atlas"));
	}

	@Test
	public void backupWithNothingSelectedAsksForASelection() {
		Backup tab = backupTab();
		// With nothing selected, backup shows only a toast and opens no progress dialog.
		Ui.click(tab, R.id.bkp);
		assertEquals("select app first!", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	@Test
	public void failedCopyListsTheAppInUnableToSave() {
		Backup tab = backupTab();
		// Deleting Atlas's installed APK makes its copy fail while bolt's still succeeds, so one
		// failure does not stop the rest. The Unable to save dialog lists each failure as label,
		// v, versionName, followed by a blank line.
		new File(atlas.applicationInfo.sourceDir).delete();
		Ui.tapRow(tab, "Atlas");
		Ui.tapRow(tab, "bolt");
		Ui.click(tab, R.id.bkp);
		assertTrue(Ui.message("Unable to save").startsWith("Failed to Backup Following apps:-\nAtlas v1.0\n\n"));
		assertFalse(new File(Device.backupFolder(), "Atlas 1.0.apk").exists());
		assertTrue(new File(Device.backupFolder(), "bolt 7.1.apk").exists());
		// No file was written for Atlas, so it stays black.
		assertEquals(BLACK, Ui.nameColor(tab, "Atlas"));
	}

	@Test
	public void uninstallAsksThenStartsOneDeleteForEachSelectedApp() {
		Backup tab = backupTab();
		Ui.tapRow(tab, "Atlas");
		Ui.tapRow(tab, "Dictionary");
		Ui.click(tab, R.id.delete);
		// No delete intent starts until the Uninstall Apps dialog's positive button is pressed.
		// After that, each selected app gets one ACTION_DELETE with a package URI.
		assertNull(Ui.nextStarted());
		Ui.press("Uninstall Apps", AlertDialog.BUTTON_POSITIVE);
		assertEquals("[android.intent.action.DELETE package:com.test.atlas, "
				+ "android.intent.action.DELETE package:com.test.dictionary]", Ui.allStarted().toString());
	}

	@Test
	public void searchFiltersByLabelIgnoringCaseAndAnEmptyQueryBringsBackAll() throws Exception {
		Backup tab = backupTab();
		// "AS" matches Atlas and Compass Pro regardless of case; bolt and Dictionary contain no
		// "as".
		Ui.search(tab, "AS", 2);
		assertEquals(Arrays.asList("Atlas", "Compass Pro"), Ui.labels(tab, "com.test."));
		// An empty query brings all four apps back.
		Ui.search(tab, "", 4);
	}

	@Test
	public void eachSortOrderIsAppliedRememberedAndCheckedOnTheNextStart() throws Exception {
		Backup tab = backupTab();
		// The expected orders follow from setUp: by size, bolt, Atlas, Dictionary, Compass Pro;
		// last is newest update first, Compass Pro (19500 days), Atlas (19000), Dictionary
		// (18000), bolt (17000).
		String last = "[Compass Pro, Atlas, Dictionary, bolt]";
		Ui.sortEachWay(tab, "sortby1", "[Atlas, bolt, Compass Pro, Dictionary]", "[Dictionary, Compass Pro, bolt, Atlas]",
				"[bolt, Atlas, Dictionary, Compass Pro]", "[Compass Pro, Dictionary, Atlas, bolt]",
				"[bolt, Dictionary, Atlas, Compass Pro]", "[Compass Pro, Atlas, bolt, Dictionary]",
				"[Atlas, bolt, Dictionary, Compass Pro]", last);

		// A new launch reads the stored sortby1 value, so it starts in the last order with
		// sortbyinstalltimed checked and sortbynotinstalled not.
		Backup again = backupTab();
		assertEquals(last, Ui.labels(again, "com.test.").toString());
		Menu menu = Ui.menu(again.getActivity());
		assertTrue(menu.findItem(R.id.sortbyinstalltimed).isChecked());
		assertFalse(menu.findItem(R.id.sortbynotinstalled).isChecked());
	}

	@Test
	public void longPressMenuLaunchesViewsUninstallsSharesAndShowsDetails() throws Exception {
		// Atlas is given a launcher activity on the package manager while bolt is not, and the end
		// of the test relies on that difference.
		ComponentName main = new ComponentName("com.test.atlas", "com.test.atlas.Main");
		shadowOf(Device.app().getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(Device.app().getPackageManager()).addIntentFilterForActivity(main, launcher);
		Backup tab = backupTab();

		Ui.contextClick(tab, "Atlas", R.string.launch);
		assertEquals(main, Ui.nextStarted().getComponent());
		Ui.contextClick(tab, "Atlas", R.string.view);
		// View opens the market details link for the package.
		assertEquals("market://details?id=com.test.atlas", Ui.nextStarted().getDataString());
		Ui.contextClick(tab, "Atlas", R.string.uninstall);
		Intent delete = Ui.nextStarted();
		assertEquals(Intent.ACTION_DELETE + " package:com.test.atlas", delete.getAction() + " " + delete.getDataString());
		Ui.contextClick(tab, "Atlas", R.string.share);
		// Share wraps its send intent in a chooser, so the text is read from EXTRA_INTENT.
		Intent share = Ui.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Name : Atlas\nLink : market://details?id=com.test.atlas", share.getStringExtra(Intent.EXTRA_TEXT));
		Ui.contextClick(tab, "Atlas", R.string.details);
		Intent details = Ui.nextStarted();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals("package:com.test.atlas", details.getDataString());

		// From here on, a start with no matching activity fails. Launching bolt, which has no
		// launcher activity, gives a toast, and view must not throw when no market app exists.
		shadowOf(Device.app()).checkActivities(true);
		Ui.contextClick(tab, "bolt", R.string.launch);
		assertEquals("Error launching app", ShadowToast.getTextOfLatestToast());
		Ui.contextClick(tab, "bolt", R.string.view);
	}

	@Test
	public void optionsMenuReloadsOpensSettingsAndTheMarketLinks() throws Exception {
		Backup tab = backupTab();
		// Echo is installed after the tab loaded, so only a reload can list it.
		Device.install("com.test.echo", 1, "1.0", "Echo", DAY);
		int shown = Ui.list(tab).getAdapter().getCount();
		Menu menu = Ui.menu(tab.getActivity());
		// the reload's loading is done while the screen still shows the old list
		Device.held(() -> menu.performIdentifierAction(R.id.reload, 0)).forEach(Runnable::run);
		// Device.held handed back the reload's AsyncTasks and they ran here at once. The shown
		// count is nonetheless unchanged until Device.settle works through the main looper.
		assertEquals(shown, Ui.list(tab).getAdapter().getCount());
		Device.settle();
		assertTrue(Ui.labels(tab, "com.test.").contains("Echo"));

		// Settings opens the setting activity, and each of the four market items starts a VIEW
		// intent with its own link.
		Ui.menuClick(tab.getActivity(), R.id.setting);
		assertEquals(setting.class.getName(), Ui.nextStarted().getComponent().getClassName());
		int[] items = { R.id.more, R.id.gopro, R.id.rate, R.id.freeapp };
		String[] links = { "market://search?q=pub:Example+Publisher", "market://details?id=com.example.backrestorepro",
				"market://details?id=com.example.backrestore", "market://details?id=com.example.backrestore" };
		for (int i = 0; i < items.length; i++) {
			Ui.menuClick(tab.getActivity(), items[i]);
			assertEquals(links[i], Ui.nextStarted().getDataString());
		}
		shadowOf(Device.app()).checkActivities(true); // no store app: the links open nothing
		// With activity checks on, each menu item must absorb the failed start instead of
		// crashing.
		for (int item : items) {
			Ui.menuClick(tab.getActivity(), item);
		}
	}
	@Test
	public void withARemovableCardAndSuggestOnTheInternalBackupsAreMovedToTheCard() throws Exception {
		// The host's real /mnt/sdcard acts as the card. The test records whether /mnt, the card
		// and its backup folder already existed, so finally removes only what the test made.
		File card = new File("/mnt/sdcard");
		boolean hadMnt = card.getParentFile().exists();
		boolean hadCard = card.exists();
		File target = new File(card, "Appbackup_restore");
		boolean hadTarget = target.exists();
		card.mkdirs();
		try {
			// External storage is marked removable; with /mnt/sdcard present the missing-card
			// warning is hidden.
			ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), true);
			// With suggest off, no move dialog appears even though a card is found.
			PreferenceManager.getDefaultSharedPreferences(Device.app()).edit().putBoolean("suggest", false).commit();
			Backup tab = backupTab();
			assertEquals(View.GONE, Ui.view(tab, R.id.warning).getVisibility());
			assertNull(Ui.dialog(MOVE));

			// With suggest on, a new launch offers the move. Accepting shows a progress dialog and
			// moves both backups from internal storage into the card's Appbackup_restore. Compass
			// Pro stays orange because its copy now sits on the card.
			PreferenceManager.getDefaultSharedPreferences(Device.app()).edit().putBoolean("suggest", true).commit();
			tab = backupTab();
			Ui.press(MOVE, AlertDialog.BUTTON_POSITIVE);
			assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
			assertFalse(new File(Device.backupFolder(), "Compass Pro 3.0.apk").exists());
			assertTrue(new File(target, "Compass Pro 3.0.apk").isFile());
			assertTrue(new File(target, "Dictionary 1.0.apk").isFile());
			assertEquals(ORANGE, Ui.nameColor(tab, "Compass Pro"));
		} finally {
			// Removes the moved copies and any folders the test created, then resets Device so the
			// card path does not carry into later tests.
			new File(target, "Compass Pro 3.0.apk").delete();
			new File(target, "Dictionary 1.0.apk").delete();
			if (!hadTarget) {
				target.delete();
			}
			if (!hadCard) {
				card.delete();
			}
			if (!hadMnt) {
				card.getParentFile().delete();
			}
			Device.reset();
		}
	}

	@Test
	public void aCardThatIsTheInternalStorageUnderAnotherPathIsOfferedNoMove() throws Exception {
		// Here /mnt/sdcard becomes a symbolic link to the external storage folder. Any existing
		// entry there, even a dangling link since NOFOLLOW_LINKS counts it, is moved aside and put
		// back in finally.
		Path card = Paths.get("/mnt/sdcard");
		Path aside = Paths.get("/mnt/sdcard.aside");
		boolean hadMnt = Files.exists(card.getParent());
		boolean hadCard = Files.exists(card, LinkOption.NOFOLLOW_LINKS);
		if (hadCard) {
			Files.move(card, aside);
		}
		Files.createDirectories(card.getParent());
		Files.createSymbolicLink(card, Environment.getExternalStorageDirectory().toPath());
		try {
			ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), true);
			Backup tab = backupTab();
			// The card resolves to the same folder as internal storage, so neither the warning nor
			// the move is offered.
			assertEquals(View.GONE, Ui.view(tab, R.id.warning).getVisibility());
			assertNull(Ui.dialog(MOVE));
		} finally {
			Files.delete(card);
			if (hadCard) {
				Files.move(aside, card);
			} else if (!hadMnt) {
				Files.delete(card.getParent());
			}
			Device.reset();
		}
	}

	/**
	 * Titles of the three prompt dialogs that launches can show.
	 */
	private static final String RATE = "Rate Apk Extractor";
	private static final String PRO = "Purchase AppExtractor Pro";
	private static final String MORE = "More Apps like Apk Extractor";

	@Test
	public void rateShowsOnTheSecondLoadBuyProOnTheThirdAndMoreAppsOnTheFifth() {
		// Each entry lists the prompts expected on that load: rate from load 2, pro from load 3,
		// and more apps from load 5. ShadowDialog.reset drops the previous launch's dialogs, so
		// only this load's dialogs are found.
		String[] expected = { "", "R", "RP", "RP", "RPM" };
		for (int load = 1; load <= 5; load++) {
			ShadowDialog.reset();
			Ui.launch();
			String shown = (Ui.dialog(RATE) != null ? "R" : "") + (Ui.dialog(PRO) != null ? "P" : "")
					+ (Ui.dialog(MORE) != null ? "M" : "");
			assertEquals("load " + load, expected[load - 1], shown);
		}
	}

	/** Counters one load short of each prompt, so the next load shows all three. */
	private static void promptsDue() {
		// Each prompt keeps launch_count and dontshowagain in its own file: apprater for rate,
		// apprater1 for pro, apprater2 for more apps. clear also drops a dontshowagain left by an
		// earlier round.
		String[] files = { "apprater", "apprater1", "apprater2" };
		long[] counts = { 1, 2, 4 };
		for (int i = 0; i < 3; i++) {
			Device.app().getSharedPreferences(files[i], 0).edit().clear().putLong("launch_count", counts[i]).commit();
		}
		ShadowDialog.reset();
		Ui.launch();
	}

	/**
	 * Launch counter stored for one prompt, or 0 when unset.
	 */
	private static long count(String file) {
		return Device.app().getSharedPreferences(file, 0).getLong("launch_count", 0);
	}

	private static boolean optedOut(String file) {
		return Device.app().getSharedPreferences(file, 0).getBoolean("dontshowagain", false);
	}

	@Test
	public void promptButtonsStoreWhatTheirCodeStores() {
		promptsDue();
		// The presses keep this order because pro's Later works from the rate counter, which the
		// rate prompt's Later has just changed.
		Ui.press(RATE, AlertDialog.BUTTON_NEUTRAL);
		Ui.press(PRO, AlertDialog.BUTTON_NEUTRAL);
		Ui.press(MORE, AlertDialog.BUTTON_NEUTRAL);
		// Later pushes each counter back; buy pro's Later reads the rate prompt's counter
		assertEquals(-2, count("apprater"));
		assertEquals(-6, count("apprater1"));
		assertEquals(-2, count("apprater2"));

		promptsDue();
		Ui.nextStarted();
		Ui.press(RATE, AlertDialog.BUTTON_POSITIVE);
		Ui.press(PRO, AlertDialog.BUTTON_POSITIVE);
		Ui.press(MORE, AlertDialog.BUTTON_POSITIVE);
		// Rate and pro open market details pages and more apps opens a publisher search; each
		// positive press also sets dontshowagain.
		assertEquals("[android.intent.action.VIEW market://details?id=com.examplepub.backrestore, "
				+ "android.intent.action.VIEW market://details?id=com.example.backrestorepro, "
				+ "android.intent.action.VIEW market://search?q=pub:examplepub]", Ui.allStarted().toString());
		assertTrue(optedOut("apprater") && optedOut("apprater1") && optedOut("apprater2"));

		promptsDue();
		// No also sets dontshowagain for all three, so the next launch shows none of them.
		Ui.press(RATE, AlertDialog.BUTTON_NEGATIVE);
		Ui.press(PRO, AlertDialog.BUTTON_NEGATIVE);
		Ui.press(MORE, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(optedOut("apprater") && optedOut("apprater1") && optedOut("apprater2"));
		ShadowDialog.reset();
		Ui.launch();
		assertNull(Ui.dialog(RATE));
		assertNull(Ui.dialog(PRO));
		assertNull(Ui.dialog(MORE));

		shadowOf(Device.app()).checkActivities(true); // no store app: the buttons just close
		promptsDue();
		Ui.press(RATE, AlertDialog.BUTTON_POSITIVE);
		Ui.press(PRO, AlertDialog.BUTTON_POSITIVE);
		Ui.press(MORE, AlertDialog.BUTTON_POSITIVE);
		// The final positive press must close its dialog even though no market app can open the
		// link.
		assertFalse(Ui.dialog(MORE).isShowing());
	}
}
