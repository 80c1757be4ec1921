/*
 * Counts calls in the apprater preferences and, until the prompt is turned off, shows a
 * non-cancelable dialog with Rate Now, Later and Don't show again once the count reaches 2.
 * Returns true only when the dialog was shown. The counter and first-launch time are committed
 * here through one editor, and the three button handlers later write their own change through that
 * same editor.
 */
package com.alvinor.apkextractorx;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

public final class RatePrompt {
	private static String appName;

	public static boolean showRatePrompt(final Context context) {
		boolean result = false;

		appName = context.getString(R.string.app_name);
		final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		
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
			if (launch_count >= 2) {
				// With a zero offset this passes unless the clock now reads earlier than the
				// stored first launch.
				if (System.currentTimeMillis() >= date_firstLaunch + (0)) {
					
					final AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage("If you enjoy using " + appName + ", please take a moment to rate the app. Thank you for your support!")
						.setTitle("Rate " + appName)
						.setIcon(context.getApplicationInfo().icon)
						.setCancelable(false)
						.setPositiveButton("Rate Now", new RateNowListener(editor, context))
						.setNeutralButton("Later", new RateLaterListener(context, editor))
						.setNegativeButton("Don't show again", new RateDontShowListener(editor));
					builder.create().show();
					
					result = true;
				}
			}
			
			editor.commit();
		}
		
		return result;	
	}
}
