package com.alvinor.apkextractorx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

/** The host's side of a test: storage, installed packages and real APK files made with aapt. */
final class Device {
	static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";

	private static final AtomicInteger unfinished = new AtomicInteger();

	/** AsyncTask.execute()'s executor: the platform's serial one, counting the tasks not yet done. */
	private static final Executor COUNTED_SERIAL = task -> {
		unfinished.incrementAndGet();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				task.run();
			} finally {
				unfinished.decrementAndGet();
			}
		});
	};

	private Device() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * The device a test starts on: mounted storage with figures for the data and external folders,
	 * the app's storage and tab statics as a new process has them, and execute()'s tasks counted.
	 */
	static void reset() {
		AsyncTask.setDefaultExecutor(COUNTED_SERIAL);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 250, 250);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 2000, 500, 500);
		Backup.externalStorageFound = false;
		Backup.storagePath = null;
		MainActivity.currentTab = 0;
	}

	static File backupFolder() {
		return new File(Environment.getExternalStorageDirectory(), "Appbackup_restore");
	}

	/**
	 * An APK file made by aapt from a manifest with the given package, version and label. Its size
	 * grows with the label's length, so tests can order apps by size.
	 */
	static File apk(File dir, String name, String pkg, int versionCode, String versionName, String label)
			throws IOException, InterruptedException {
		File work = Files.createTempDirectory("apk").toFile();
		File manifest = new File(work, "AndroidManifest.xml");
		Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
				+ " package=\"" + pkg + "\" android:versionCode=\"" + versionCode + "\" android:versionName=\""
				+ versionName + "\"><application android:label=\"" + label + "\"><meta-data android:name=\"pad\""
				+ " android:value=\"" + noise(label.length() * 400) + "\"/></application></manifest>")
				.getBytes(StandardCharsets.UTF_8));
		dir.mkdirs();
		File out = new File(dir, name);
		Process p = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I", FRAMEWORK_RES,
				"-F", out.getPath()).redirectErrorStream(true).start();
		String log = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (p.waitFor() != 0) {
			throw new IOException("aapt failed: " + log);
		}
		return out;
	}

	private static String noise(int length) {
		Random random = new Random(length);
		StringBuilder text = new StringBuilder();
		while (text.length() < length) {
			text.append((char) ('a' + random.nextInt(26)));
		}
		return text.toString();
	}

	/** A package whose source APK is a real file made by aapt; install() hands it to the device. */
	static PackageInfo pkg(String pkg, int versionCode, String versionName, String label, long updated)
			throws IOException, InterruptedException {
		File dir = new File(app().getFilesDir().getParentFile(), "installed/" + pkg);
		File apk = apk(dir, "base.apk", pkg, versionCode, versionName, label);
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = versionCode;
		info.versionName = versionName;
		info.lastUpdateTime = updated;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.sourceDir = apk.getPath();
		info.applicationInfo.publicSourceDir = apk.getPath();
		return info;
	}

	static PackageInfo install(PackageInfo info) {
		shadowOf(app().getPackageManager()).installPackage(info);
		return info;
	}

	static PackageInfo install(String pkg, int versionCode, String versionName, String label, long updated)
			throws IOException, InterruptedException {
		return install(pkg(pkg, versionCode, versionName, label, updated));
	}

	/** Does what the action starts with the app's AsyncTasks held back, and hands them over unstarted. */
	static List<Runnable> held(Runnable action) {
		List<Runnable> tasks = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		try {
			action.run();
		} finally {
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
		return tasks;
	}

	/**
	 * Runs what the main thread has to do one message at a time, each only once the app's AsyncTasks
	 * are done: the reload tasks refill the very list the screen shows, on their worker thread.
	 */
	static void settle() {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 20000;
		do {
			while (busy()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("background work did not finish");
				}
				Thread.yield();
			}
			if (!main.isIdle()) {
				main.runOneTask();
			}
		} while (!main.isIdle() || busy());
	}

	/**
	 * True while a task of execute() is not done, or the pool that executeOnExecutor also uses has a
	 * task queued or a worker that is not parked waiting for one.
	 */
	private static boolean busy() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		if (unfinished.get() > 0 || !pool.getQueue().isEmpty() || pool.getTaskCount() != pool.getCompletedTaskCount()) {
			return true;
		}
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("AsyncTask #") && thread.getState() != Thread.State.WAITING
					&& thread.getState() != Thread.State.TIMED_WAITING) {
				return true;
			}
		}
		return false;
	}
}
