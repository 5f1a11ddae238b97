package com.cynorix.remotemobile;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Retained fragment that polls the native connection state on a timer thread. Dialog changes
 * requested while detached or after the state is saved are remembered and replayed in onResume.
 */
public class ReconnectTaskFragment extends Fragment {

	// Message id
	private static final int					MSG_SHOW_PROGRESS					= 0;
	private static final int					MSG_CLOSE_PROGRESS					= 1;
	private static final int					MSG_SYSTEMMENU_FAIL					= 103;
	public static final int						MSG_RECONNECT_FAIL					= 106;
	public static final int						MSG_CIN_COMPARE_FAIL				= 115;

	// Global Variables
	private Timer								m_timer;
	private ReconnectTimerTask					m_timerTask;
	private int									m_reconnectMax						= Define.RECONNECT_MAX_TIMES;
	private int									m_reconnectPeriod					= Define.RECONNECT_PERIOD;
	private boolean								m_bReconnectUnlimited				= Define.RECONNECT_UNLIMITED;
	private boolean								m_bWaitForNewProgressDialog;
	private boolean								m_bWaitForDismissProgressDialog;
	private boolean								m_bWaitForNewErrDialog;
	private int									m_errno;
	private boolean m_bStateSaved;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/*
		 * When changing configurations, simply retain the Fragment and its state without being destroyed.
		 * This call does not cause onDestroy() to be called on the instance and it can be re-attached to new
		 * Activity instances through onAttach(Activity)
		 */
		setRetainInstance(true);
		// start Reconnect Timer Task
		m_reconnectMax = getArguments().getInt(Tag.TAG_RECONNECT_MAX);
		m_reconnectPeriod = getArguments().getInt(Tag.TAG_RECONNECT_PERIOD);
		m_bReconnectUnlimited = getArguments().getBoolean(Tag.TAG_RECONNECT_UNLIMITED);
		// Starts polling at once and then every m_reconnectPeriod ms. The period must be positive,
		// because Timer.schedule rejects zero and a missing key reads as 0.
		startTask(0, m_reconnectPeriod);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v("eRemote", "ReconnectTaskFragment::onDestroy()");
		cancelTask();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.v("eRemote", "ReconnectTaskFragment::onAttach()");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.v("eRemote", "ReconnectTaskFragment::onDetach()");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// After this point fragment transactions would lose state, so dialog work is queued until
		// onResume.
		m_bStateSaved = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		m_bStateSaved = false;
		// A pending dismiss cancels a pending show, so a reconnect that has already succeeded does
		// not reopen the progress dialog.
		if (m_bWaitForDismissProgressDialog) {
			dismissProgress();
			m_bWaitForNewProgressDialog = false;
		}
		if (m_bWaitForNewProgressDialog) {
			showProgress();
		}
		if (m_bWaitForNewErrDialog) {
			showAlertError(m_errno);
		}
	}

	private class ReconnectTimerTask extends TimerTask {
		private int tryConnect = 0;

		public void run() {

			// A calibration window ends polling for good. The task cancels itself, because the main
			// thread clears m_timer when the fragment is destroyed. Setting tryConnect to the max
			// also blocks the attempt branch if one more run is already scheduled.
			if (Native.jniIsCalibrateWin()) {
				cancel();
				tryConnect = m_reconnectMax;
				m_handler.sendEmptyMessage(MSG_SYSTEMMENU_FAIL);

			} // jniIsCalibrateWin()
			else if (Native.jniIsFailConnect() && tryConnect < m_reconnectMax) {
				// The progress dialog is shown only on the first attempt of a burst, not on every
				// tick.
				if( tryConnect == 0){
					m_handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
				}
				int res = Native.jniReconnecting();
				// -2 is final: no more retries, only the compare-failure alert.
				if (res == -2) {
					cancel();
					tryConnect = m_reconnectMax;
					m_handler.sendEmptyMessage(MSG_CIN_COMPARE_FAIL);
				} else if (res == -1) {// Can not reconnecting
					// In unlimited mode tryConnect stays below the max, so retries go on every
					// period until success or another failure code.
					if (!m_bReconnectUnlimited) { // limited
						++tryConnect; // increase the number of reconnecting
					}
					// For example, with max 3 the third -1 in a row cancels the task and reports
					// failure.
					if (tryConnect == m_reconnectMax) { // times of reconnecting == max times
						cancel();
						m_handler.sendEmptyMessage(MSG_RECONNECT_FAIL);
					}
				} else if (res == 0) {
					m_handler.sendEmptyMessage(MSG_CLOSE_PROGRESS);
					// Resetting lets a later drop get the full number of attempts again and show
					// progress again.
					tryConnect = 0; // reconnect success, clear the number of reconnecting
				}
			}
		}
	}

	/**
	 * The Handler is bound to the looper of the thread that builds the fragment. Results from the
	 * timer thread are handled there, where dialogs may be touched.
	 */
	Handler	m_handler	= new Handler(new Handler.Callback() {
							@Override
							public boolean handleMessage(Message msg) {
								switch (msg.what) {
									case MSG_SHOW_PROGRESS:
										showProgress();
										break;
									case MSG_CLOSE_PROGRESS:
										dismissProgress();
										break;
									case MSG_SYSTEMMENU_FAIL:
									case MSG_RECONNECT_FAIL:
									case MSG_CIN_COMPARE_FAIL:
										
										// cancelTask also dismisses the progress dialog before the
										// alert is shown.
										cancelTask();
										// show the error dialog for this message
										showAlertError(msg.what);
										
										break;
								}
								return true;
							}
						});

	public void startTask(int delay, int period) {
		// Does nothing while a timer exists. A cancelled Timer cannot be rescheduled, so
		// cancelTask clears it to allow a new start.
		if (m_timer == null) {
			m_timer = new Timer(true);
			m_timerTask = new ReconnectTimerTask();
			m_timer.schedule(m_timerTask, delay, period);
		}
	}

	public void cancelTask() {
		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
			m_timerTask = null;
		}
		dismissProgress();
	}

	public void showProgress() {
		// Deferred while not added to an activity or after state save, and shown in onResume.
		if (!isAdded() || m_bStateSaved) {
			m_bWaitForNewProgressDialog = true;
			return;
		}
		m_bWaitForNewProgressDialog = false;
		ProgressFragment dlg = (ProgressFragment) getFragmentManager()
				.findFragmentByTag(ProgressFragment.class.getName());
		if (dlg == null) {
			dlg = ProgressFragment.newInstance(ProgressDialog.STYLE_SPINNER,
					getString(R.string.ui_reconnect));
			dlg.show(getFragmentManager(), ProgressFragment.class.getName());
		}
	}

	public void dismissProgress() {
		if (!isAdded() || m_bStateSaved) {
			m_bWaitForDismissProgressDialog = true;
			return;
		}
		m_bWaitForDismissProgressDialog = false;
		ProgressFragment dlg = (ProgressFragment) getFragmentManager()
				.findFragmentByTag(ProgressFragment.class.getName());
		if (dlg != null) {
			dlg.dismiss();
		}
	}

	public void showAlertError(int errno) {
		m_errno = errno;
		if (!isAdded() || m_bStateSaved) {
			m_bWaitForNewErrDialog = true;
			return;
		}
		m_bWaitForNewErrDialog = false;
		AlertOKFragment dlg = (AlertOKFragment) getFragmentManager()
				.findFragmentByTag(AlertOKFragment.class.getName());
		if (dlg == null) {
			String strMsg = "message_" + errno;
			// Needs a string resource named message_<errno>, for example message_106 for
			// MSG_RECONNECT_FAIL.
			int strID = getResources().getIdentifier(strMsg, "string", getActivity().getPackageName());
			dlg = AlertOKFragment.newInstance(getString(strID));
			dlg.show(getFragmentManager(), AlertOKFragment.class.getName());
		}
	}
}
