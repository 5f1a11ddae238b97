package com.cynorix.remotemobile;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * Sets the preferences that the other screens read.
 */
public class SettingsActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	protected void onCreate(Bundle savedInstanceState) {
		// Set theme before PreferenceActivity creates the screen's views
		ThemeUtil.setPreferenceTheme(this);
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.pref_general);

		int keys[] = { R.string.pref_key_refresh, R.string.pref_key_reconnect_times,
				R.string.pref_key_reconnect_delaytime };
		for (int key : keys) {
			((NumberPickerPreference) findPreference(getString(key))).setSummary();
		}
	}

	protected void onStart() {
		super.onStart();

		// Set Orientation
		OrientationUtil.setPreferenceOrientation(this);
	}

	protected void onResume() {
		super.onResume();
		PreferenceManager.getDefaultSharedPreferences(this)
				.registerOnSharedPreferenceChangeListener(this);
	}

	protected void onPause() {
		PreferenceManager.getDefaultSharedPreferences(this)
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences settings, String key) {
		// The saved theme is applied to this screen and to every registered activity.
		if (key.equals(getString(R.string.pref_key_theme))) {
			ThemeUtil.changeToTheme(this, Integer.parseInt(settings.getString(key, "0")));
		}
	}
}
