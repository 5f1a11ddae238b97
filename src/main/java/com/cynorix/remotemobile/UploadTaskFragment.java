/*
 * A retained, UI-less fragment runs a native upload in the background and reports it through a
 * horizontal progress dialog. After a successful upload it starts the companion ParseTaskFragment
 * with the same IP; after a failure it shows an error alert. The flow is startTask, then
 * onPreExecute showing progress, then doInBackground starting a native thread and polling its
 * counters, then onPostExecute dismissing the dialog and checking the native error code. Dialog
 * requests made while the fragment is detached or its state is saved are stored in flags, and
 * onResume carries them out later.
 */
package com.cynorix.remotemobile;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;

public class UploadTaskFragment extends Fragment {

    private final String TAG_PROGRESS = "UPLOAD_PROGRESS";
    private final String TAG_ALERT = "UPLOAD_ALERT";
    
    /**
     * Pending dismissal requests: 0 means none, 1 means fill the bar to max and then dismiss, 2
     * means dismiss only. dismissProgress sets them while dialogs cannot be touched, and onResume
     * consumes them.
     */
    private final int PROGRESS_DISMISS_FALSE = 0;
    private final int PROGRESS_DISMISS_TRUE_TO_MAX = 1;
    private final int PROGRESS_DISMISS_TRUE = 2;

    interface TaskCallbacks {
        void onUploadTaskComplete();
    }
    
    private UploadAsyncTask m_task;
    private ParseTaskFragment m_parseTaskFragment;
    private int m_errno;
    /**
     * This is true from onSaveInstanceState until onResume. Dialog show and dismiss commit
     * fragment transactions, which can throw IllegalStateException after state is saved, so they
     * are deferred instead.
     */
    private boolean m_bStateSaved;
    private boolean m_bWaitForNewProgressDialog;
    private boolean m_bWaitForNewErrDialog;
    private int m_waitForDismissProgressDialog;
    
    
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
        // Retained so the running task and the pending-dialog flags survive activity recreation.
        setRetainInstance(true);
        
        // Looking the fragment up by its class-name tag reuses an existing instance after
        // recreation instead of adding a duplicate.
        m_parseTaskFragment = (ParseTaskFragment) getFragmentManager()
                .findFragmentByTag(ParseTaskFragment.class.getName());
        if (m_parseTaskFragment == null) {
            m_parseTaskFragment = new ParseTaskFragment();
            getFragmentManager().beginTransaction()
                    .add(m_parseTaskFragment, ParseTaskFragment.class.getName())
                    .commit();
        }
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
        // A pending dismissal is replayed first and clears any pending show, so a finished upload
        // does not reopen the progress dialog.
        if (m_waitForDismissProgressDialog == PROGRESS_DISMISS_TRUE_TO_MAX) {
            dismissProgress(true);
            m_bWaitForNewProgressDialog = false;
        } else if (m_waitForDismissProgressDialog == PROGRESS_DISMISS_TRUE) {
            dismissProgress(false);
            m_bWaitForNewProgressDialog = false;
        }

        if (m_bWaitForNewProgressDialog) {
            showProgress();
        }

        if (m_bWaitForNewErrDialog) {
            showAlertError(m_errno);
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        m_bStateSaved = true;
    }
    
    public void startTask(String strIP, String strPort, String strPassword) {
        // Ignored while an upload is running or while the parse task started by a previous upload
        // is still running.
        if (!isTaskRunning()) {
            m_bWaitForNewErrDialog = false;
            m_bWaitForNewProgressDialog = false;
            m_waitForDismissProgressDialog = PROGRESS_DISMISS_FALSE;
            // The constructor parses the port, so a non-numeric port throws NumberFormatException
            // here before anything executes.
            m_task = new UploadAsyncTask(strIP, strPort, strPassword);
            m_task.execute();
        }
    }
    
    public void cancelTask() {
        if (m_task != null && m_task.getStatus() == AsyncTask.Status.RUNNING)
            m_task.cancel(true);
        m_task = null;
    }
    
    /**
     * Once cancelTask has nulled m_task, this returns false even if the parse task is still
     * running.
     */
    public boolean isTaskRunning() {
        if (m_task == null) {
            return false;
        } else if (m_task.getStatus() == AsyncTask.Status.RUNNING) {
            return true;
        } else {
            // The task exists but is PENDING or FINISHED, so the parse task it may have started
            // decides.
            return m_parseTaskFragment.isTaskRunning();
        }
    }
    
    public void showAlertError(int errno) {
        m_errno = errno;
        
        // The code is kept in m_errno so that onResume can show this alert later.
        if (!isAdded() || m_bStateSaved) {
            m_bWaitForNewErrDialog = true;
            return;
        }
        
        m_bWaitForNewErrDialog = false;
        
        AlertOKFragment dlg = (AlertOKFragment) getFragmentManager()
                .findFragmentByTag(TAG_ALERT);
        // If an alert is already showing under this tag, it is kept and no new alert is created
        // for this errno.
        if (dlg == null) {
            // The error text is the string resource named "message_" plus the code, for example
            // message_3 for errno 3. A code without such a string shows the alert with no text.
            String strMsg = "message_" + errno;
            int strID = getResources().getIdentifier(strMsg, "string",
                    getActivity().getPackageName());
            dlg = AlertOKFragment.newInstance(strID != 0 ? getString(strID) : null);
            dlg.show(getFragmentManager(), TAG_ALERT);
        }
    }
    
    public void showProgress() {
        if (!isAdded() || m_bStateSaved) {
            m_bWaitForNewProgressDialog = true;
            return;
        }
        
        m_bWaitForNewProgressDialog = false;
        
        ProgressFragment dlg = (ProgressFragment) getFragmentManager()
                .findFragmentByTag(TAG_PROGRESS);
        if (dlg == null) {
            dlg = ProgressFragment.newInstance(ProgressDialog.STYLE_HORIZONTAL,
                    getString(R.string.ui_upload));
            dlg.show(getFragmentManager(), TAG_PROGRESS);
        }
    }
    
    public void dismissProgress(boolean bToMax) {
        if (!isAdded() || m_bStateSaved) {
            if (bToMax)
                m_waitForDismissProgressDialog = PROGRESS_DISMISS_TRUE_TO_MAX;
            else
                m_waitForDismissProgressDialog = PROGRESS_DISMISS_TRUE;
            return;
        }
        
        m_waitForDismissProgressDialog = PROGRESS_DISMISS_FALSE;
        
        ProgressFragment dlg = (ProgressFragment) getFragmentManager()
                .findFragmentByTag(TAG_PROGRESS);
        if (dlg != null) {
            if (bToMax) {
                // A max of 0 means no total ever reached the dialog, so the bar is not forced to
                // full.
                int max = dlg.getMax();
                if (max != 0)
                    dlg.setProgress(max);
            }
            dlg.dismiss();
        }
    }
    
    private class UploadAsyncTask extends AsyncTask<Void, Integer, Void> {
        
        private String m_strIP;
        private int m_port;
        private String m_strInstallPath;
        private String m_strPassword;
        private boolean m_bSetMax;
        /**
         * Volatile because UploadThread writes it and the polling loop in doInBackground reads it
         * on another thread.
         */
        private volatile boolean m_bJniUploadComplete;
        private UploadThread m_thread;

        public UploadAsyncTask(String strIP, String strPort, String strPassword) {
            m_strIP = strIP;
            m_port  = Integer.parseInt(strPort);
            m_strPassword = strPassword;
            m_bSetMax = false;
            m_bJniUploadComplete = false;
            // Runs inside startTask on the caller's thread, so the fragment must have an activity
            // at that point.
            m_strInstallPath = getActivity().getFilesDir().getPath();
        }
        
        // Runs the blocking native upload off the AsyncTask thread so progress can be polled
        private class UploadThread extends Thread {

            @Override
            public void run() {
                Native.jniUpload(m_strIP, m_port, m_strInstallPath, m_strPassword);
                m_bJniUploadComplete = true;
            }
   
        };

        @Override
        protected Void doInBackground(Void... params) {
            // Progress is published only once the native side reports a positive total. For
            // example, a total of 5000 gives calls like publishProgress(1200, 5000).
            int total = 0;
            
            m_thread = new UploadThread();
            m_thread.start();
            
            // The loop ends when the task is cancelled or when the native upload thread sets its
            // completion flag.
            while (!isCancelled() && !m_bJniUploadComplete) {
                try {
                    if (total > 0) {
                        publishProgress(Native.jniGetUploadProgress(), total);
                    } else {
                        total = Native.jniGetUploadTotal();
                        if (total > 0) {
                            publishProgress(Native.jniGetUploadProgress(), total);
                        }
                    }
                    // Polls every millisecond. An interrupt from cancel(true) lands in the catch,
                    // and isCancelled then ends the loop.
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
            if (isAdded()) {
                ProgressFragment dlg = (ProgressFragment) getFragmentManager()
                        .findFragmentByTag(TAG_PROGRESS);
                if (dlg != null) {
                    // Format and max are set only from the first update, using the total in
                    // values[1].
                    if (m_bSetMax == false) {
                        // The first number is the current progress and the second is the max, for
                        // example "1200/5000 bytes".
                        dlg.setFormat("%1d/%2d bytes");
                        dlg.setMax(values[1]);
                        m_bSetMax = true;
                    }
                    dlg.setProgress(values[0]);
                }
            }
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }
        
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            
            // Fills the bar to max before dismissing, or records that request if the fragment
            // cannot show dialogs right now.
            dismissProgress(true);
            
            // A native code of 0 means success. Any other code becomes the message_N string lookup
            // in showAlertError.
            int errno = Native.jniGetUploadErrMsg();
            if (errno == 0) {
                // Skipped if a parse task is already running, so two parses never overlap from
                // this path.
                if (!m_parseTaskFragment.isTaskRunning())
                    m_parseTaskFragment.startTask(m_strIP);
            } else {
                showAlertError(errno);
            }
        }
        
        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A cancelled upload dismisses the dialog without filling the bar to max.
            dismissProgress(false);
        }
        
    }
    
}
