/*
 * A preference that lets the user pick an integer with a NumberPicker in a dialog and saves it as
 * an int. The constructor reads the bounds, unit and summary text from raw XML attributes. The
 * working value m_setValue is set in onSetInitialValue and shown when the dialog binds. It is
 * updated as the picker changes, and is persisted with a refreshed summary only when the dialog
 * closes with a positive result.
 */
package com.cynorix.remotemobile;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

public class NumberPickerPreference extends DialogPreference {
	private int m_defMaximum = 0;// default is 0
	private int m_defMinimum = 0;// default is 0
	private int m_defValue = 0;// default is 0
	private String m_unit;
	private String m_summary;

	private NumberPicker m_picker = null;
	/**
	 * Starts at 0, because field initializers run before the constructor parses defaultValue;
	 * onSetInitialValue supplies the real starting value.
	 */
	private int m_setValue = m_defValue;

	public NumberPickerPreference(Context context) {
		this(context, null);
	}

	public NumberPickerPreference(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.dialogPreferenceStyle);
	}

	public NumberPickerPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		int count = attrs.getAttributeCount();
		for (int i = 0; i < count; i++) {
			String attr = attrs.getAttributeName(i);
			String val = attrs.getAttributeValue(i);

			// Attribute names are matched case-insensitively, and the maximum, minimum and
			// defaultValue values must be literal decimal integers because they are parsed
			// directly.
			if (attr.equalsIgnoreCase("maximum"))
				m_defMaximum = Integer.parseInt(val);
			else if (attr.equalsIgnoreCase("minimum"))
				m_defMinimum = Integer.parseInt(val);
			else if (attr.equalsIgnoreCase("defaultValue"))
				m_defValue = Integer.parseInt(val);
			else if (attr.equalsIgnoreCase("summary")) {
				// Drops the first character of the raw value, the '@' of a resource reference, and
				// parses the rest as the id of a string resource.
				m_summary = context.getResources().getString(
						Integer.parseInt(val.substring(1)));
			} else if (attr.equalsIgnoreCase("unit"))
				m_unit = val;
		}

		setDialogLayoutResource(R.layout.preference_refresh_picker);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		Log.v("eRemote", "onBindDialogView");

		m_picker = (NumberPicker) view.findViewById(R.id.refreshPicker);
		if (m_picker != null) {
			m_picker.setMinValue(m_defMinimum);
			m_picker.setMaxValue(m_defMaximum);
			// Shows the current working value each time the dialog binds.
			m_picker.setValue(m_setValue);

			m_picker
					.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
						public void onValueChange(NumberPicker picker,
								int oldVal, int newVal) {
							m_setValue = newVal;
						}
					});
		}

		TextView textview = (TextView) view
				.findViewById(R.id.refreshPickerUnit);
		if (textview != null) {
			if (m_unit != null)
				textview.setText(m_unit);
			else
				textview.setText("");
		}
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult); // This line must be called

		if (positiveResult) {
			persistInt(m_setValue);
			setSummary();
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		if (restoreValue) {
			// Falls back to the minimum when nothing has been persisted yet.
			m_setValue = getPersistedInt(m_defMinimum);
		} else {
			// The default arrives as the string returned by onGetDefaultValue, so it is parsed
			// here.
			m_setValue = Integer.parseInt(defaultValue.toString());
		}
	}

	public void setSummary() {
		// m_summary must hold exactly one integer format specifier, such as "%d".
		setSummary(String.format(m_summary, m_setValue));
	}
}
