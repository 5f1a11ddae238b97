package com.cynorix.remotemobile;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start's host: runs MainActivity on the panels of stubs/hmi/hmi.txt (or -Dhmi.list) and
 * prints what its screen then shows. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View noFind = main.findViewById(R.id.textViewNoFind);
		Panels.waitFor(() -> Panels.listView(main) != null
				|| (noFind != null && noFind.getVisibility() == View.VISIBLE));
		if (Panels.listView(main) == null) {
			System.out.println(((TextView) noFind).getText());
			return;
		}
		System.out.println(main.getString(R.string.app_name) + ": " + Panels.rows(main).size() + " HMI");
		for (String row : Panels.rows(main))
			System.out.println(row);
	}
}
