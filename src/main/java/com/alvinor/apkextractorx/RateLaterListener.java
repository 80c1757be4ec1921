/*
 * Dialog button handler that postpones the rating prompt by lowering launch_count from the
 * apprater preferences by 4, then closing the dialog.
 */
package com.alvinor.apkextractorx;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

final class RateLaterListener implements DialogInterface.OnClickListener {
	private final Context context;
	private final SharedPreferences.Editor editor;

	RateLaterListener(final Context context, final SharedPreferences.Editor editor) {
		this.context = context;
		this.editor = editor;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		
		// Push back the launch counter
		long launch_count = prefs.getLong("launch_count", 0) - 4;

		// With RatePrompt's threshold of 2, a count of 2 becomes -2, so the prompt shows again on
		// the fourth call after.
		if (editor != null) {
			editor.putLong("launch_count", launch_count);
			editor.commit();
		}
		
		dialog.dismiss();
	}
}
