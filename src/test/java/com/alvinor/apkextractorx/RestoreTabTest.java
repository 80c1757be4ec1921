/*
 * Checks the restore tab, which lists the APK files in the backup folder. setUp writes four
 * aapt-built backups with set file times, installs only Notes at its backup's version code,
 * launches MainActivity and switches to tab 1. Tests then cover the listing and its orange mark,
 * restoring through the package installer, and deletion with its effect on the backup tab. They
 * also cover the long-press and options menus, search, sort, reloads, and package broadcasts that
 * arrive before or after the lists load.
 */
package com.alvinor.apkextractorx;

import static com.alvinor.apkextractorx.BackupTabTest.BLACK;
import static com.alvinor.apkextractorx.BackupTabTest.DAY;
import static com.alvinor.apkextractorx.BackupTabTest.ORANGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RestoreTabTest {
	/**
	 * MIME type that every install intent must carry for an APK.
	 */
	private static final String TYPE = "application/vnd.android.package-archive";
	private File notes;
	private File old;
	private MainActivity activity;
	private Restore tab;

	/**
	 * Four backups whose names, sizes and dates sort apart: Notes (installed at its version code),
	 * Old (smallest, oldest), Wiki Atlas (largest, newest) and bank.
	 */
	@Before
	public void setUp() throws Exception {
		Device.reset();
		Device.install("com.test.notes", 3, "1.2", "Notes", DAY);
		// Backups are named as label, space, versionName, then .apk. Sizes rank by label length:
		// Old (3 letters) < bank (4) < Notes (5) < Wiki Atlas (10).
		notes = Device.apk(Device.backupFolder(), "Notes 1.2.apk", "com.test.notes", 3, "1.2", "Notes");
		old = Device.apk(Device.backupFolder(), "Old 1.0.apk", "com.test.old", 1, "1.0", "Old");
		File wiki = Device.apk(Device.backupFolder(), "Wiki Atlas 4.0.apk", "com.test.wiki", 4, "4.0", "Wiki Atlas");
		File bank = Device.apk(Device.backupFolder(), "bank 2.0.apk", "com.test.bank", 2, "2.0", "bank");
		// File times set in whole days give the date order Old, Notes, bank, Wiki Atlas.
		old.setLastModified(17000 * DAY);
		notes.setLastModified(18000 * DAY);
		bank.setLastModified(19000 * DAY);
		wiki.setLastModified(20000 * DAY);
		activity = Ui.launch();
		tab = Ui.tab(activity, Restore.class);
		Ui.showTab(activity, 1);
	}

	@Test
	public void listsTheBackupFolderOrangeWhenInstalledAtTheSameVersionCode() {
		// The expected order puts bank, Old and Wiki Atlas, none of them installed, ahead of
		// Notes, which is installed at its backup's version code and so is orange.
		assertEquals(Arrays.asList("bank", "Old", "Wiki Atlas", "Notes"), Ui.labels(tab, "com.test."));
		View row = Ui.row(tab, "Old");
		assertEquals("Old V1.0", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
		// The date shown is the file's last-modified time, 17000 * DAY for Old.
		String date = new java.text.SimpleDateFormat("MM-dd-yyyy").format(new java.util.Date(17000 * DAY));
		assertEquals(Formatter.formatFileSize(activity, old.length()) + "   " + date,
				((TextView) row.findViewById(R.id.app_size)).getText().toString());
		assertEquals(ORANGE, Ui.nameColor(tab, "Notes"));
		assertEquals(BLACK, Ui.nameColor(tab, "Old"));
	}

	@Test
	public void restoreStartsTheInstallerForEachSelectedApk() {
		// With nothing selected, restore shows only a toast.
		Ui.click(tab, R.id.bkp);
		assertEquals("select app first!", ShadowToast.getTextOfLatestToast());

		Ui.tapRow(tab, "Old");
		Ui.tapRow(tab, "Notes");
		Ui.click(tab, R.id.bkp);
		// Each selected APK gets its own ACTION_VIEW intent, typed as an APK, carrying the file
		// URI.
		Intent notesInstall = Ui.nextStarted();
		Intent oldInstall = Ui.nextStarted();
		assertEquals(Intent.ACTION_VIEW, oldInstall.getAction());
		assertEquals(TYPE, oldInstall.getType());
		assertEquals(Uri.fromFile(old), oldInstall.getData());
		assertEquals(Uri.fromFile(notes), notesInstall.getData());
	}

	@Test
	public void deleteAsksThenRemovesTheFilesAndTheBackupTabDropsTheOrangeMark() throws Exception {
		Backup backupTab = Ui.tab(activity, Backup.class);
		assertEquals(ORANGE, Ui.nameColor(backupTab, "Notes"));
		// "o" matches Notes and Old but neither bank nor Wiki Atlas; both matches are then sorted
		// by name and selected.
		Ui.search(tab, "o", 2);
		Ui.menuClick(activity, R.id.sortbynamed);
		Ui.tapRow(tab, "Notes");
		Ui.tapRow(tab, "Old");
		Ui.click(tab, R.id.delete);
		// The files remain until Delete Apps is confirmed.
		assertTrue(notes.exists());
		Ui.press("Delete Apps", AlertDialog.BUTTON_POSITIVE);

		assertFalse(notes.exists());
		assertFalse(old.exists());
		// the rest of the folder, in the order picked, and a later search leaves the deleted out
		assertEquals(Arrays.asList("Wiki Atlas", "bank"), Ui.labels(tab, "com.test."));
		Ui.search(tab, "", 2);
		// With the search cleared, two backups are listed, and the backup tab shows Notes black
		// because its only backup is gone.
		assertEquals(BLACK, Ui.nameColor(backupTab, "Notes"));
	}

	@Test
	public void longPressMenuInstallsDeletesSharesAndSearches() throws Exception {
		Ui.contextClick(tab, "Old", R.string.install);
		Intent install = Ui.nextStarted();
		assertEquals(TYPE + " " + Uri.fromFile(old), install.getType() + " " + install.getData());
		Ui.contextClick(tab, "Old", R.string.shareapp);
		Intent shareApk = Ui.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, shareApk.getAction());
		// The shared stream is a file URI built from the path string.
		assertEquals(Uri.parse("file://" + old.getPath()), shareApk.getParcelableExtra(Intent.EXTRA_STREAM));
		Ui.contextClick(tab, "Old", R.string.sharelink);
		Intent shareLink = Ui.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Name : Old\nLink : market://details?id=com.test.old", shareLink.getStringExtra(Intent.EXTRA_TEXT));
		Ui.contextClick(tab, "Old", R.string.search);
		assertEquals("market://details?id=com.test.old", Ui.nextStarted().getDataString());

		// Deleting from the long-press menu asks nothing: the file goes at once, and the backup
		// tab drops Notes's orange mark.
		Ui.contextClick(tab, "Notes", R.string.delete);
		assertFalse(notes.exists());
		assertFalse(Ui.labels(tab, "com.test.").contains("Notes"));
		assertEquals(BLACK, Ui.nameColor(Ui.tab(activity, Backup.class), "Notes"));
	}

	@Test
	public void searchFiltersByLabelAndAnEmptyQueryBringsBackAll() throws Exception {
		// "O" matches Old and Notes regardless of case; bank and Wiki Atlas contain no o.
		Ui.search(tab, "O", 2);
		assertEquals(Arrays.asList("Old", "Notes"), Ui.labels(tab, "com.test."));
		Ui.search(tab, "", 4);

		Ui.search(tab, "O", 2);
		// Deleting Old while the filter is on must also remove it from the full list, which then
		// holds three backups.
		Ui.contextClick(tab, "Old", R.string.delete);
		Ui.search(tab, "", 3);
		assertEquals(Arrays.asList("bank", "Wiki Atlas", "Notes"), Ui.labels(tab, "com.test."));
	}

	@Test
	public void eachSortOrderIsAppliedAndRememberedAndCheckedOnTheNextStart() throws Exception {
		// The expected orders follow from setUp: by size, Old, bank, Notes, Wiki Atlas; last is
		// newest file first, Wiki Atlas (20000 days), bank, Notes, Old.
		String last = "[Wiki Atlas, bank, Notes, Old]";
		Ui.sortEachWay(tab, "sortby2", "[bank, Notes, Old, Wiki Atlas]", "[Wiki Atlas, Old, Notes, bank]",
				"[Old, bank, Notes, Wiki Atlas]", "[Wiki Atlas, Notes, bank, Old]",
				"[Old, Notes, bank, Wiki Atlas]", "[Notes, bank, Old, Wiki Atlas]",
				"[bank, Old, Wiki Atlas, Notes]", last);

		// A new launch on the restore tab keeps the last order stored in sortby2 and has
		// sortbyinstalltimed checked.
		MainActivity again = Ui.launch();
		Ui.showTab(again, 1);
		assertEquals(last, Ui.labels(Ui.tab(again, Restore.class), "com.test.").toString());
		assertTrue(Ui.menu(again).findItem(R.id.sortbyinstalltimed).isChecked());
	}

	@Test
	public void optionsMenuReloadsTheFolderOpensSettingsAndTheMarketLinks() throws Exception {
		// Maps is written after launch, so only a reload can list it.
		Device.apk(Device.backupFolder(), "Maps 9.0.apk", "com.test.maps", 9, "9.0", "Maps");
		int shown = Ui.list(tab).getAdapter().getCount();
		Menu menu = Ui.menu(activity);
		// the reload's loading is done while the screen still shows the old list
		Device.held(() -> menu.performIdentifierAction(R.id.reload, 0)).forEach(Runnable::run);
		assertEquals(shown, Ui.list(tab).getAdapter().getCount());
		Device.settle();
		// After settling, Maps is listed. Deleting Old then leaves Maps in the reloaded list
		// between bank and Wiki Atlas.
		assertTrue(Ui.labels(tab, "com.test.").contains("Maps"));
		Ui.tapRow(tab, "Old");
		Ui.click(tab, R.id.delete);
		Ui.press("Delete Apps", AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("bank", "Maps", "Wiki Atlas", "Notes"), Ui.labels(tab, "com.test."));

		Ui.menuClick(activity, R.id.setting);
		assertEquals(setting.class.getName(), Ui.nextStarted().getComponent().getClassName());
		// These links differ from the backup tab's; here freeapp opens the publisher search rather
		// than a details page.
		int[] items = { R.id.more, R.id.gopro, R.id.rate, R.id.freeapp };
		String[] links = { "market://search?q=pub:samplestudio", "market://details?id=com.samplestudio.backrestorepro",
				"market://details?id=com.samplestudio.backrestore", "market://search?q=pub:samplestudio" };
		for (int i = 0; i < items.length; i++) {
			Ui.menuClick(activity, items[i]);
			assertEquals(links[i], Ui.nextStarted().getDataString());
		}
		shadowOf(Device.app()).checkActivities(true); // no store app: the links open nothing
		for (int item : items) {
			Ui.menuClick(activity, item);
		}
		// Search on the long-press menu must also cope with a missing market app.
		Ui.contextClick(tab, "bank", R.string.search);
	}

	@Test
	public void reloadingTheRestoreTabRefillsTheBackupTab() throws Exception {
		// Echo is installed after launch, and reloading from the restore tab must relist the
		// backup tab as well.
		Device.install("com.test.echo", 1, "1.0", "Echo", DAY);
		Ui.menuClick(activity, R.id.reload);
		assertTrue(Ui.labels(Ui.tab(activity, Backup.class), "com.test.").contains("Echo"));
	}

	@Test
	public void sortsAndPackageEventsBeforeTheListsLoadAreHandled() throws Exception {
		MainActivity[] early = new MainActivity[1];
		// Device.held keeps the first list loads from running, so the sort clicks, the tab switch
		// and the removal of Notes all happen before either list has data.
		List<Runnable> loads = Device.held(() -> early[0] = Robolectric.buildActivity(MainActivity.class).setup().get());
		Ui.menuClick(early[0], R.id.sortbynamed);
		Ui.showTab(early[0], 1);
		Ui.menuClick(early[0], R.id.sortbynamed);
		shadowOf(Device.app().getPackageManager()).removePackage("com.test.notes");
		Device.app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.test.notes")));
		Device.settle();

		// The held loads run last. The list still ends in descending name order, ignoring case,
		// and Notes shows black because its package is gone.
		loads.forEach(Runnable::run);
		Device.settle();
		assertEquals(Arrays.asList("Wiki Atlas", "Old", "Notes", "bank"),
				Ui.labels(Ui.tab(early[0], Restore.class), "com.test."));
		assertEquals(BLACK, Ui.nameColor(Ui.tab(early[0], Restore.class), "Notes"));
	}

	@Test
	public void aFileThatIsNoApkIsListedUnderItsNameAndPackageEventsPassIt() throws Exception {
		// Three bytes that aapt never produced: the tab lists the file under its file name, and a
		// later package broadcast must not trip over it.
		Files.write(new File(Device.backupFolder(), "broken.apk").toPath(), new byte[] { 1, 2, 3 });
		Ui.menuClick(activity, R.id.reload);
		Ui.position(tab, "broken.apk"); // listed under its file name
		Device.app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.test.notes")));
		Device.settle();
		assertEquals(BLACK, Ui.nameColor(tab, "Notes"));
	}

	@Test
	public void packageEventsMoveTheOrangeMark() throws Exception {
		// Removing Notes's package turns its backup black. Installing com.test.old at version code
		// 1, the backup's own, turns Old orange.
		Device.app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.test.notes")));
		Device.settle();
		assertEquals(BLACK, Ui.nameColor(tab, "Notes"));

		Device.install("com.test.old", 1, "1.0", "Old", DAY);
		Device.app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.test.old")));
		Device.settle();
		assertEquals(ORANGE, Ui.nameColor(tab, "Old"));
	}
}
