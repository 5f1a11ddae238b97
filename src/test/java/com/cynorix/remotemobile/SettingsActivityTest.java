/*
 * Robolectric tests of the settings screen and of where its values arrive. The screen is started
 * with the intent that MainActivity's settings item sends. The tests check the number pickers'
 * summaries and stored ints, the reconnect count in ReconnectTaskFragment's arguments, the
 * recreation that a theme change causes, the theme the screen is drawn in, and the orientation the
 * next activity requests.
 */
package com.cynorix.remotemobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.NumberPicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The settings screen, opened from the main menu, and the code that reads what it sets. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/**
	 * Controllers in start order; tearDown destroys them in reverse, so settings and painter go
	 * before main.
	 */
	private final List<ActivityController<?>> m_controllers = new ArrayList<ActivityController<?>>();
	private ActivityController<MainActivity> m_main;

	@After
	public void tearDown() {
		for (int i = m_controllers.size() - 1; i >= 0; i--)
			m_controllers.get(i).pause().stop().destroy();
	}

	private <T extends android.app.Activity> ActivityController<T> start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		m_controllers.add(controller);
		return controller;
	}

	/**
	 * The panel list and project are written first, so a test can later connect from this
	 * MainActivity. The settings intent comes from the main menu click, so it is the one the app
	 * sends.
	 */
	private SettingsActivity settings() throws Exception {
		Panels.list("Boiler PX-700 127.0.0.1 8001 1234 a.txt");
		Panels.write("a.txt", "panel 320 240");
		m_main = start(MainActivity.class, null);
		shadowOf(m_main.get()).clickMenuItem(R.id.action_settings);
		return start(SettingsActivity.class, shadowOf(m_main.get()).getNextStartedActivity()).get();
	}

	/** Opens the picker's dialog, turns it to value as a user would and closes it with button. */
	private static void pick(SettingsActivity settings, int key, int value,
			int button) throws Exception {
		NumberPickerPreference pref = (NumberPickerPreference) settings
				.findPreference(settings.getString(key));
		// performClick opens the preference's dialog; its NumberPicker has the id
		// R.id.refreshPicker for every key.
		pref.performClick(settings.getPreferenceScreen());
		AlertDialog dialog = (AlertDialog) pref.getDialog();
		NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.refreshPicker);
		// setValue does not notify the picker's listener, so the private listener is fetched by
		// reflection and called with the old and new value, as a user's turn would call it.
		Field listener = NumberPicker.class.getDeclaredField("mOnValueChangeListener");
		listener.setAccessible(true);
		int old = picker.getValue();
		picker.setValue(value);
		((NumberPicker.OnValueChangeListener) listener.get(picker)).onValueChange(picker, old, value);
		// The button decides the outcome: positive saves the value and negative discards it.
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void confirmedNumberIsSavedAndReachesTheReconnectTask() throws Exception {
		SettingsActivity settings = settings();
		NumberPickerPreference pref = (NumberPickerPreference) settings
				.findPreference(settings.getString(R.string.pref_key_reconnect_times));
		// With nothing saved the summary shows the default of 3. After 7 is confirmed, both the
		// summary and the stored int are 7.
		assertEquals("3 tries", pref.getSummary());

		pick(settings, R.string.pref_key_reconnect_times, 7, AlertDialog.BUTTON_POSITIVE);
		assertEquals("7 tries", pref.getSummary());
		assertEquals(7, PreferenceManager.getDefaultSharedPreferences(settings)
				.getInt(settings.getString(R.string.pref_key_reconnect_times), 0));

		// The painter opened afterwards passes the stored count to its reconnect fragment as
		// TAG_RECONNECT_MAX.
		Intent intent = Panels.connect(m_main.get(), 0, "1234");
		PainterActivity painter = start(PainterActivity.class, intent).get();
		assertEquals(7, painter.getFragmentManager()
				.findFragmentByTag(ReconnectTaskFragment.class.getName()).getArguments()
				.getInt(Tag.TAG_RECONNECT_MAX));
	}

	@Test
	public void cancelledNumberIsNotSaved() throws Exception {
		SettingsActivity settings = settings();
		// A cancelled 99 leaves the key absent, so not even a default is written.
		pick(settings, R.string.pref_key_refresh, 99, AlertDialog.BUTTON_NEGATIVE);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
		assertFalse(prefs.contains(settings.getString(R.string.pref_key_refresh)));
	}

	@Test
	public void anotherThemeRecreatesTheMainScreen() throws Exception {
		SettingsActivity settings = settings();
		MainActivity before = m_main.get();
		((ListPreference) settings.findPreference(settings.getString(R.string.pref_key_theme)))
				.setValue("1");
		// setValue saves the choice, and onSharedPreferenceChanged passes it to ThemeUtil. The
		// main activity is then recreated, so the controller holds a new instance; value "1" gives
		// Theme_Holo_Light_DarkActionBar.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotSame(before, m_main.get());
		assertEquals(android.R.style.Theme_Holo_Light_DarkActionBar, m_main.get().getThemeResId());
	}

	@Test
	public void screenIsDrawnInTheSavedTheme() throws Exception {
		SettingsActivity settings = settings();
		// With nothing saved the theme is Theme_Holo. The window background comes from that
		// theme's windowBackground, so the theme was set before the views were built.
		assertEquals(android.R.style.Theme_Holo, settings.getThemeResId());
		TypedValue holo = new TypedValue();
		settings.getTheme().resolveAttribute(android.R.attr.windowBackground, holo, true);
		assertEquals(holo.resourceId,
				shadowOf(settings.getWindow().getDecorView().getBackground()).getCreatedFromResId());
	}

	@Test
	public void chosenOrientationIsRequestedByTheNextActivity() throws Exception {
		SettingsActivity settings = settings();
		((ListPreference) settings.findPreference(settings.getString(R.string.pref_key_orientation)))
				.setValue("0");
		// Orientation "0" is requested as landscape by the next activity started, which reads it
		// in onStart.
		MainActivity next = start(MainActivity.class, null).get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, next.getRequestedOrientation());
	}
}
