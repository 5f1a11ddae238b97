/*
 * Applies the orientation stored as a string preference to the activity, defaulting to -1
 * (unspecified), and requests a change only when that value differs from the current request.
 */
package com.cynorix.remotemobile;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class OrientationUtil {

	public static void setPreferenceOrientation(Activity activity) {

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(activity);
		int val = Integer.parseInt(settings.getString(
				activity.getString(R.string.pref_key_orientation), "-1"));

		if (activity.getRequestedOrientation() != val)
			activity.setRequestedOrientation(val);
	}
}
