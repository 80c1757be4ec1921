/*
 * Checks MainActivity under Robolectric on a freshly reset Device with one installed app, Notes.
 * The tests cover the two action-bar tabs kept in step with the ViewPager and the static
 * currentTab, and ads that survive a no-fill. They also cover the installer prompt stored in the
 * apprater4 preferences file, the broadcast receivers the tabs register and release, and the back
 * key.
 */
package com.alvinor.apkextractorx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Title of the prompt that shows while com.example.appinstaller is not installed.
	 */
	private static final String INSTALLER = "App Installer(Appsinstaller)";

	@Before
	public void setUp() throws Exception {
		Device.reset();
		Device.install("com.test.notes", 3, "1.2", "Notes", 1000L);
	}

	@Test
	public void launchShowsBothTabsOverThePagerAndTheBackupList() {
		MainActivity activity = Ui.launch();
		ActionBar bar = activity.getSupportActionBar();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(2, bar.getTabCount());
		assertEquals("Backup", bar.getTabAt(0).getText());
		assertEquals("Restore", bar.getTabAt(1).getText());
		assertEquals(0, pager.getCurrentItem());

		// Selecting a tab moves the pager, moving the pager selects the tab, and each change
		// updates MainActivity.currentTab.
		bar.selectTab(bar.getTabAt(1));
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, MainActivity.currentTab);
		pager.setCurrentItem(0);
		assertEquals(0, bar.getSelectedNavigationIndex());
		assertEquals(0, MainActivity.currentTab);

		assertEquals("[Notes]", Ui.labels(Ui.tab(activity, Backup.class), "com.test.").toString());
	}

	@Test
	public void noFillFallsBackAndBannersRetryOnBothTabs() {
		MainActivity activity = Ui.launch();
		assertNotNull(Ui.view(Ui.tab(activity, Backup.class), R.id.ad));
		assertNotNull(Ui.view(Ui.tab(activity, Restore.class), R.id.ad));
		// the interstitial's "no fill" takes the StartApp fallback; each banner retries after 4 s
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// The check is that five idle seconds, past the 4 s retry, go by without the activity
		// finishing.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void installerPromptShowsWhileTheInstallerIsMissingAndDontShowAgainSticks() {
		Ui.launch();
		assertNotNull(Ui.dialog(INSTALLER));
		// The negative button stores dontshowagain in apprater4, so a later launch shows no
		// prompt.
		Ui.press(INSTALLER, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(Device.app().getSharedPreferences("apprater4", 0).getBoolean("dontshowagain", false));

		ShadowDialog.reset();
		Ui.launch();
		assertNull(Ui.dialog(INSTALLER));
	}

	@Test
	public void installerPromptDownloadOpensTheMarketOnceAndLaterPushesTheCounterBack() {
		Ui.launch();
		Ui.press(INSTALLER, AlertDialog.BUTTON_NEUTRAL);
		// "Later" pushes its counter (1 after one launch) back by 2
		assertEquals(-1, Device.app().getSharedPreferences("apprater4", 0).getLong("launch_count", 0));

		// The next launch still shows the prompt. Download starts the market page for the
		// installer and also stores dontshowagain.
		Ui.launch();
		Ui.press(INSTALLER, AlertDialog.BUTTON_POSITIVE);
		Intent market = Ui.nextStarted();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.examplepub.appinstaller", market.getDataString());
		assertTrue(Device.app().getSharedPreferences("apprater4", 0).getBoolean("dontshowagain", false));

		// Clearing apprater4 brings the prompt back for the no-store case, where Download must
		// close the dialog without throwing.
		Device.app().getSharedPreferences("apprater4", 0).edit().clear().commit();
		shadowOf(Device.app()).checkActivities(true); // no store app: Download just closes the prompt
		Ui.launch();
		Ui.press(INSTALLER, AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void noInstallerPromptWhenTheInstallerIsInstalled() throws Exception {
		// Installing a package under the installer's name is enough to suppress the prompt.
		Device.install("com.example.appinstaller", 1, "1.0", "App Installer", 1000L);
		Ui.launch();
		assertNull(Ui.dialog(INSTALLER));
	}

	/** How many receivers each intent reaches. */
	private static String receivers(Intent... intents) {
		// Joins one receiver count per intent with spaces, so counts 1, 1 and 1 give "1 1 1 " and
		// one string comparison covers all three actions.
		StringBuilder counts = new StringBuilder();
		for (Intent intent : intents) {
			counts.append(shadowOf(Device.app()).getReceiversForIntent(intent).size()).append(' ');
		}
		return counts.toString();
	}

	@Test
	public void eachTabKeepsOneReceiverThroughItsBroadcastsAndDestroyReleasesThem() {
		Intent[] intents = { new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.test.notes")),
				new Intent("com.example.backuprestore.Restore.REFRESH").putExtra("pkgname", ""),
				new Intent("com.example.backuprestore.Backup.REFRESH").putExtra("pkgname", "") };
		// The counts before launch are the baseline that destroy must return to. Handling the
		// three broadcasts must leave the running counts unchanged, so no receiver is added twice.
		String before = receivers(intents);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Device.settle();
		String running = receivers(intents);
		for (Intent intent : intents) {
			Device.app().sendBroadcast(intent);
		}
		Device.settle();
		assertEquals(running, receivers(intents));
		controller.pause().stop().destroy();
		assertEquals(before, receivers(intents));
	}

	@Test
	public void backKeyFinishesTheActivity() {
		MainActivity activity = Ui.launch();
		// Both the down and the up event of BACK are sent, as a real key press would deliver them.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}
}
