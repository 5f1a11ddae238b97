/*
 * Password prompt for one HMI. The factory stores the address and port in the arguments. OK reads
 * the typed text, starts the upload held by the activity's UploadTaskFragment and dismisses;
 * Cancel only dismisses.
 */
package com.cynorix.remotemobile;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * Asks for the password of the chosen HMI and hands it with the address to UploadTaskFragment.
 */
public class InputPwdFragment extends DialogFragment {

	static InputPwdFragment newInstance(String strIP, int port) {
		InputPwdFragment frag = new InputPwdFragment();
		Bundle args = new Bundle();
		args.putString(Tag.TAG_IP, strIP);
		args.putInt(Tag.TAG_PORT, port);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_input_password,
				container, false);
		// Inside a DialogFragment the dialog already exists when onCreateView runs, so its title
		// can be set here.
		getDialog().setTitle(R.string.ui_input_password);

		rootView.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText editPwd = (EditText) rootView.findViewById(R.id.editText_password);
				// The upload fragment is looked up by its class-name tag, the tag MainActivity
				// adds it under, so it must already be attached when OK is pressed.
				UploadTaskFragment uploadFragment = (UploadTaskFragment) getFragmentManager()
						.findFragmentByTag(UploadTaskFragment.class.getName());
				// The port is passed as its decimal string, so 8001 becomes "8001". The password
				// goes as typed, and may be empty.
				uploadFragment.startTask(getArguments().getString(Tag.TAG_IP),
						Integer.toString(getArguments().getInt(Tag.TAG_PORT)),
						editPwd.getText().toString());
				dismiss();
			}
		});
		rootView.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return rootView;
	}
}
