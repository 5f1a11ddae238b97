/*
 * Question dialog whose title and message travel in the fragment's arguments, so a recreated
 * fragment rebuilds the same dialog. Yes hands the click to the hosting activity through
 * AlertYesNoCallbacks; No only closes the dialog.
 */
package com.cynorix.remotemobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Question dialog: Yes calls the activity's onAlertYesClick(), No only dismisses.
 */
public class AlertYesNoFragment extends DialogFragment {

	interface AlertYesNoCallbacks {
		void onAlertYesClick();
	}

	/**
	 * setCancelable is not called here, so the DialogFragment default applies: back or a tap
	 * outside closes the dialog with neither answer.
	 */
	static AlertYesNoFragment newInstance(String strTitle, String strMessage) {
		AlertYesNoFragment frag = new AlertYesNoFragment();
		Bundle args = new Bundle();
		args.putString(Tag.TAG_TITLE, strTitle);
		args.putString(Tag.TAG_MESSAGE, strMessage);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(getArguments().getString(Tag.TAG_TITLE))
				.setMessage(getArguments().getString(Tag.TAG_MESSAGE))
				.setPositiveButton(getString(R.string.ui_yes),
						new DialogInterface.OnClickListener() {
							// The cast has no instanceof check, so the hosting activity must
							// implement AlertYesNoCallbacks or Yes throws ClassCastException.
							@Override
							public void onClick(DialogInterface dialog, int which) {
								((AlertYesNoCallbacks) getActivity()).onAlertYesClick();
							}
						})
				.setNegativeButton(getString(R.string.ui_no), null).create();
	}
}
