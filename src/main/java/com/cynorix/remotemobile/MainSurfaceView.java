/*
 * Shows the remote panel on a SurfaceView and turns touches into either mouse messages for the
 * panel or local pan and zoom. The surface callbacks hand the holder to PainterProvider and start
 * or stop a native thread, and surfaceChanged works out the default scale. Every change to the
 * transform goes through m_fMat, which is pushed to PainterProvider.setMatrix. While m_screenLock
 * is false, one-finger touches are mapped back through that matrix and posted with
 * Native.jniMsgPost; while it is true, pinch and drag gestures edit the matrix instead.
 */
package com.cynorix.remotemobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MainSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback {

	private static final float MAX_SCALE = 3.0f;
	private static final float MIN_SCALE = 0.5f;

	// message ids posted to native
	private static final int MSG_MOUSEMOVE = 0;
	private static final int MSG_LBUTTONDOWN = 1;
	private static final int MSG_LBUTTONUP = 2;

	private boolean m_screenLock;
	private SurfaceHolder m_holder;
	/**
	 * A m_defResolution of 1 keeps panel pixels at scale 1. Any other value fits the panel to the
	 * surface.
	 */
	private int m_panelW, m_panelH, m_defResolution;

	private ScaleGestureDetector m_scaleDetector;
	private GestureDetector m_gestureDetector;
	private float m_scaleMin, m_scaleMax, m_scaleDefFactor;
	/**
	 * Row-major values for Matrix.setValues: [0] and [4] are the x and y scale and [2] and [5] the
	 * x and y translation; the rest stay 0, except [8], which is 1.
	 */
	private float m_fMat[];

	public MainSurfaceView(Context context) {
		super(context);
	}

	public MainSurfaceView(Context context, int width, int height) {
		super(context);
		m_panelW = width;
		m_panelH = height;

		m_screenLock = false;// default is unlock
		m_holder = getHolder();
		m_holder.addCallback(this);

		m_gestureDetector = new GestureDetector(context,
				new PainterGestureListener());
		m_scaleDetector = new ScaleGestureDetector(context,
				new PainterScaleListener());

		m_scaleDefFactor = 1.0f;
		m_scaleMax = 1.0f;
		m_scaleMin = 1.0f;

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The preference is stored as a string, so it is parsed here; an unset key gives 0, which
		// selects fit-to-surface in surfaceChanged.
		m_defResolution = Integer.parseInt(settings.getString(
				context.getString(R.string.pref_key_resolution), "0"));

		m_fMat = new float[9];
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Rect rc = holder.getSurfaceFrame();
		Log.v("eRemote", "surfaceCreated, w:" + Integer.toString(rc.width())
				+ " h:" + Integer.toString(rc.height()));

		// The holder is set before the native thread is started and cleared only after that thread
		// is stopped in surfaceDestroyed, so PainterProvider has a holder for as long as the
		// thread runs.
		PainterProvider.setSurfaceHolder(holder);// set SurfaceHolder to painter
		Native.jniThreadCtrl((byte) 0x01, true);// thread run
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.v("eRemote", "surfaceChanged, w:" + Integer.toString(width)
				+ " h:" + Integer.toString(height));

		// Example: a 640x480 panel on a 1280x720 surface fits at min(2.0, 1.5) = 1.5, which gives
		// a zoom range of 0.75 to 4.5. Any resize also drops the current pan and zoom.
		if (m_defResolution == 1)// resize to HMI's resolution
			m_scaleDefFactor = 1.0f;
		else
			// fit screen
			m_scaleDefFactor = Math.min((float) width / m_panelW,
					(float) height / m_panelH);

		m_scaleMax = MAX_SCALE * m_scaleDefFactor;
		m_scaleMin = MIN_SCALE * m_scaleDefFactor;
		setPainterDefaultScale(m_scaleDefFactor);// reset painter scale factor
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.v("eRemote", "surfaceDestroyed");
		Native.jniThreadCtrl((byte) 0x01, false);// thread stop
		PainterProvider.setSurfaceHolder(null);// reset SurfaceHolder as null
	}

	/* CTRL UI */
	public void toggleLockMode(MenuItem item) {
		m_screenLock = !m_screenLock;

		PainterActivity parent = (PainterActivity) getContext();
		if (m_screenLock) {
			parent.showToast(R.string.ui_lockscreen);

			if (item != null) {
				item.setIcon(R.drawable.ic_action_screen_unlock);
				item.setTitle(R.string.action_unlockscreen);
			}
		} else {
			parent.showToast(R.string.ui_unlockscreen);

			if (item != null) {
				item.setIcon(R.drawable.ic_action_screen_lock);
				item.setTitle(R.string.action_lockscreen);
			}
		}
	}

	/* Painter matrix function */
	public void resetTransform() {
		setPainterDefaultScale(m_scaleDefFactor);
	}

	private void setPainterDefaultScale(float fScaleDefFactor) {
		m_fMat[0] = m_fMat[4] = fScaleDefFactor;
		m_fMat[3] = m_fMat[1] = 0;
		m_fMat[5] = m_fMat[2] = 0;
		m_fMat[7] = m_fMat[6] = 0;
		m_fMat[8] = 1;

		PainterProvider.setMatrix(m_fMat);
	}

	private void setPainterTranslate(float fTranslateX, float fTranslateY) {
		m_fMat[2] += fTranslateX;
		m_fMat[5] += fTranslateY;

		PainterProvider.setMatrix(m_fMat);
	}

	private void setPainterScale(float fScaleFactor, float fFocusX,
			float fFocusY) {
		// Clamps the factor so the resulting scale stays within [m_scaleMin, m_scaleMax]; for
		// example, a scale of 4.0 with a max of 4.5 and a factor of 1.5 becomes a factor of 1.125.
		float curScale = m_fMat[0] * fScaleFactor;
		if (curScale > m_scaleMax) {// over max scale, fix it
			fScaleFactor = m_scaleMax / m_fMat[0];
		} else if (curScale < m_scaleMin) {// under min scale, fix it
			fScaleFactor = m_scaleMin / m_fMat[0];
		}
		// Moves the translation so the panel point under the focus stays in place: new t = focus -
		// (focus - t) * factor. With t=0, focus=100 and factor 2, t becomes -100.
		m_fMat[2] += (fFocusX - m_fMat[2]) * (1 - fScaleFactor);
		m_fMat[5] += (fFocusY - m_fMat[5]) * (1 - fScaleFactor);

		m_fMat[0] *= fScaleFactor;
		m_fMat[4] = m_fMat[0];

		PainterProvider.setMatrix(m_fMat);
	}

	/* Touch Event */
	public boolean onTouchEvent(MotionEvent e) {

		if (!m_screenLock) {
			int pointc = e.getPointerCount();
			if (pointc == 1) {
				// Inverts the view transform to get panel coordinates; for example, at scale 1.5
				// with no pan, a touch at (300,150) maps to (200,100).
				float maskedX = (e.getX() - m_fMat[2]) / m_fMat[0];
				float maskedY = (e.getY() - m_fMat[5]) / m_fMat[4];

				int val;
				switch (e.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					if (maskedX < 0)
						maskedX = 0;
					if (maskedY < 0)
						maskedY = 0;
					// Packs x into the low 16 bits and y above them, so (200,100) gives 200 |
					// 100<<16 = 6553800. Negative values are clamped to 0 first so no sign bits
					// spill into the packed value.
					val = (Math.round(maskedX) | (Math.round(maskedY) << 16));
					Native.jniMsgPost(MSG_LBUTTONDOWN, 0, val);
					break;
				case MotionEvent.ACTION_MOVE:
					if (maskedX < 0)
						maskedX = 0;
					if (maskedY < 0)
						maskedY = 0;
					val = (Math.round(maskedX) | (Math.round(maskedY) << 16));
					Native.jniMsgPost(MSG_MOUSEMOVE, 0, val);
					break;
				case MotionEvent.ACTION_UP:
					if (maskedX < 0)
						maskedX = 0;
					if (maskedY < 0)
						maskedY = 0;
					val = (Math.round(maskedX) | (Math.round(maskedY) << 16));
					Native.jniMsgPost(MSG_LBUTTONUP, 0, val);
					break;
				}
			}
		} else {
			// The scale detector sees every event, but the drag detector only sees events while no
			// pinch is in progress, so a two-finger zoom does not also pan.
			m_scaleDetector.onTouchEvent(e);
			if (!m_scaleDetector.isInProgress())// get in drag mode
			{
				m_gestureDetector.onTouchEvent(e);
			}
		}

		// Returns true in every case so the view keeps receiving the rest of each gesture.
		return true;
	}

	private class PainterGestureListener extends
			GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// Call to update offset, so, reverse distance
			setPainterTranslate(-distanceX, -distanceY);
			return true;
		}
	}

	private class PainterScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			setPainterScale(detector.getScaleFactor(), detector.getFocusX(),
					detector.getFocusY());
			return true;
		}
	}
}
