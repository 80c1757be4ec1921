/*
 * Dialog button handler that turns the prompt off for good by committing dontshowagain as true,
 * then opens a store page through a market: link and closes the dialog.
 */
package com.alvinor.apkextractorx;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

final class InstallerNowListener implements DialogInterface.OnClickListener {
	private final SharedPreferences.Editor editor;
	private final Context context;

	InstallerNowListener(SharedPreferences.Editor editor, Context context) {
		this.editor = editor;
		this.context = context;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// The editor must be non-null here; unlike the don't-show handlers, this one has no null
		// check.
		editor.putBoolean("dontshowagain", true);
		editor.commit();
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.examplepub.appinstaller")));
		} catch (ActivityNotFoundException e) {
			// no store app on this device to open the link
		}
		dialog.dismiss();
	}
}
