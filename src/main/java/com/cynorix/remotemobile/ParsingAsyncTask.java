/*
 * Parses the panel view in an AsyncTask bound to a Context, showing its own ProgressDialog instead
 * of a dialog fragment. onPreExecute runs native pre-init and starts a ParseThread, and
 * doInBackground polls progress until the task is cancelled. The ParseThread cancels the task when
 * the parse ends, so onCancelled, not onPostExecute, opens PainterActivity or shows the error.
 */
package com.cynorix.remotemobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

public class ParsingAsyncTask extends AsyncTask<Void, Integer, Void> {
	private ProgressDialog m_progressDialog;
	private ParseThread m_thread;
	private boolean m_bSetTotal;
	private Context m_context;
	private int m_parsingRes;
	private String m_strHmiIP;
	private Integer m_panelW;
	private Integer m_panelH; 

	public ParsingAsyncTask(Context context, String strHmiIP) {
		m_context = context;
		m_bSetTotal = false;
		m_parsingRes = 0;
		m_strHmiIP = strHmiIP;
		m_panelW = new Integer(0);
		m_panelH = new Integer(0);
	}

	@Override
	protected Void doInBackground(Void... params) {
		int total = 0;
		// Only cancellation ends the loop. The pass that first reads a positive total publishes
		// nothing, and progress is sent from the next pass on.
		while (!isCancelled()) {
			try {
				if (total > 0) {
					publishProgress(Native.jniGetParsingProgress(), total);
				}
				else {
					total = Native.jniGetParsingTotal();
				}
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		m_progressDialog = new ProgressDialog(m_context);
		m_progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		m_progressDialog.setTitle(m_context.getString(R.string.ui_wait));
		m_progressDialog.setMessage(m_context.getString(R.string.ui_parse));
		m_progressDialog.setProgress(0);
		m_progressDialog.setIndeterminate(false);
		m_progressDialog.setCancelable(false);
		m_progressDialog.setProgressNumberFormat(null);
		m_progressDialog.show();
		int ret=Native.jniViewParsePreInit(m_context.getAssets());
		if (ret < 0) {
			// Code 5 plus cancel skips the parse thread, and onCancelled then shows the alert from
			// parse_err_5.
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
	}
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// Number format and max are set once, from the total in values[1].
		if (!m_bSetTotal) {
			m_progressDialog.setProgressNumberFormat("%1d/%2d bytes");
			m_progressDialog.setMax(values[1]);
			m_bSetTotal = true;
		}
		m_progressDialog.setProgress(values[0]);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		m_progressDialog.dismiss();
		if (m_parsingRes == 0) {
			Intent intent = new Intent(m_context, PainterActivity.class);
			intent.putExtra("HMI_IP", m_strHmiIP);
			intent.putExtra("PANEL_W", m_panelW.intValue());
			intent.putExtra("PANEL_H", m_panelH.intValue());
			m_context.startActivity(intent);
		} else {
			if (m_context != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
				builder.setTitle(m_context.getString(R.string.app_name));
				String strPackPath = m_context.getPackageName();
				// The code's absolute value names the message string, so -4 and 4 both load
				// parse_err_4. With no such string the alert has only a title and a button.
				String strMsg = "parse_err_"+Math.abs(m_parsingRes);
				int strID = m_context.getResources().getIdentifier(strMsg, "string", strPackPath);
				if (strID != 0)
					builder.setMessage(m_context.getString(strID));
				builder.setNeutralButton(m_context.getString(R.string.ui_ok),
						null);
				builder.setCancelable(false);
				builder.show();
			}
		}
	}
	
	private class ParseThread extends Thread {
		@Override
		public void run() {
			m_parsingRes = Native.jniViewParseInit(m_panelW, m_panelH);
			try {
				sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Log.v("eRemote", "Panel Size:" + m_panelW.toString() + " , " + m_panelH.toString());
			// Cancelling after the one-second sleep is what ends the polling loop and leads to
			// onCancelled.
			cancel(false);
		}
	}
}
