package com.cynorix.remotemobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helper: a panel list of the test's own (hmi.list), and the app's chain driven as a user
 * drives it.
 */
class Panels {
	static File s_dir;

	/** Starts a new list folder with these panel lines. */
	static void list(String... lines) throws Exception {
		s_dir = Files.createTempDirectory("hmi").toFile();
		System.setProperty("hmi.list", write("hmi.txt", lines).getPath());
	}

	static File write(String name, String... lines) throws Exception {
		File file = new File(s_dir, name);
		Files.write(file.toPath(), String.join("\n", lines).concat("\n").getBytes());
		return file;
	}

	/** Idles the main looper until done holds, while the app's threads work. */
	static void waitFor(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", done.getAsBoolean());
	}

	static ListView listView(MainActivity main) {
		return (ListView) main.findViewById(android.R.id.list);
	}

	/** Each row that the list shows, as "hmi model ip port". */
	static List<String> rows(MainActivity main) {
		List<String> rows = new ArrayList<String>();
		ListView list = listView(main);
		for (int i = 0; list != null && list.getAdapter() != null && i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			StringBuilder line = new StringBuilder();
			for (int id : new int[] { R.id.hmi, R.id.model, R.id.ip, R.id.port })
				line.append(' ').append(((TextView) row.findViewById(id)).getText());
			rows.add(line.substring(1));
		}
		return rows;
	}

	/** Taps the panel at position, types the password and confirms; returns what opened. */
	static Intent connect(MainActivity main, int position, String password) throws Exception {
		confirm(main, position, password);
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null || alert() != null);
		return shadowOf(main).getNextStartedActivity();
	}

	/** Taps the panel at position, types the password and confirms, leaving the upload running. */
	static void confirm(MainActivity main, int position, String password) throws Exception {
		waitFor(() -> listView(main) != null);
		ListView list = listView(main);
		list.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
		InputPwdFragment dialog = (InputPwdFragment) main.getFragmentManager()
				.findFragmentByTag(InputPwdFragment.class.getName());
		((EditText) dialog.getView().findViewById(R.id.editText_password)).setText(password);
		dialog.getView().findViewById(R.id.btnOK).performClick();
	}

	/** The showing alert, or null; a progress dialog is none. */
	static AlertDialog alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog
				: null;
	}

	static String alertMessage() {
		return shadowOf(alert()).getMessage().toString();
	}
}
