/*
 * Runs one HMI search in the background and, when it finishes, either shows a "not found" layout
 * or replaces the container with an HMI list fragment that carries the results. onCreate starts
 * the AsyncTask; doInBackground stores the native result in m_hmiList, and onPostExecute picks the
 * outcome on the main thread. The fragment is retained across configuration changes, so
 * onActivityCreated re-applies the layout from the task status. A navigation requested after
 * onSaveInstanceState is remembered and replayed in onResume.
 */
package com.cynorix.remotemobile;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SearchTaskFragment extends Fragment {

	private SearchAsyncTask		m_task;
	private String[]			m_hmiList;
	private boolean				m_bStateSaved;
	/**
	 * Set when gotoHMIListFragment was deferred by a saved state, so that onResume performs the
	 * navigation.
	 */
	private boolean				m_bWaitForGoToHMIListFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/*
		 * When changing configurations, simply retain the Fragment and its state without being destroyed.
		 * This call does not cause onDestroy() to be called on the instance and it can be re-attached to
		 * new Activity instances through onAttach(Activity)
		 */
		setRetainInstance(true);
		startTask();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelTask();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_progress, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A null task or an unfinished task shows the progress layout. Only a finished task shows
		// the not-found text.
		if (m_task == null) {
			switchLayout(true);
		} else {
			if (m_task.getStatus() == AsyncTask.Status.FINISHED) {
				switchLayout(false);
			} else {
				switchLayout(true);
			} 
		}

	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		m_bStateSaved = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		m_bStateSaved = false;
		if (m_bWaitForGoToHMIListFragment) {
			gotoHMIListFragment();
		}
	}

	private class SearchAsyncTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Searching HMI
			m_hmiList = Native.jniSearchHMI();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (m_hmiList == null) {
				switchLayout(false);
			} else {
				gotoHMIListFragment();
			}
		}
	}

	public void startTask() {
		// A running task is left alone, so repeated calls start at most one search at a time.
		if (isTaskRunning() == false) {
			m_task = new SearchAsyncTask();
			m_task.execute();
			switchLayout(true);
			Log.v("eRemote", "Start Search task");
		}
	}

	public void cancelTask() {
		if (m_task != null) {
			if (m_task.getStatus() == AsyncTask.Status.RUNNING) {
				m_task.cancel(true);
			}
		}
		m_task = null;
	}

	public boolean isTaskRunning() {
		boolean re = false;
		if (m_task != null) {
			if (m_task.getStatus() == AsyncTask.Status.RUNNING) {
				Log.v("eRemote", "Start Search task in RUNNING");
				re = true;
			} else {
				Log.v("eRemote", "Start Search task not in RUNNING");
			}
		}
		return re;
	}

	public void gotoHMIListFragment() {
		// Committing a transaction after onSaveInstanceState throws IllegalStateException, so the
		// navigation waits for onResume.
		if (m_bStateSaved) {
			m_bWaitForGoToHMIListFragment = true;
			return;
		}
		m_bWaitForGoToHMIListFragment = false;
		Fragment fragment = getFragmentManager().findFragmentByTag(HMIListFragment.class.getName());
		// The tag lookup keeps a repeated call from adding a second list fragment.
		if (fragment == null) {
			fragment = new HMIListFragment();
			Bundle args = new Bundle();
			args.putStringArray(Tag.TAG_HMI, m_hmiList);
			fragment.setArguments(args);
			getFragmentManager().beginTransaction()
					.replace(R.id.container, fragment, HMIListFragment.class.getName())
					.commit();
		}
	}

	public void switchLayout(boolean bShowProgress) {
		// When startTask runs from onCreate there is no view yet, so nothing changes.
		// onActivityCreated later sets the layout from the task status.
		if (getView() != null) {
			int visibleP;
			int visibleT;
			if (bShowProgress) {
				visibleP = View.VISIBLE;
				visibleT = View.GONE;
			} else {
				visibleP = View.GONE;
				visibleT = View.VISIBLE;
			}
			TextView textViewFinding = (TextView) getActivity().findViewById(R.id.textViewFinding);
			textViewFinding.setVisibility(visibleP);

			ProgressBar bar = (ProgressBar) getActivity().findViewById(R.id.progressBarSearch);
			bar.setVisibility(visibleP);

			TextView textViewNoFind = (TextView) getActivity().findViewById(R.id.textViewNoFind);
			textViewNoFind.setVisibility(visibleT);
		}
	}
}
