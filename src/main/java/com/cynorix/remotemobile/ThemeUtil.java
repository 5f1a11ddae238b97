/*
 * Keeps one process-wide theme choice and applies it to activities. setPreferenceTheme reads the
 * stored preference and sets the matching platform theme. changeToTheme records a new choice and
 * recreates the calling activity and every registered activity.
 */
package com.cynorix.remotemobile;

import android.app.Activity;
import android.preference.PreferenceManager;

import java.util.LinkedList;

public class ThemeUtil {
	public final static int					THEME_HOLO							= 0;
	public final static int					THEME_HOLO_LIGHT_DARK_ACTION_BAR	= 1;
	public final static int					THEME_DEVICE						= 2;

	private static int						m_theme								= THEME_HOLO;
	/**
	 * Holds the activities to recreate on a theme change. addActionActivity skips duplicates, and
	 * entries stay until removeActionActivity is called.
	 */
	private static LinkedList<Activity>			m_activities							= new LinkedList<Activity>();

	public static void addActionActivity(Activity activity) {
		if (!m_activities.contains(activity)) {
			m_activities.offerLast(activity);
		}
	}

	public static void removeActionActivity(Activity activity) {
		m_activities.removeFirstOccurrence(activity);
	}

	public static void changeToTheme(Activity activity, int theme) {
		// Passing the current theme does nothing, so no activity is recreated.
		if (m_theme != theme) {
			m_theme = theme;
			activity.recreate();
			for (Activity item : m_activities) {
				item.recreate();
			}
		}
	}

	// set theme when create activity
	public static void setPreferenceTheme(Activity activity) {
		String theme = PreferenceManager.getDefaultSharedPreferences(activity)
				.getString(activity.getString(R.string.pref_key_theme), "0");
		// The preference is stored as a string and defaults to "0", which is THEME_HOLO. A
		// non-numeric value makes parseInt throw.
		onActivityCreateSetTheme(activity, Integer.parseInt(theme));
	}

	private static void onActivityCreateSetTheme(Activity activity, int theme) {
		m_theme = theme;
		// Any value other than 1 or 2 falls back to Theme_Holo.
		switch (m_theme) {
		case THEME_HOLO_LIGHT_DARK_ACTION_BAR:
			activity.setTheme(android.R.style.Theme_Holo_Light_DarkActionBar);
			break;
		case THEME_DEVICE:
			activity.setTheme(android.R.style.Theme_DeviceDefault);
			break;
		case THEME_HOLO:
		default:
			activity.setTheme(android.R.style.Theme_Holo);
			break;
		}
	}
}
