/*
 * A static drawing backend: each frame is drawn between BeginPaint and EndPaint, on a canvas
 * locked from the holder that MainSurfaceView sets, with the view's pan and zoom matrix applied.
 * All state is static and shared, so there is one surface at a time. The drawing functions do
 * nothing unless a canvas is currently locked.
 */
package com.cynorix.remotemobile;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelXorXfermode;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.Log;
import android.view.SurfaceHolder;

public class PainterProvider {

	private static SurfaceHolder m_holder = null;
	private static Canvas m_canvas = null;
	private static Paint m_paint = null;
	private static Matrix m_matrix = new Matrix();

	/**
	 * Ignores its argument; the holder is set through setSurfaceHolder.
	 */
	public PainterProvider(SurfaceHolder holder) {

	}

	public static void setSurfaceHolder(SurfaceHolder holder) {
		m_holder = holder;
	}
	/**
	 * The stored matrix is applied at the next BeginPaint, so a pan or zoom shows up on the
	 * following frame.
	 */
	public static void setMatrix(float []fMat) {
		m_matrix.setValues(fMat);
	}
	public static void setMatrix(Matrix mat) {
		m_matrix.set(mat);
	}
	
	/**
	 * Returns false without locking when no holder is set or when lockCanvas returns null;
	 * EndPaint should be called only after a true result.
	 */
	public static boolean BeginPaint() {

		boolean bRet = false;

		if (m_holder == null) {
			Log.v("eRemote", "no SurfaceHolder set");
			return bRet;
		}

		m_canvas = m_holder.lockCanvas();
		if (m_canvas == null) {
			Log.v("eRemote", "lockCanvas() return null");
			return bRet;
		}

		// clear screen
		m_canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);

		// set transform Matrix
		m_canvas.setMatrix(m_matrix);
		
		// A new Paint is made each frame, so color, shader and transfer mode start fresh.
		m_paint = new Paint();
		m_paint.setStrokeWidth(1);
		
		bRet = true;
		return bRet;
	}

	
	public static void EndPaint() {

		if (m_holder != null) {
			m_holder.unlockCanvasAndPost(m_canvas);
			// Clearing the canvas makes later drawing calls do nothing until the next BeginPaint.
			m_canvas = null;
		}
	}

	/* PaintTest */
	public static void PaintTest() {

		if (BeginPaint() == true) {
			Paint p = new Paint();
			p.setColor(Color.WHITE);
			m_canvas.drawRect(0, 0, 200, 200, p);
			p.setColor(Color.BLUE);
			p.setAlpha(127);
			m_canvas.drawRect(100, 100, 300, 300, p);

			EndPaint();
		}

	}
	
	
	/* Function API */
	public static void DrawPixel(int x1, int y1, int color) {

		if (m_canvas != null) {
			m_paint.setColor(color);
			m_canvas.drawPoint(x1, y1, m_paint);
		}
	}

	public static void DrawLine(int x1, int y1, int x2, int y2, int color) {

		if (m_canvas != null) {
			m_paint.setColor(color);
			m_canvas.drawLine(x1, y1, x2, y2, m_paint);
		}
	}

	public static void FillRect(int x1, int y1, int x2, int y2, int color) {

		if (m_canvas != null) {
			m_paint.setColor(color);
			m_canvas.drawRect(x1, y1, x2, y2, m_paint);
		}
	}

	public static void FillGradientRect(int x1, int y1, int x2, int y2, int color1, int color2) {

		if (m_canvas != null) {
			// Start and end share x1, so the gradient runs top to bottom, from color1 at y1 to
			// color2 at y2. The shader is cleared afterwards so that later fills are solid.
			LinearGradient grad = new LinearGradient(x1, y1, x1, y2, color1, color2, Shader.TileMode.MIRROR);
			m_paint.setShader(grad);
			m_canvas.drawRect(x1, y1, x2, y2, m_paint);
			m_paint.setShader(null);
		}
	}
	
	public static void DrawPie(int x1, int y1, int x2, int y2, int start, int sweep, int color) {

		if (m_canvas != null) {
			m_paint.setColor(color);
			// Angles are in degrees, and useCenter set to true draws a wedge to the center rather
			// than a bare arc.
			m_canvas.drawArc(new RectF(x1, y1, x2, y2), start, sweep, true, m_paint);
			
		}
	}
		
	public static void DrawBitmap(int bmpw, int bmph, int srcx, int srcy, int dstw, int dsth, int[] colors) {

		if (m_canvas != null) {
			// colors is read row by row with a stride of bmpw and drawn bmpw wide and bmph high at
			// (srcx, srcy).
			m_canvas.drawBitmap(colors, 0, bmpw, srcx, srcy, bmpw, bmph, true, m_paint);
		}
	}

	public static void DrawTransparentBitmap(int bmpw, int bmph, int srcx, int srcy, int dstw, int dsth, int colorkey, int[] colors) {

		if (m_canvas != null) {
			// Drawn as DrawBitmap does, with the pixels that equal colorkey left transparent.
			int[] pixels = colors.clone();
			for (int i = 0; i < pixels.length; i++) {
				if (pixels[i] == colorkey)
					pixels[i] = Color.TRANSPARENT;
			}
			m_canvas.drawBitmap(pixels, 0, bmpw, srcx, srcy, bmpw, bmph, true, m_paint);
		}
	}	
	
	public static void XorRect(int x1, int y1, int x2, int y2, int color) {

		if (m_canvas != null) {
			m_paint.setXfermode(new PixelXorXfermode(Color.BLACK));
			m_paint.setColor(color);
			m_canvas.drawRect(x1, y1, x2, y2, m_paint);
			// The transfer mode is reset so that later draws are not XORed.
			m_paint.setXfermode(null);
		}
	}

	public static int SaveCanvas(int saveFlags) {

		// Returns -1 when no canvas is locked; the result goes to RestoreCanvas, which then does
		// nothing.
		return (m_canvas == null) ? -1 : m_canvas.save(saveFlags);
	}
	
	public static void RestoreCanvas(int saveCnt) {

		if (m_canvas != null) {
			m_canvas.restoreToCount(saveCnt);
		}
	}
	
	public static void SetCanvasOrigin(int cx, int cy) {

		if (m_canvas != null) {
			// Translates relative to the current transform, which already holds the view matrix;
			// wrap the call in SaveCanvas and RestoreCanvas to undo it.
			m_canvas.translate(cx, cy);
		}
	}
	
	
}
