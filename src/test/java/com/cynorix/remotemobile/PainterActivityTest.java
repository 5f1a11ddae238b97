/*
 * Robolectric tests of the panel screen. Each test opens MainActivity on a temporary panel list,
 * connects with the password as a user would, and starts PainterActivity from the resulting
 * intent. A proxy SurfaceHolder hands the view a recording Frame canvas, so the tests read each
 * posted frame's draw calls and matrix. Touches and pinches are built as MotionEvents, and
 * preferences written before opening set the fit, the reconnect tries and the delay between them.
 * Controllers are kept in start order and torn down in reverse.
 */
package com.cynorix.remotemobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** The panel screen, reached through the connect chain of the start. */
@RunWith(RobolectricTestRunner.class)
public class PainterActivityTest {

	/** A display's canvas: it draws on a Bitmap and records what it was asked to draw. */
	static class Frame extends Canvas {
		/**
		 * Draw calls since the last lockCanvas, one string per call in the same text form as the
		 * project's commands, so expected frames read like the project.
		 */
		final List<String> m_ops = new ArrayList<String>();
		/**
		 * Values of the last matrix set. transform() reads index 0 (x scale), 2 (x translation)
		 * and 5 (y translation).
		 */
		final float[] m_mat = new float[9];

		Frame(int w, int h) {
			super(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void setMatrix(Matrix matrix) {
			matrix.getValues(m_mat);
			super.setMatrix(matrix);
		}

		@Override
		public void drawRect(float l, float t, float r, float b, Paint paint) {
			// Coordinates are rounded by %.0f and the colour is printed as eight hex digits, alpha
			// first, as in ff336699.
			m_ops.add(String.format("rect %.0f %.0f %.0f %.0f %08x", l, t, r, b, paint.getColor()));
			super.drawRect(l, t, r, b, paint);
		}

		@Override
		public void drawArc(RectF oval, float start, float sweep, boolean center, Paint paint) {
			// toShortString gives "[l,t][r,b]", as in [0.0,0.0][100.0,100.0].
			m_ops.add(String.format("pie %s %.0f %.0f %08x", oval.toShortString(), start, sweep,
					paint.getColor()));
			super.drawArc(oval, start, sweep, center, paint);
		}

		@Override
		public void drawBitmap(int[] colors, int offset, int stride, int x, int y, int w, int h,
				boolean alpha, Paint paint) {
			// The whole colors array is logged, one value per pixel; offset and stride do not
			// appear in the record.
			StringBuilder op = new StringBuilder("bitmap " + x + " " + y + " " + w + " " + h);
			for (int c : colors)
				op.append(String.format(" %08x", c));
			m_ops.add(op.toString());
			super.drawBitmap(colors, offset, stride, x, y, w, h, alpha, paint);
		}

		@Override
		public void translate(float dx, float dy) {
			// translate is logged as "origin", the project command that causes it.
			m_ops.add(String.format("origin %.0f %.0f", dx, dy));
			super.translate(dx, dy);
		}
	}

	private final List<ActivityController<?>> m_controllers = new ArrayList<ActivityController<?>>();
	private MainSurfaceView m_view;
	private SurfaceHolder m_holder;
	/**
	 * The proxy writes these on each post and the waitFor loops on the test thread read them;
	 * volatile makes writes from another thread visible to those reads.
	 */
	private volatile int m_posted;
	private volatile List<String> m_lastOps;
	private volatile float[] m_lastMat;
	/**
	 * Event time, moved 20 ms on per touch so each event is later than the one before.
	 */
	private long m_time;

	@After
	public void tearDown() {
		if (m_view != null)
			m_view.surfaceDestroyed(m_holder);
		// Reverse order destroys the painter before the MainActivity it was started from.
		for (int i = m_controllers.size() - 1; i >= 0; i--)
			m_controllers.get(i).pause().stop().destroy();
	}

	/**
	 * The value's type picks the setter: Integer uses putInt, Boolean uses putBoolean, and
	 * anything else is cast to String. commit writes before returning, so an activity opened next
	 * reads the value.
	 */
	private static void prefs(String key, Object value) {
		android.content.SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		if (value instanceof Integer)
			editor.putInt(key, (Integer) value);
		else if (value instanceof Boolean)
			editor.putBoolean(key, (Boolean) value);
		else
			editor.putString(key, (String) value);
		editor.commit();
	}

	/** Connects to a panel with this project, as a user does from the start. */
	private PainterActivity open(String... project) throws Exception {
		// The password 1234 that open passes matches the fifth field of this line; a.txt is the
		// project file the panel serves.
		Panels.list("Boiler PX-700 127.0.0.1 8001 1234 a.txt");
		Panels.write("a.txt", project);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		m_controllers.add(main);
		Intent intent = Panels.connect(main.get(), 0, "1234");
		ActivityController<PainterActivity> painter = Robolectric
				.buildActivity(PainterActivity.class, intent).setup();
		m_controllers.add(painter);
		return painter.get();
	}

	/** Shows the surface as a display of w x h would, with a canvas on a Bitmap. */
	private void surface(PainterActivity painter, final int w, final int h) {
		m_view = (MainSurfaceView) ((ViewGroup) painter.findViewById(android.R.id.content))
				.getChildAt(0);
		final Frame frame = new Frame(w, h);
		// The proxy answers only lockCanvas, unlockCanvasAndPost and getSurfaceFrame; every other
		// SurfaceHolder method returns null and does nothing.
		m_holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { SurfaceHolder.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "lockCanvas":
						// Each lock starts a fresh record, so m_ops holds one frame's calls.
						frame.m_ops.clear();
						return frame;
					case "unlockCanvasAndPost":
						// The record is copied because the next lockCanvas clears the list while
						// the test may still be reading it.
						m_lastOps = new ArrayList<String>(frame.m_ops);
						m_lastMat = frame.m_mat.clone();
						m_posted++;
						return null;
					case "getSurfaceFrame":
						return new Rect(0, 0, w, h);
					}
					return null;
				});
		// The view is called directly, as the system would call it when the surface appears, and
		// then given the size the fit is computed from.
		m_view.surfaceCreated(m_holder);
		m_view.surfaceChanged(m_holder, PixelFormat.RGBA_8888, w, h);
	}

	/** The drawing of a frame begun after this call. */
	private List<String> frame() throws Exception {
		// Waits for two posts, not one: a frame already begun before this call may post first, so
		// only the second post is surely drawn after it. If m_posted is 5, it waits for 7.
		int posted = m_posted;
		Panels.waitFor(() -> m_posted >= posted + 2);
		return m_lastOps;
	}

	/** The frame's matrix as scale, translate x, translate y. */
	private float[] transform() throws Exception {
		frame();
		// Matrix values index 0 is MSCALE_X, 2 is MTRANS_X and 5 is MTRANS_Y.
		return new float[] { m_lastMat[0], m_lastMat[2], m_lastMat[5] };
	}

	private void touch(int action, float... xy) {
		// xy holds x,y pairs, so four values make two pointers with ids 0 and 1.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
		}
		m_time += 20;
		// The other obtain arguments are downTime 0, metaState and buttonState 0, x and y
		// precision 1, and device, edge flags, source and flags 0.
		MotionEvent e = MotionEvent.obtain(0, m_time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		m_view.dispatchTouchEvent(e);
	}

	/** Two fingers at (fx, fy) spread from half apart to half2 apart along x. */
	private void pinch(float fx, float fy, float half, float half2) {
		touch(MotionEvent.ACTION_DOWN, fx - half, fy);
		// Pointer index 1 in the action bits marks the second finger as the one going down.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				fx - half, fy, fx + half, fy);
		// A first move 50 px toward the target lets the detector see movement before the final
		// spread; for half 300 and half2 3000, the fingers go to 350 and then 3000 from the focus.
		float step = half + (half2 > half ? 50 : -50);
		touch(MotionEvent.ACTION_MOVE, fx - step, fy, fx + step, fy);
		touch(MotionEvent.ACTION_MOVE, fx - half2, fy, fx + half2, fy);
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				fx - half2, fy, fx + half2, fy);
		touch(MotionEvent.ACTION_UP, fx - half2, fy);
	}

	private static void click(int button) {
		Panels.alert().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void drawsTheProjectEachFrameFittedToTheSurface() throws Exception {
		// A 320x240 panel on a 640x480 surface fits at factor 2. In tbitmap the first colour is
		// not a pixel: the pixel equal to it comes out as 00000000, while ffffff00 keeps its
		// value.
		PainterActivity painter = open("panel 320 240", "rect 10 20 110 60 ff336699",
				"pie 0 0 100 100 90 180 ffe0a020", "origin 200 100",
				"tbitmap 0 0 2 1 ff000000 ff000000 ffffff00");
		surface(painter, 640, 480);
		List<String> expected = new ArrayList<String>();
		expected.add("rect 10 20 110 60 ff336699");
		expected.add("pie [0.0,0.0][100.0,100.0] 90 180 ffe0a020");
		expected.add("origin 200 100");
		expected.add("bitmap 0 0 2 1 00000000 ffffff00");
		assertEquals(expected, frame());
		// transform() waits for a further frame. The fit is min(640/320, 480/240) = 2 with no
		// translation.
		assertArrayEquals(new float[] { 2, 0, 0 }, transform(), 0);
	}

	@Test
	public void fitScreenFactorIsTheSmallerRatioOrOneAtTheHMIsResolution() throws Exception {
		PainterActivity painter = open("panel 320 240");
		surface(painter, 1280, 480);
		// 1280x480 gives min(4, 2) = 2; 160x960 gives min(0.5, 4) = 0.5.
		assertArrayEquals(new float[] { 2, 0, 0 }, transform(), 0);
		surface(painter, 160, 960);
		assertArrayEquals(new float[] { 0.5f, 0, 0 }, transform(), 0);

		// With the resolution preference "1" the panel is shown at the HMI's own size, so the
		// factor is 1 even on 1280x480. A new painter is opened after the preference is saved.
		prefs(painter.getString(R.string.pref_key_resolution), "1");
		m_view.surfaceDestroyed(m_holder);
		m_controllers.remove(m_controllers.size() - 1).pause().stop().destroy();
		surface(open("panel 320 240"), 1280, 480);
		assertArrayEquals(new float[] { 1, 0, 0 }, transform(), 0);
	}

	@Test
	public void touchReachesThePanelPointUnlessLocked() throws Exception {
		PainterActivity painter = open("panel 320 240");
		surface(painter, 640, 480);
		touch(MotionEvent.ACTION_DOWN, 200, 100);
		// At factor 2, the press (200,100) maps to panel point (100,50), drawn as a 16x16 white
		// square from 92,42 to 108,58. The move to (240,160) maps to (120,80), and release removes
		// the square.
		assertEquals("[rect 92 42 108 58 ffffffff]", frame().toString());
		touch(MotionEvent.ACTION_MOVE, 240, 160);
		assertEquals("[rect 112 72 128 88 ffffffff]", frame().toString());
		touch(MotionEvent.ACTION_UP, 240, 160);
		assertEquals("[]", frame().toString());

		RoboMenu menu = new RoboMenu(painter);
		painter.onCreateOptionsMenu(menu);
		MenuItem lock = menu.findItem(R.id.action_lockscreen);
		// Lock toggles: each selection shows a toast and swaps the item's title. While locked, a
		// press draws no marker.
		painter.onOptionsItemSelected(lock);
		assertEquals(painter.getString(R.string.ui_lockscreen), ShadowToast.getTextOfLatestToast());
		assertEquals(painter.getString(R.string.action_unlockscreen), lock.getTitle());
		touch(MotionEvent.ACTION_DOWN, 200, 100);
		assertEquals("[]", frame().toString());
		touch(MotionEvent.ACTION_UP, 200, 100);

		painter.onOptionsItemSelected(lock);
		assertEquals(painter.getString(R.string.ui_unlockscreen), ShadowToast.getTextOfLatestToast());
		assertEquals(painter.getString(R.string.action_lockscreen), lock.getTitle());
	}

	@Test
	public void lockedPinchZoomsWithinLimitsAboutItsFocusDragPansUndoResets() throws Exception {
		PainterActivity painter = open("panel 320 240");
		surface(painter, 640, 480);
		shadowOf(painter).clickMenuItem(R.id.action_lockscreen);

		// Spreading from 300 to 3000 would take scale 2 to 20, but it stops at 6. The focus stays
		// put: the panel point under (100,80) is (50,40), so tx = 100 − 50·6 = −200 and ty = 80 −
		// 40·6 = −160.
		pinch(100, 80, 300, 3000);
		assertArrayEquals(new float[] { 6, -200, -160 }, transform(), 0.01f);
		// Pinching from 2000 to 200 would give 0.6, but the scale stops at 1. Point (50,40) stays
		// under the focus: tx = 100 − 50 = 50, ty = 80 − 40 = 40.
		pinch(100, 80, 2000, 200);
		assertArrayEquals(new float[] { 1, 50, 40 }, transform(), 0.01f);

		// Undo returns to the fit, 2 at 0,0. A locked drag of (50,30) then pans by that much and
		// keeps the scale.
		shadowOf(painter).clickMenuItem(R.id.action_undoscreen);
		assertArrayEquals(new float[] { 2, 0, 0 }, transform(), 0);
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_MOVE, 150, 130);
		touch(MotionEvent.ACTION_UP, 150, 130);
		assertArrayEquals(new float[] { 2, 50, 30 }, transform(), 0);

		// unlocked, a press left of the panned panel reaches its left edge
		shadowOf(painter).clickMenuItem(R.id.action_lockscreen);
		// Unlocked, (20,100) maps to panel x (20−50)/2 = −15 and y (100−30)/2 = 35. x is held at
		// 0, so the square spans −8..8 by 27..43.
		touch(MotionEvent.ACTION_DOWN, 20, 100);
		assertEquals("[rect -8 27 8 43 ffffffff]", frame().toString());
		touch(MotionEvent.ACTION_UP, 20, 100);
	}

	@Test
	public void backAsksAndYesLeavesAndDisconnects() throws Exception {
		PainterActivity painter = open("panel 320 240");
		// Back asks before leaving: No keeps the painter open, and Yes finishes it.
		painter.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(painter.getString(R.string.ui_confirm_disconnect), Panels.alertMessage());
		click(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(painter.isFinishing());

		painter.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(painter.isFinishing());
		m_controllers.remove(m_controllers.size() - 1).pause().stop().destroy();
		// The panel is removed from the list only after the link ended through Yes, and Native
		// then reports no failed connection.
		Panels.write("hmi.txt", "# gone");
		assertFalse(Native.jniIsFailConnect());
	}

	@Test
	public void droppedPanelEndsInTheFailAlertAfterTheSetTries() throws Exception {
		// Two tries 20 ms apart. Removing the panel from the list breaks the link, so after the
		// tries the message_106 alert shows, and its OK finishes the painter.
		prefs(RuntimeEnvironment.getApplication().getString(R.string.pref_key_reconnect_times), 2);
		prefs(RuntimeEnvironment.getApplication().getString(R.string.pref_key_reconnect_delaytime), 20);
		PainterActivity painter = open("panel 320 240");
		Panels.write("hmi.txt", "# gone");
		Panels.waitFor(() -> Panels.alert() != null);
		assertEquals(painter.getString(R.string.message_106), Panels.alertMessage());
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(painter.isFinishing());
	}

	@Test
	public void exitWhileATryIsUnderwayEndsQuietly() throws Exception {
		prefs(RuntimeEnvironment.getApplication().getString(R.string.pref_key_reconnect_delaytime), 20);
		PainterActivity painter = open("panel 320 240");
		Panels.write("hmi.txt", "# gone");
		// the timer's first try queues its message; the exit comes before it is handled
		for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
			Thread.sleep(10);
		// The painter exits and is destroyed before the queued message runs. Running it afterwards
		// must open no alert.
		painter.onCompleteExit();
		m_controllers.remove(m_controllers.size() - 1).pause().stop().destroy();
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(Panels.alert());
	}

	@Test
	public void panelBackInTimeClosesTheProgress() throws Exception {
		// With unlimited tries the reconnect progress stays up until the panel is listed again,
		// and then it closes with no alert.
		prefs(RuntimeEnvironment.getApplication().getString(R.string.pref_key_reconnect_unlimit), true);
		prefs(RuntimeEnvironment.getApplication().getString(R.string.pref_key_reconnect_delaytime), 20);
		PainterActivity painter = open("panel 320 240");
		String list = "Boiler PX-700 127.0.0.1 8001 1234 a.txt";
		Panels.write("hmi.txt", "# gone");
		String tag = ProgressFragment.class.getName();
		Panels.waitFor(() -> painter.getFragmentManager().findFragmentByTag(tag) != null);
		DialogFragment progress = (DialogFragment) painter.getFragmentManager().findFragmentByTag(tag);
		assertEquals(painter.getString(R.string.ui_reconnect),
				shadowOf((android.app.ProgressDialog) progress.getDialog()).getMessage());
		// The pause lets several tries fail before the panel returns.
		Thread.sleep(200);
		Panels.write("hmi.txt", list);
		Panels.waitFor(() -> painter.getFragmentManager().findFragmentByTag(tag) == null);
		assertNull(Panels.alert());
	}

	@Test
	public void changedProjectOrSystemMenuEndTheLink() throws Exception {
		prefs(RuntimeEnvironment.getApplication().getString(R.string.pref_key_reconnect_unlimit), true);
		PainterActivity painter = open("panel 320 240");
		Panels.write("hmi.txt", "# gone");
		Panels.waitFor(() -> painter.getFragmentManager()
				.findFragmentByTag(ProgressFragment.class.getName()) != null);
		// The same panel coming back with another project file ends the link with message_115.
		Panels.write("b.txt", "panel 320 240", "rect 0 0 1 1 ff000000");
		Panels.write("hmi.txt", "Boiler PX-700 127.0.0.1 8001 1234 b.txt");
		Panels.waitFor(() -> Panels.alert() != null);
		assertEquals(painter.getString(R.string.message_115), Panels.alertMessage());

		PainterActivity again = open("panel 320 240");
		// A list line ending in "menu" ends a fresh link with message_103.
		Panels.write("hmi.txt", "Boiler PX-700 127.0.0.1 8001 1234 a.txt menu");
		Panels.waitFor(() -> Panels.alert() != null
				&& again.getString(R.string.message_103).equals(Panels.alertMessage()));
	}
}
