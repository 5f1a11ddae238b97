/*
 * Shows a non-cancelable ProgressDialog as a DialogFragment, so the fragment manager can recreate
 * it with its progress after a configuration change. Message and style travel in the arguments,
 * and max and progress are saved in onSaveInstanceState and restored in onCreateDialog. The
 * setters change the live dialog and do nothing when there is none or the fragment is not added.
 */
package com.cynorix.remotemobile;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;

public class ProgressFragment extends DialogFragment {
	static ProgressFragment newInstance(int style, String strMessage) {
		ProgressFragment frag = new ProgressFragment();
		frag.setCancelable(false);
		Bundle args = new Bundle();
		args.putString(Tag.TAG_MESSAGE, strMessage);
		args.putInt(Tag.TAG_STYLE, style);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String message = getArguments().getString(Tag.TAG_MESSAGE);
		int style = getArguments().getInt(Tag.TAG_STYLE);
		ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setProgressStyle(style);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(message);
		progressDialog.setTitle(getString(R.string.ui_wait));
		// A fresh dialog starts at 0 with the number text hidden until a caller sets a format. A
		// recreated horizontal dialog gets back its saved progress and max, for example 1200 of
		// 4800, and the byte format.
		if (savedInstanceState == null) {
			progressDialog.setProgress(0);
			progressDialog.setProgressNumberFormat(null);
		}
		else if (style == ProgressDialog.STYLE_HORIZONTAL) {
			int p = savedInstanceState.getInt(Tag.TAG_PROGRESS);
			int m = savedInstanceState.getInt(Tag.TAG_MAX);
			progressDialog.setProgress(p);
			progressDialog.setMax(m);
			progressDialog.setProgressNumberFormat("%1d/%2d bytes");
		}
		return progressDialog;
	}

	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.v("eRemote", "ProgressFragment::onAttach");
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		ProgressDialog dlg = (ProgressDialog) getDialog();
		if (dlg != null) {
			outState.putInt(Tag.TAG_MAX, dlg.getMax());
			outState.putInt(Tag.TAG_PROGRESS, dlg.getProgress());
		}
	}

	public void setProgress(int value) {
		ProgressDialog dlg = (ProgressDialog) getDialog();
		if (dlg != null && this.isAdded())
			dlg.setProgress(value);
	}

	public void setMax(int max) {
		ProgressDialog dlg = (ProgressDialog) getDialog();
		if (dlg != null && this.isAdded())
			dlg.setMax(max);
	}
	
	public void setFormat(String format) {
		ProgressDialog dlg = (ProgressDialog) getDialog();
		if (dlg != null && this.isAdded())
			dlg.setProgressNumberFormat(format);
	}
	
	/**
	 * Returns 0 without a live dialog, which callers take as no max being known.
	 */
	public int getMax() {
		ProgressDialog dlg = (ProgressDialog) getDialog();
		int max = 0;
		if (dlg != null && this.isAdded())
			max = dlg.getMax();
		return max;
	}
};
