/*
 * Drives the settings screen through the running app and checks what each setting changes
 * elsewhere: the Backup tab's list, the mirrored suggest flag, the stored backup folder with its
 * moved APKs, and the save-on-install receiver. Before every test, setUp resets the Device,
 * installs Notes and writes its APK into the backup folder. The helpers do what a person would:
 * open settings from the main menu, find the preference screen under either settings activity, and
 * tap a preference's row. Device.settle runs after each action so posted work finishes before the
 * asserts.
 */
package com.alvinor.apkextractorx;

import static com.alvinor.apkextractorx.BackupTabTest.DAY;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Ui.dialog and Ui.press find the backup path dialog by this title.
	 */
	private static final String PATH_DIALOG = "Edit Backup Path";
	/**
	 * The Notes APK made in setUp; tests check whether it moved or stayed.
	 */
	private File notes;

	@Before
	public void setUp() throws Exception {
		// Resetting before installing keeps apps and files from an earlier test out of this one.
		Device.reset();
		Device.install("com.test.notes", 3, "1.2", "Notes", DAY);
		notes = Device.apk(Device.backupFolder(), "Notes 1.2.apk", "com.test.notes", 3, "1.2", "Notes");
	}

	/** The settings screen as the running app's menu opens it. */
	private static Activity openSettings(MainActivity main) throws Exception {
		Ui.menuClick(main, R.id.setting);
		// Builds the settings activity from the intent the menu click started, so it gets exactly
		// what the app put in that intent.
		Activity settings = Robolectric.buildActivity(setting.class, Ui.nextStarted()).setup().get();
		Device.settle();
		return settings;
	}

	private static PreferenceScreen screen(Activity settings) {
		// Settingold holds the preferences itself; the other settings activity keeps them in a
		// fragment placed in its content view.
		if (settings instanceof Settingold) {
			return ((Settingold) settings).getPreferenceScreen();
		}
		return ((PreferencesFragment) settings.getFragmentManager().findFragmentById(android.R.id.content))
				.getPreferenceScreen();
	}

	/** Taps the preference's row in the settings list. */
	private static void tap(Activity settings, String key) {
		ListView list = settings.findViewById(android.R.id.list);
		Preference preference = screen(settings).findPreference(key);
		// Matches rows by identity with the adapter item. getChildAt counts only rows on screen,
		// so item 5 with first visible position 2 is child 3.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == preference) {
				list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
			}
		}
		Device.settle();
	}

	private static boolean notifySuggest() {
		// An unset flag reads as true, so only a stored false counts as off.
		return Device.app().getSharedPreferences("notify", 0).getBoolean("check_app2sd", true);
	}

	@Test
	public void settingsScreenShowsTheFourSettingsAndTheBackupTabReadsThem() throws Exception {
		PackageInfo clock = Device.pkg("com.test.clock", 1, "1.0", "Clock", DAY);
		// Marks Clock as a system app; after the checkbox preference is tapped and the list
		// reloads, the Backup tab must show it.
		clock.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
		Device.install(clock);
		MainActivity main = Ui.launch();
		Activity settings = openSettings(main);
		assertEquals("Settings", settings.getTitle().toString());
		for (String key : new String[] { "checkbox_preference", "auto", "suggest", "backup_path" }) {
			assertNotNull(key, screen(settings).findPreference(key));
		}

		tap(settings, "checkbox_preference");
		tap(settings, "suggest");
		// One tap on suggest turns off both the default preference and the mirrored flag in the
		// notify file.
		assertFalse(notifySuggest());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(Device.app()).getBoolean("suggest", true));
		Ui.menuClick(main, R.id.reload);
		assertTrue(Ui.labels(Ui.tab(main, Backup.class), "com.test.").contains("Clock"));
	}

	@Test
	public void oldSettingsScreenMirrorsSuggestToo() {
		Activity settings = Robolectric.buildActivity(Settingold.class).setup().get();
		assertNotNull(screen(settings).findPreference("backup_path"));
		// Two taps check that the mirror follows each toggle, not just the first.
		tap(settings, "suggest");
		assertFalse(notifySuggest());
		tap(settings, "suggest");
		assertTrue(notifySuggest());
	}

	@Test
	public void newBackupPathIsStoredTheApksMoveAndTheRestoreListPointsIntoIt() throws Exception {
		Device.apk(Device.backupFolder(), "old.apk", "com.test.old", 1, "1.0", "Old");
		MainActivity main = Ui.launch();
		Activity settings = openSettings(main);
		tap(settings, "backup_path");
		EditText path = Ui.dialog(PATH_DIALOG).findViewById(R.id.backuptext);
		// The dialog opens filled with the current backup folder.
		assertEquals(Device.backupFolder().getPath(), path.getText().toString());
		File folder = new File(Device.app().getFilesDir(), "new/backups");
		path.setText(folder.getPath());
		// Reads the bytes first, because a successful move deletes the original file.
		byte[] bytes = Files.readAllBytes(notes.toPath());
		Ui.press(PATH_DIALOG, AlertDialog.BUTTON_POSITIVE);

		assertEquals(folder.getPath(), Device.app().getSharedPreferences("backup", 0).getString("new_backup", null));
		// A progress dialog is expected while the files move.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertFalse(notes.exists());
		File moved = new File(folder, "Notes 1.2.apk");
		assertArrayEquals(bytes, Files.readAllBytes(moved.toPath()));

		// Position 1 is the Restore tab; its install items must point into the new folder.
		Ui.showTab(main, 1);
		Restore restore = Ui.tab(main, Restore.class);
		Ui.contextClick(restore, "Notes", R.string.install);
		assertEquals(Uri.fromFile(moved), Ui.nextStarted().getData());
		// old.apk was made before launch and is never installed, yet it must move as well.
		Ui.contextClick(restore, "Old", R.string.install);
		assertEquals(Uri.fromFile(new File(folder, "old.apk")), Ui.nextStarted().getData());
	}

	@Test
	public void aPathThatCannotBeMadeIsRefusedAndAFileThatCannotMoveIsListed() throws Exception {
		Activity settings = openSettings(Ui.launch());
		byte[] bytes = Files.readAllBytes(notes.toPath());
		tap(settings, "backup_path");
		((EditText) Ui.dialog(PATH_DIALOG).findViewById(R.id.backuptext)).setText(Device.backupFolder() + "/");
		Ui.press(PATH_DIALOG, AlertDialog.BUTTON_POSITIVE);
		// the current folder in another form is no new path
		assertArrayEquals(bytes, Files.readAllBytes(notes.toPath()));
		assertNull(ShadowToast.getTextOfLatestToast());

		// A folder cannot be made under a plain file, so this path must give the toast and leave
		// no stored folder.
		File plainFile = new File(Device.app().getFilesDir(), "plain");
		Files.write(plainFile.toPath(), new byte[] { 1 });
		tap(settings, "backup_path");
		((EditText) Ui.dialog(PATH_DIALOG).findViewById(R.id.backuptext)).setText(plainFile.getPath() + "/sub");
		Ui.press(PATH_DIALOG, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Failed to create directory.Please enter valid path", ShadowToast.getTextOfLatestToast());
		assertNull(Device.app().getSharedPreferences("backup", 0).getString("new_backup", null));

		File folder = new File(Device.app().getFilesDir(), "taken");
		// mkdirs makes a directory with the APK's name, so Notes cannot move there; the dialog
		// must list it and the original must stay.
		new File(folder, "Notes 1.2.apk").mkdirs();
		tap(settings, "backup_path");
		((EditText) Ui.dialog(PATH_DIALOG).findViewById(R.id.backuptext)).setText(folder.getPath());
		Ui.press(PATH_DIALOG, AlertDialog.BUTTON_POSITIVE);
		assertTrue(Ui.message("Unable to Move").contains("\nNotes 1.2.apk\n"));
		assertTrue(notes.isFile());
	}

	/** Hands PACKAGE_ADDED to a new instance of each manifest receiver, as the platform does. */
	private static void packageAdded(String pkg) throws Exception {
		Intent intent = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
		// Asks the package manager for receivers matching the intent and builds each one through
		// its no-argument constructor.
		for (ResolveInfo info : Device.app().getPackageManager().queryBroadcastReceivers(intent, 0)) {
			((BroadcastReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor().newInstance())
					.onReceive(Device.app(), intent);
		}
		Device.settle();
	}

	@Test
	public void withAutoOnANewlyInstalledAppIsSavedEvenBeforeAnyScreenRan() throws Exception {
		// Clears the static storageNames so the receiver runs as if no screen had filled it yet.
		StorageLocator.storageNames = null;
		PackageInfo fresh = Device.install("com.test.fresh", 1, "1.0", "Fresh", DAY);
		// commit writes at once, so the receiver reads auto as true.
		PreferenceManager.getDefaultSharedPreferences(Device.app()).edit().putBoolean("auto", true).commit();
		packageAdded("com.test.fresh");
		File saved = new File(Device.backupFolder(), "Fresh 1.0.apk");
		assertArrayEquals(Files.readAllBytes(new File(fresh.applicationInfo.sourceDir).toPath()),
				Files.readAllBytes(saved.toPath()));
		assertEquals("app has been saved as " + saved.getPath(), ShadowToast.getTextOfLatestToast());

		// Counts toasts before a broadcast for a package that is not installed; the count must
		// stay the same.
		int toasts = ShadowToast.shownToastCount();
		packageAdded("com.test.gone"); // removed again before the broadcast is handled: nothing to save
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void withAutoOffNothingIsSaved() throws Exception {
		// Auto is never stored here, so the receiver sees its default and must save nothing.
		Device.install("com.test.fresh", 1, "1.0", "Fresh", DAY);
		packageAdded("com.test.fresh");
		assertFalse(new File(Device.backupFolder(), "Fresh 1.0.apk").exists());
	}
}
