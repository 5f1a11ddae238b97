/*
 * Shows a horizontal progress dialog while a native upload runs on its own thread, then either
 * reports an upload error or starts parsing. onPreExecute builds the dialog and starts
 * UploadThread, which blocks in the native upload and then cancels this task. Until that
 * cancellation, doInBackground polls the native total and progress and publishes (progress, total)
 * pairs. Completion is signalled through cancel, so onCancelled, not onPostExecute, dismisses the
 * dialog and chooses the next step.
 */
package com.cynorix.remotemobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

public class UploadAsyncTask extends AsyncTask<Void, Integer, Void> {

	private String			m_strIP;
	private int				m_port;
	private Context			m_context;
	private ProgressDialog	m_progressDialog;
	private UploadThread	m_thread;
	private String			m_strInstallPath;
	private boolean			m_bSetTotal;
	private String m_strPassword;

	public UploadAsyncTask(Context context, String strIP, String strPort, String strPassword) {
		m_context = context;
		m_strIP = strIP;
		m_port = Integer.parseInt(strPort);
		m_strPassword = strPassword;
		m_bSetTotal = false;
		m_strInstallPath = context.getFilesDir().getPath();
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Stays zero until the native total is positive. Until then the loop asks only for the
		// total, and afterwards it publishes each progress value together with that total.
		int total = 0;
		while (true) {
			if (isCancelled()) {
				break;
			}
			try {
				if (total > 0) {
					publishProgress(Native.jniGetUploadProgress(), total);
				}
				else{
					total = Native.jniGetUploadTotal();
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
		// The first update sets the maximum and the byte format. For example, values (512, 2048)
		// show "512/2048 bytes".
		if( m_bSetTotal == false){
			m_progressDialog.setProgressNumberFormat("%1d/%2d bytes");
			m_progressDialog.setMax(values[1]);
			m_bSetTotal = true;
		}
		m_progressDialog.setProgress(values[0]);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		m_progressDialog = new ProgressDialog(m_context);
		m_progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		m_progressDialog.setTitle(m_context.getString(R.string.ui_wait));
		m_progressDialog.setMessage(m_context.getString(R.string.ui_upload));
		m_progressDialog.setProgress(0);
		m_progressDialog.setIndeterminate(false);
		m_progressDialog.setCancelable(false);
		m_progressDialog.setProgressNumberFormat(null);
		m_progressDialog.show();
		m_thread = new UploadThread();
		m_thread.start();
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

	}

	@Override
	protected void onCancelled() {

		super.onCancelled();
		Log.v("eRemote", "onCancel");

		m_progressDialog.dismiss();

		// A nonzero native error code shows an alert from the string resource named "message_"
		// plus the code. Zero starts parsing for the same IP.
		if (Native.jniGetUploadErrMsg() != 0) {
			// UI message
			if (m_context != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
				builder.setTitle(m_context.getString(R.string.app_name));
				String packageName = m_context.getPackageName();
				String strMsg = "message_" + Native.jniGetUploadErrMsg();
				int strID = m_context.getResources().getIdentifier(strMsg, "string", packageName);
				// getIdentifier returns 0 when no such string exists, and then the alert has only
				// a title and an OK button.
				if (strID != 0) {
					builder.setMessage(m_context.getString(strID));
				}
				DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				};
				builder.setNeutralButton(m_context.getString(R.string.ui_ok), OkClick);
				builder.setCancelable(false);
				builder.show();
			}
		} else {
			ParsingAsyncTask parseTask = new ParsingAsyncTask(m_context, m_strIP);
			parseTask.execute();
		}

	}

	private class UploadThread extends Thread {
		public void run() {
			Native.jniUpload(m_strIP, m_port, m_strInstallPath, m_strPassword);
			// cancel(false) ends the polling loop without interrupting it, and onCancelled then
			// runs on the main thread.
			cancel(false);
		}
	}

}
