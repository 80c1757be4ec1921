/*
 * Non-cancelable horizontal bar dialog titled Please wait with the text Saving apps, whose
 * progress callers push through updateProgress.
 */
package com.alvinor.apkextractorx;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public final class SavingProgressFragment extends DialogFragment {
	ProgressDialog progressDialog;
	
	@Override
	public final Dialog onCreateDialog(final Bundle savedInstanceState) {
		progressDialog = new ProgressDialog(getActivity());
		// A bar whose default maximum is 100.
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("Please wait");
		progressDialog.setMessage("Saving apps");
		progressDialog.setProgress(0);
		progressDialog.setCancelable(false);
		
		return progressDialog;
	}
	
	/**
	 * Needs onCreateDialog to have run first, since progressDialog is null until then; a value of
	 * 25 fills a quarter of the bar.
	 */
	public final void updateProgress(final Integer progress) {
		progressDialog.setProgress(progress);
	}
}
