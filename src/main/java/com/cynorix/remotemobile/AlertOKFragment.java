package com.cynorix.remotemobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Message dialog with one OK button. The activity hears of the click when it implements
 * AlertOKCallbacks.
 */
public class AlertOKFragment extends DialogFragment {

	interface AlertOKCallbacks {
		void onAlertOKClick();
	}

	/**
	 * The message goes into the arguments so that it survives recreation. The dialog waits for
	 * OK and cannot be cancelled.
	 */
	static AlertOKFragment newInstance(String strMessage) {
		AlertOKFragment frag = new AlertOKFragment();
		frag.setCancelable(false);
		Bundle args = new Bundle();
		args.putString(Tag.TAG_MESSAGE, strMessage);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.app_name))
				.setMessage(getArguments().getString(Tag.TAG_MESSAGE))
				.setPositiveButton(getString(R.string.ui_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (getActivity() instanceof AlertOKCallbacks)
									((AlertOKCallbacks) getActivity()).onAlertOKClick();
							}
						}).create();
	}
}
