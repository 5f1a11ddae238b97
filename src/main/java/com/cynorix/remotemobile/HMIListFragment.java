/*
 * Shows the HMI devices found as a list and opens a password dialog for the one the user taps.
 * onCreate reads the flat string array passed under Tag.TAG_HMI and turns it into rows of four
 * fields (name, model, IP, port), bound to the item layout. onListItemClick reads the IP and port
 * back from the tapped row and hands them to InputPwdFragment.
 */
package com.cynorix.remotemobile;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HMIListFragment extends ListFragment {

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_hmi_listview,
				container, false);

		return rootView;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		String item[] = args.getStringArray(Tag.TAG_HMI);
		// Entries come in groups of four, so 8 strings make 2 rows; any other length sets no
		// adapter and the list stays empty.
		if (item.length % 4 == 0) {
			List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
			int i = 0;
			while (i < item.length) {
				Map<String, Object> showItem = new HashMap<String, Object>();
				showItem.put(Tag.TAG_HMI, item[i++]);
				showItem.put(Tag.TAG_MODEL, item[i++]);
				showItem.put(Tag.TAG_IP, item[i++]);
				showItem.put(Tag.TAG_PORT, item[i++]);
				listItem.add(showItem);
			}

			SimpleAdapter mySimpleAdapter = new SimpleAdapter(getActivity(),
					listItem, R.layout.fragment_hmi_listview_item, new String[] {
							Tag.TAG_HMI, Tag.TAG_MODEL, Tag.TAG_IP, Tag.TAG_PORT },
					new int[] { R.id.hmi, R.id.model, R.id.ip, R.id.port });
			setListAdapter(mySimpleAdapter);
		}
	}

	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		HashMap<String, Object> item = (HashMap<String, Object>) l
				.getItemAtPosition(position);

		// The port is kept as text in the row, so it is parsed back to an int here; a port string
		// that is not a number throws NumberFormatException.
		InputPwdFragment newFragment = InputPwdFragment.newInstance(
				(String) item.get(Tag.TAG_IP),
				Integer.parseInt((String) item.get(Tag.TAG_PORT)));
		newFragment.show(getFragmentManager().beginTransaction(),
				InputPwdFragment.class.getName());
	}

}
