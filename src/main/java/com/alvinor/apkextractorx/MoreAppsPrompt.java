/*
 * Counts calls in the apprater2 preferences and, until the prompt is turned off, shows a
 * non-cancelable dialog with See, Later and Don't show again once the count reaches 5. Returns
 * true only when the dialog was shown. The counter and first-launch time are committed here
 * through one editor, and the three button handlers later write through that same editor.
 */
package com.alvinor.apkextractorx;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

public final class MoreAppsPrompt {
	private static String appName;

	public static boolean showMoreAppsPrompt(final Context context) {
		boolean result = false;

		appName = context.getString(R.string.app_name);
		final SharedPreferences prefs = context.getSharedPreferences("apprater2", Context.MODE_PRIVATE);
		
		if (!prefs.getBoolean("dontshowagain", false)) {
			final SharedPreferences.Editor editor = prefs.edit();
			
			// Increment launch counter
			long launch_count = prefs.getLong("launch_count", 0) + 1;
			editor.putLong("launch_count", launch_count);
			
			// Get date of first launch
			Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
			// 0 means no first launch is stored yet, so the current time is recorded once.
			if (date_firstLaunch == 0) {
				date_firstLaunch = System.currentTimeMillis();
				editor.putLong("date_firstlaunch", date_firstLaunch);
			}
			
			// Show once enough launches have been counted
			if (launch_count >= 5) {
				// With a zero offset this passes unless the clock now reads earlier than the
				// stored first launch.
				if (System.currentTimeMillis() >= date_firstLaunch + (0)) {
					
					final AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage("Want to see more apps by examplepub?")
						.setTitle("More Apps like " + appName)
						.setIcon(context.getApplicationInfo().icon)
						.setCancelable(false)
						.setPositiveButton("See", new MoreAppsSeeListener(editor, context))
						.setNeutralButton("Later", new MoreAppsLaterListener(context, editor))
						.setNegativeButton("Don't show again", new MoreAppsDontShowListener(editor));
					builder.create().show();

					result = true;
				}
			}
			
			editor.commit();
		}
		
		return result;
	}
}
