/*
 * Non-cancelable spinner dialog titled Please wait with the text Moving Apps, built when the
 * fragment framework asks for its dialog.
 */
package com.alvinor.apkextractorx;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public final class ProgressDialogFragment extends DialogFragment {
	ProgressDialog progressDialog;
	
	@Override
	public final Dialog onCreateDialog(final Bundle savedInstanceState) {
		progressDialog = new ProgressDialog(getActivity());
		// A spinner shows no progress value.
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("Please wait");
		progressDialog.setMessage("Moving Apps");
		progressDialog.setProgress(0);
		progressDialog.setCancelable(false);
		
		return progressDialog;
	}
	
	/**
	 * Valid only after onCreateDialog has run, since progressDialog is null until then; a null
	 * Integer fails on unboxing.
	 */
	public final void updateProgress(final Integer progress) {
		progressDialog.setProgress(progress);
	}
}
