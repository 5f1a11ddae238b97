/*
 * Runs a panel view parse for one IP address in a retained fragment and drives its progress and
 * error dialogs by tag. startTask creates a ParseAsyncTask. Its onPreExecute shows the progress
 * dialog and starts a ParseThread for the native parse, while doInBackground polls native progress
 * into the dialog until that thread flags completion. Success starts PainterActivity with the IP
 * and panel size, and failure shows an alert. Dialog calls made while detached or after state is
 * saved are stored in flags and replayed in onResume.
 */
package com.cynorix.remotemobile;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

public class ParseTaskFragment extends Fragment {
	private ParseAsyncTask m_task;
	private final String TAG_PROGRESS = "PARSE_PROGRESS";
	private final String TAG_ALERT = "PARSE_ALERT";
	private int m_errno;
	/**
	 * Callback interface for reporting the parse task's result to the Activity
	 */
	interface TaskCallbacks {
		void onParseTaskComplete(int ret, int errno);
	}

	/**
	 * Set from onSaveInstanceState until the next onResume. While it is set, dialog work is
	 * deferred, since committing a fragment transaction after state is saved throws.
	 */
	private boolean m_bStateSaved;
	private boolean m_bWaitForNewProgressDialog;
	private int m_waitForDismissProgressDialog;
	private final int PROGRESS_DISMISS_FALSE = 0;
	private final int PROGRESS_DISMISS_TRUE_TO_MAX = 1;
	private final int PROGRESS_DISMISS_TRUE = 2;
	private boolean m_bWaitForNewErrDialog;
			
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this fragment, with its running task and flags, across configuration changes such
		// as rotation.
		setRetainInstance(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelTask();
	}

	@Override
	public void onResume() {
		super.onResume();
		m_bStateSaved = false;
		// A pending dismiss runs first and cancels any pending show, so a task that ended while
		// paused does not reopen its dialog. If onPostExecute ran while paused, this dismisses to
		// max, and a deferred alert, if any, is shown after it.
		if (m_waitForDismissProgressDialog == PROGRESS_DISMISS_TRUE_TO_MAX) {
			dismissProgress(true);
			m_bWaitForNewProgressDialog = false;
		}
		else if (m_waitForDismissProgressDialog == PROGRESS_DISMISS_TRUE) {
			dismissProgress(false);
			m_bWaitForNewProgressDialog = false;
		}
		if (m_bWaitForNewProgressDialog)
			showProgress();
		if (m_bWaitForNewErrDialog)
			showAlertError(m_errno);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		m_bStateSaved = true;
	}
		
	public void startTask(String strIP) {
		// Ignored while a task runs. Clearing the deferred flags keeps dialogs from an earlier run
		// from reappearing on the next resume.
		if (!isTaskRunning()) {
			m_bWaitForNewErrDialog = false;
			m_bWaitForNewProgressDialog = false;
			m_waitForDismissProgressDialog = PROGRESS_DISMISS_FALSE;
			m_task = new ParseAsyncTask(strIP);
			m_task.execute();
		}
	}

	public void cancelTask() {
		if (m_task != null)
			if (m_task.getStatus() == AsyncTask.Status.RUNNING)
				m_task.cancel(true);
		m_task = null;
	}

	public boolean isTaskRunning() {
		return m_task != null && m_task.getStatus() == AsyncTask.Status.RUNNING;
	}

	public void showAlertError(int errno) {
		m_errno = errno;
		// A deferred alert is shown from onResume with the stored m_errno. The tag lookup keeps a
		// second alert from stacking. For example, errno -2 or 2 loads the string parse_err_2, and
		// a code without such a string shows the alert with no text.
		if (!isAdded() || m_bStateSaved)
			m_bWaitForNewErrDialog = true;
		else {
			m_bWaitForNewErrDialog = false;
			AlertOKFragment dlg = (AlertOKFragment) getFragmentManager()
					.findFragmentByTag(TAG_ALERT);
			if (dlg == null) {
				String strMsg="parse_err_"+Math.abs(errno);
				int strID=getResources().getIdentifier(strMsg, "string", getActivity().getPackageName());
				dlg = AlertOKFragment.newInstance(strID != 0 ? getString(strID) : null);
				dlg.show(getFragmentManager(), TAG_ALERT);
			}
		}
	}
	
	public void showProgress() {
		if (!isAdded() || m_bStateSaved)
			m_bWaitForNewProgressDialog = true;
		else {
			m_bWaitForNewProgressDialog = false;
			ProgressFragment dlg = (ProgressFragment) getFragmentManager()
					.findFragmentByTag(TAG_PROGRESS);
			if (dlg == null) {
				dlg = ProgressFragment.newInstance(
						ProgressDialog.STYLE_HORIZONTAL,
						getString(R.string.ui_parse));
				dlg.show(getFragmentManager(), TAG_PROGRESS);
			}
		}
	}

	public void dismissProgress(boolean bToMax) {
		if (!isAdded() || m_bStateSaved) {
			if (bToMax)
				m_waitForDismissProgressDialog = PROGRESS_DISMISS_TRUE_TO_MAX;
			else
				m_waitForDismissProgressDialog = PROGRESS_DISMISS_TRUE;
		} else {
			m_waitForDismissProgressDialog = PROGRESS_DISMISS_FALSE;
			ProgressFragment dlg = (ProgressFragment) getFragmentManager()
					.findFragmentByTag(TAG_PROGRESS);
			if (dlg != null) {
				if (bToMax) {
					// getMax returns 0 when no max was set or the dialog is gone, and the bar is
					// then left unchanged.
					int max = dlg.getMax();
					if (max != 0)
						dlg.setProgress(max);
				}
				dlg.dismiss();
			}
		}
	}

	private class ParseAsyncTask extends AsyncTask<Void, Integer, Void> {
		private ParseThread m_thread;
		private boolean m_bSetMax;
		private String m_strIP;
		private int m_parsingRes;
		private Integer m_panelW;
		private Integer m_panelH;
		private volatile boolean m_bJniParseComplete;
				
		public ParseAsyncTask(String strIP) {
			m_strIP = strIP;
			m_bSetMax = false;
			m_parsingRes = 0;
			m_panelW = new Integer(0);
			m_panelH = new Integer(0);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			int total = 0;
			// Ends on cancel or when ParseThread raises the completion flag. Nothing is published
			// until jniGetParsingTotal returns a positive count. From then on each pass publishes
			// (progress, total), for example (1200, 4800), and sleeps one millisecond.
			while (!isCancelled() && !m_bJniParseComplete) {
				try {
					if (total > 0) {
						publishProgress(Native.jniGetParsingProgress(), total);
					}
					else {
						total = Native.jniGetParsingTotal();
						if (total > 0)
							publishProgress(Native.jniGetParsingProgress(), total);
					}
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (!isAdded())
				return;
			ProgressFragment dlg = (ProgressFragment) getFragmentManager()
					.findFragmentByTag(TAG_PROGRESS);
			if (dlg != null)
			{
				// Max and number format are set once, from values[1], on the first update that
				// finds the dialog.
				if (!m_bSetMax) {
					dlg.setFormat("%1d/%2d bytes");
					dlg.setMax(values[1]);
					m_bSetMax = true;
				}
				dlg.setProgress(values[0]);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			m_parsingRes = 0;
			showProgress();
			// On pre-init failure the result becomes 5 and the task is cancelled before any parse
			// thread starts. doInBackground then exits at once, and onCancelled shows the alert
			// from parse_err_5.
			int ret=Native.jniViewParsePreInit(getActivity().getAssets());
			if (ret < 0) {
				m_parsingRes = 5;
				cancel(false);			
			}
			else {
				m_thread = new ParseThread();
				m_thread.start();
			}
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissProgress(true);
			// Zero means success. Any other code shows the matching alert after the progress bar
			// is filled and dismissed.
			if (m_parsingRes == 0) {
				Intent intent = new Intent(getActivity(), PainterActivity.class);
				intent.putExtra("HMI_IP", m_strIP);
				intent.putExtra("PANEL_W", m_panelW.intValue());
				intent.putExtra("PANEL_H", m_panelH.intValue());
				startActivity(intent);
			} else {
				showAlertError(m_parsingRes);
			}
		}
				
		@Override
		protected void onCancelled() {
			super.onCancelled();
			dismissProgress(false);			
			showAlertError(m_parsingRes);
		}
		
		private class ParseThread extends Thread {
			@Override
			public void run() {
				// Returns the result code and gets the width and height holders later read in
				// onPostExecute. The flag is raised before the one-second sleep, so polling does
				// not wait for it.
				m_parsingRes = Native.jniViewParseInit(m_panelW, m_panelH);
				Log.v("eRemote", "Panel Size:" + m_panelW.toString() + " , " + m_panelH.toString());
				m_bJniParseComplete = true;
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
