/*
 * Hosts the remote panel view for one connected HMI and decides when the connection is closed.
 * onCreate builds a MainSurfaceView sized from the panel extras in the intent and sends the
 * refresh setting to native code on first creation. It also adds a reconnect task fragment once,
 * with settings taken from preferences. A back press asks for confirmation, and a yes or OK answer
 * sets m_bPainterComplete and finishes. onDestroy calls jniDisconnect only when that flag is set,
 * so destruction for any other reason leaves the connection open.
 */
package com.cynorix.remotemobile;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

public class PainterActivity extends Activity implements
		AlertYesNoFragment.AlertYesNoCallbacks,
		AlertOKFragment.AlertOKCallbacks {

	private boolean m_bPainterComplete;
	private MainSurfaceView m_painterView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set theme before setContentView()
		ThemeUtil.setPreferenceTheme(this);

		// Set title
		String strHmiIP = getIntent().getStringExtra("HMI_IP");
		setTitle(strHmiIP);

		// Get panel width & height
		int panelW = getIntent().getIntExtra("PANEL_W", 640);
		int panelH = getIntent().getIntExtra("PANEL_H", 480);

		m_bPainterComplete = false;

		// Setting MainSurfaceView as root
		m_painterView = new MainSurfaceView(this, panelW, panelH);
		setContentView(m_painterView);

		// Set Screen update delay
		if (savedInstanceState == null) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			int val = settings.getInt(getString(R.string.pref_key_refresh),
					Define.SCREEN_REFRESH);
			Native.jniViewParsePostInit(val);
		}

		// Get thread task fragment
		ReconnectTaskFragment reconnectFragment = (ReconnectTaskFragment) getFragmentManager()
				.findFragmentByTag(ReconnectTaskFragment.class.getName());
		// Looked up by its tag so that a re-created activity reuses the fragment already added
		// rather than adding a second one with fresh settings.
		if (reconnectFragment == null) {
			reconnectFragment = new ReconnectTaskFragment();

			// Set reconnect parameter
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(this);
			int reconnect_period = settings.getInt(
					getString(R.string.pref_key_reconnect_delaytime),
					Define.RECONNECT_PERIOD);
			int reconnect_max = settings.getInt(
					getString(R.string.pref_key_reconnect_times),
					Define.RECONNECT_MAX_TIMES);
			boolean reconnect_unlimited = settings.getBoolean(
					getString(R.string.pref_key_reconnect_unlimit),
					Define.RECONNECT_UNLIMITED);

			Bundle args = new Bundle();
			args.putInt(Tag.TAG_RECONNECT_MAX, reconnect_max);
			args.putInt(Tag.TAG_RECONNECT_PERIOD, reconnect_period);
			args.putBoolean(Tag.TAG_RECONNECT_UNLIMITED, reconnect_unlimited);

			reconnectFragment.setArguments(args);

			// fragment no added, first to startup
			getFragmentManager().beginTransaction().add(reconnectFragment,
					ReconnectTaskFragment.class.getName()).commit();

		}
	}

	protected void onStart() {
		Log.v("eRemote", "Painter Activity onStart");
		super.onStart();

		// Set Orientation
		OrientationUtil.setPreferenceOrientation(this);
	}

	protected void onResume() {
		super.onResume();

	}

	protected void onPause() {
		super.onPause();

	}

	protected void onStop() {
		super.onStop();

	}

	protected void onDestroy() {
		if (m_bPainterComplete) {
			Native.jniDisconnect();
		}

		super.onDestroy();

	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	public void onBackPressed() {

		// Back never finishes the activity directly; it only opens the confirmation dialog.
		showExitAlert();
	}

	@Override
	public void onAlertYesClick() {
		onCompleteExit();

	}

	@Override
	public void onAlertOKClick() {
		onCompleteExit();

	}

	public void onCompleteExit() {
		m_bPainterComplete = true; // set flag to disconnect
		finish();

	}

	void showExitAlert() {
		// Create an instance of the dialog fragment and show it
		AlertYesNoFragment dialog = (AlertYesNoFragment) getFragmentManager()
				.findFragmentByTag(AlertYesNoFragment.class.getName());
		// Nothing is shown when a dialog with this tag already exists, so repeated back presses
		// don't stack dialogs.
		if (dialog == null) {
			dialog = AlertYesNoFragment.newInstance(getString(R.string.app_name),
					getString(R.string.ui_confirm_disconnect));
			dialog.show(getFragmentManager(),
					AlertYesNoFragment.class.getName());
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.painter, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		boolean bRet = true;

		int id = item.getItemId();
		// Items handled here return true; all others return the superclass result.
		switch (id) {
		case R.id.action_undoscreen:
			if (m_painterView != null)
				m_painterView.resetTransform();
			break;
		case R.id.action_lockscreen:
			if (m_painterView != null)
				m_painterView.toggleLockMode(item);
			break;
		default:
			bRet = super.onOptionsItemSelected(item);
			break;
		}

		return bRet;
	}

	/**
	 * MainSurfaceView calls this to report changes to lock mode.
	 */
	public void showToast(int strID) {
		Toast toast = Toast.makeText(this, getString(strID),
				Toast.LENGTH_SHORT);
		toast.show();
	}

}
