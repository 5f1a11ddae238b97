/*
 * Robolectric tests of the start screen. Each test first writes a panel list with Panels.list,
 * then starts MainActivity and idles the main looper while the app's threads search, upload and
 * parse. They check the listed rows, the no-find text, refresh, the path from a correct password
 * to PainterActivity, and the alerts for a wrong password, a parse error or a code with no text of
 * its own.
 */
package com.cynorix.remotemobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** The start: the HMI search and connecting to a listed panel. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Controller of the activity the current test started; tearDown closes it unless the test
	 * already destroyed it.
	 */
	private ActivityController<MainActivity> m_main;

	private MainActivity start() {
		m_main = Robolectric.buildActivity(MainActivity.class).setup();
		return m_main.get();
	}

	/**
	 * The check skips the lifecycle calls when a test has already destroyed the activity itself,
	 * as leavingWhileTheUploadRunsEndsQuietly does.
	 */
	@After
	public void tearDown() {
		if (!m_main.get().isDestroyed())
			m_main.pause().stop().destroy();
	}

	@Test
	public void searchListsEachPanelAndSearchesAgain() throws Exception {
		// The blank middle line gives no row. Only the first four fields of each line appear in a
		// row, so the password, file and trailing "menu" word are not shown.
		Panels.list("Boiler PX-700 127.0.0.1 8001 1234 a.txt", "",
				"Press PX-1000 127.0.0.1 8002 abcd b.txt menu");
		MainActivity main = start();
		Panels.waitFor(() -> Panels.rows(main).size() > 0);
		assertEquals(Arrays.asList("Boiler PX-700 127.0.0.1 8001", "Press PX-1000 127.0.0.1 8002"),
				Panels.rows(main));

		Panels.list("Mixer PX-500 127.0.0.1 8003 x c.txt");
		// Refresh reads the list file anew, so the one new row replaces both old ones.
		shadowOf(main).clickMenuItem(R.id.action_refresh);
		Panels.waitFor(() -> Panels.rows(main).equals(Arrays.asList("Mixer PX-500 127.0.0.1 8003")));
	}

	@Test
	public void noPanelShowsNoFindUntilASearchFindsOne() throws Exception {
		Panels.list("# no panel");
		MainActivity main = start();
		View noFind = main.findViewById(R.id.textViewNoFind);
		Panels.waitFor(() -> noFind.getVisibility() == View.VISIBLE);
		// With no panel found, the progress bar is gone and the no-find text shows; a later
		// refresh can still fill the list.
		assertEquals(View.GONE, main.findViewById(R.id.progressBarSearch).getVisibility());

		Panels.list("Mixer PX-500 127.0.0.1 8003 x c.txt");
		shadowOf(main).clickMenuItem(R.id.action_refresh);
		Panels.waitFor(() -> Panels.rows(main).equals(Arrays.asList("Mixer PX-500 127.0.0.1 8003")));
	}

	@Test
	public void rightPasswordOpensThePanel() throws Exception {
		Panels.list("Boiler PX-700 127.0.0.2 8001 1234 a.txt");
		Panels.write("a.txt", "panel 320 200", "rect 0 0 10 10 ff00ff00");
		// connect returns the intent MainActivity started once upload and parse succeeded; it
		// carries the size from the project's "panel" line.
		Intent intent = Panels.connect(start(), 0, "1234");
		assertEquals(PainterActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(320, intent.getIntExtra("PANEL_W", 0));
		assertEquals(200, intent.getIntExtra("PANEL_H", 0));

		ActivityController<PainterActivity> painter = Robolectric
				.buildActivity(PainterActivity.class, intent).setup();
		// The painter takes its title from the panel's IP, here 127.0.0.2.
		assertEquals("127.0.0.2", painter.get().getTitle());
		painter.pause().stop().destroy();
	}

	@Test
	public void wrongPasswordShowsItsMessage() throws Exception {
		Panels.list("Boiler PX-700 127.0.0.1 8001 1234 a.txt");
		Panels.write("a.txt", "panel 320 200");
		// With the wrong password no activity starts, so connect returns null and the alert shows
		// the message_108 string.
		assertNull(Panels.connect(start(), 0, "4321"));
		assertEquals(m_main.get().getString(R.string.message_108), Panels.alertMessage());
	}

	@Test
	public void unknownCommandShowsItsParseError() throws Exception {
		Panels.list("Boiler PX-700 127.0.0.1 8001 1234 a.txt");
		Panels.write("a.txt", "panel 320 200", "circle 5 5 3 ff00ff00");
		// "circle" is not a command the parser accepts, so the parse_err_4 string is shown instead
		// of the panel opening.
		assertNull(Panels.connect(start(), 0, "1234"));
		assertEquals(m_main.get().getString(R.string.parse_err_4), Panels.alertMessage());
	}

	@Test
	public void codesWithoutTheirTextStillShowAnAlert() throws Exception {
		Panels.list("# no panel");
		MainActivity main = start();
		((UploadTaskFragment) main.getFragmentManager()
				.findFragmentByTag(UploadTaskFragment.class.getName())).showAlertError(105);
		// A code with no string of its own still opens an alert, with an empty message. The first
		// alert is dismissed so that alert() returns the second.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", Panels.alertMessage());
		Panels.alert().dismiss();

		((ParseTaskFragment) main.getFragmentManager()
				.findFragmentByTag(ParseTaskFragment.class.getName())).showAlertError(-3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", Panels.alertMessage());
	}

	@Test
	public void leavingWhileTheUploadRunsEndsQuietly() throws Exception {
		Panels.list("Boiler PX-700 127.0.0.1 8001 1234 a.txt");
		Panels.write("a.txt", "panel 320 200");
		MainActivity main = start();
		Panels.confirm(main, 0, "1234");
		// confirm returns as soon as the upload starts, so the activity is finished and destroyed
		// while it runs. Afterwards neither an alert nor a started activity may appear.
		main.finish();
		m_main.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(Panels.alert());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
