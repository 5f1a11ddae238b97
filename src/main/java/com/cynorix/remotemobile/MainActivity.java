package com.cynorix.remotemobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The start: searches the HMI panels and holds the upload task that the password dialog runs.
 */
public class MainActivity extends Activity {

	static {
		// Native's entry points live in this library, so it is loaded before any Native call.
		System.loadLibrary("remotemobile");
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set theme before setContentView()
		ThemeUtil.setPreferenceTheme(this);
		ThemeUtil.addActionActivity(this);
		setContentView(R.layout.activity_main);

		// Retained fragments come back by themselves after recreation.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, new SearchTaskFragment(),
							SearchTaskFragment.class.getName())
					.add(new UploadTaskFragment(), UploadTaskFragment.class.getName())
					.commit();
		}
	}

	protected void onStart() {
		super.onStart();

		// Set Orientation
		OrientationUtil.setPreferenceOrientation(this);
	}

	protected void onDestroy() {
		ThemeUtil.removeActionActivity(this);
		super.onDestroy();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet = true;

		switch (item.getItemId()) {
		case R.id.action_refresh:
			SearchTaskFragment searchFragment = (SearchTaskFragment) getFragmentManager()
					.findFragmentByTag(SearchTaskFragment.class.getName());
			// The search fragment is gone once the list has replaced it.
			if (searchFragment != null) {
				searchFragment.startTask();
			} else {
				getFragmentManager().beginTransaction()
						.replace(R.id.container, new SearchTaskFragment(),
								SearchTaskFragment.class.getName())
						.commit();
			}
			break;
		case R.id.action_settings:
			startActivity(new Intent(this, SettingsActivity.class));
			break;
		default:
			bRet = super.onOptionsItemSelected(item);
			break;
		}

		return bRet;
	}
}
