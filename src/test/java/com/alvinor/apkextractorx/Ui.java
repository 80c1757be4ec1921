package com.alvinor.apkextractorx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What a person does on the app's screens: launch, tap, long-press, menus and dialogs. */
final class Ui {
	private Ui() {
	}

	static MainActivity launch() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Device.settle();
		return activity;
	}

	static <T extends Fragment> T tab(MainActivity activity, Class<T> type) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return type.cast(fragment);
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " tab");
	}

	static <T extends View> T view(Fragment tab, int id) {
		return tab.getView().findViewById(id);
	}

	static ListView list(Fragment tab) {
		return view(tab, R.id.appslist);
	}

	/** The row the tab's adapter draws for the app with this label. */
	static View row(Fragment tab, String label) {
		ListView list = list(tab);
		return list.getAdapter().getView(position(tab, label), null, list);
	}

	static int position(Fragment tab, String label) {
		ListView list = list(tab);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (label.equals(((AppInfo) list.getAdapter().getItem(i)).getLabel())) {
				return i;
			}
		}
		throw new AssertionError(label + " is not listed");
	}

	/** The labels shown, in order, of the apps whose package starts with the prefix. */
	static List<String> labels(Fragment tab, String packagePrefix) {
		List<String> labels = new ArrayList<String>();
		ListView list = list(tab);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			AppInfo app = (AppInfo) list.getAdapter().getItem(i);
			if (app.getPackageName() != null && app.getPackageName().startsWith(packagePrefix)) {
				labels.add(app.getLabel());
			}
		}
		return labels;
	}

	static int nameColor(Fragment tab, String label) {
		return ((TextView) row(tab, label).findViewById(R.id.app_name)).getCurrentTextColor();
	}

	/** Scrolls the app's row onto the screen and returns it. */
	static View onScreen(Fragment tab, String label) {
		ListView list = list(tab);
		int position = position(tab, label);
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.setSelection(position);
			Device.settle();
		}
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Taps the on-screen row of the app, as a finger would. */
	static void tapRow(Fragment tab, String label) {
		int position = position(tab, label);
		list(tab).performItemClick(onScreen(tab, label), position, position);
		Device.settle();
	}

	/** The select-all button: the list's rows hold checkboxes under the same id. */
	static ImageButton selectAll(Fragment tab) {
		ViewGroup bar = (ViewGroup) view(tab, R.id.bkp).getParent();
		return (ImageButton) bar.findViewById(R.id.check1);
	}

	static void click(Fragment tab, int id) {
		view(tab, id).performClick();
		Device.settle();
	}

	static void showTab(MainActivity activity, int position) {
		activity.getSupportActionBar().setSelectedNavigationItem(position);
		Device.settle();
	}

	private static Object field(Object owner, String name) throws ReflectiveOperationException {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** The options menu the platform built for the action bar. */
	static Menu menu(Activity activity) throws ReflectiveOperationException {
		Method panel = activity.getWindow().getClass().getDeclaredMethod("getPanelState", int.class, boolean.class);
		panel.setAccessible(true);
		return (Menu) field(panel.invoke(activity.getWindow(), Window.FEATURE_OPTIONS_PANEL, false), "menu");
	}

	static void menuClick(Activity activity, int id) throws ReflectiveOperationException {
		menu(activity).performIdentifierAction(id, 0);
		Device.settle();
	}

	/** Types the query into the action bar's search and waits for the list to show that many apps. */
	static void search(Fragment tab, String query, int shown) throws Exception {
		View actionView = menu(tab.getActivity()).findItem(R.id.action_search).getActionView();
		((SearchView) ((ViewGroup) actionView).getChildAt(0)).setQuery(query, false);
		waitFor(() -> labels(tab, "com.test.").size() == shown);
	}

	/**
	 * Picks the eight sort orders from the menu in turn: name, name reversed, size, size reversed,
	 * date, backed up first, not backed up first, date reversed. Each must give the expected order
	 * and be saved under the key with its code.
	 */
	static void sortEachWay(Fragment tab, String key, String... orders) throws Exception {
		int[] items = { R.id.sortbyname, R.id.sortbynamed, R.id.sortbystatus, R.id.sortbystatusd,
				R.id.sortbyinstalltime, R.id.sortbyinstalled, R.id.sortbynotinstalled, R.id.sortbyinstalltimed };
		int[] codes = { 1, 5, 2, 6, 3, 7, 8, 4 };
		for (int i = 0; i < items.length; i++) {
			menuClick(tab.getActivity(), items[i]);
			assertEquals(orders[i], labels(tab, "com.test.").toString());
			assertEquals(codes[i], tab.getActivity().getPreferences(0).getInt(key, 0));
		}
	}

	/** Long-presses the app's row and picks the item from the context menu that opens. */
	static void contextClick(Fragment tab, String label, int itemId) throws ReflectiveOperationException {
		list(tab).showContextMenuForChild(onScreen(tab, label));
		Menu menu = (Menu) field(tab.getActivity().getWindow(), "mContextMenu");
		menu.performIdentifierAction(itemId, 0);
		Device.settle();
	}

	/** The most recent dialog shown with this title, or null. */
	static AlertDialog dialog(String title) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i) instanceof AlertDialog
					&& title.equals(String.valueOf(shadowOf((AlertDialog) shown.get(i)).getTitle()))) {
				return (AlertDialog) shown.get(i);
			}
		}
		return null;
	}

	static void press(String title, int button) {
		AlertDialog dialog = dialog(title);
		assertNotNull(title, dialog);
		dialog.getButton(button).performClick();
		Device.settle();
	}

	static String message(String title) {
		return String.valueOf(shadowOf(dialog(title)).getMessage());
	}

	static Intent nextStarted() {
		return shadowOf(Device.app()).getNextStartedActivity();
	}

	/** Every activity started since the last look, oldest first. */
	static List<String> allStarted() {
		List<String> started = new ArrayList<String>();
		for (Intent intent = nextStarted(); intent != null; intent = nextStarted()) {
			started.add(0, intent.getAction() + " " + intent.getDataString());
		}
		return started;
	}


	/** Waits for work on the app's own threads (a list filter) to show. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			Device.settle();
		}
		if (!done.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}
}
