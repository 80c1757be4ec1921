/*
 * Dialog button handler that sets dontshowagain to true and commits it when the editor is
 * non-null, then closes the dialog in every case.
 */
package com.alvinor.apkextractorx;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class InstallerDontShowListener implements DialogInterface.OnClickListener {
	private final SharedPreferences.Editor editor;

	InstallerDontShowListener(SharedPreferences.Editor editor) {
		this.editor = editor;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (editor != null) {
			editor.putBoolean("dontshowagain", true);
			editor.commit();
		}
		
		dialog.dismiss();
	}
}
