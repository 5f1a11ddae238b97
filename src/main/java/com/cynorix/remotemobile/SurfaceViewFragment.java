package com.cynorix.remotemobile;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SurfaceViewFragment extends Fragment {

	private MainSurfaceView m_surfaceView = null;
	private int m_panelW ;
	private int m_panelH ;
	
	/**
	 * Sizes go in the arguments so framework recreation keeps them.
	 */
	static SurfaceViewFragment newInstance(int a_panelW, int a_panelH ) {	
		Log.v("eRemote", "SurfaceViewFragment Instance");
		SurfaceViewFragment f = new SurfaceViewFragment();		
		Bundle args = new Bundle();
		args.putInt("PANELW", a_panelW);
		args.putInt("PANELH", a_panelH);
		f.setArguments(args);
		return f;		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
			Log.v("eRemote", "SurfaceViewFragment CreateView");
			
			if (m_surfaceView == null)
			{
				m_panelW = getArguments().getInt("PANELW");
				m_panelH = getArguments().getInt("PANELH");
				m_surfaceView = new MainSurfaceView(getActivity(), m_panelW, m_panelH);
			}
			return m_surfaceView;


	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Forces onCreateView to build a new view for the next activity instead of returning one
		// bound to the destroyed activity.
		m_surfaceView = null;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		Log.v("eRemote", "SurfaceViewFragment onCreate");
		//if keep==false reset surface when reorient		
		setRetainInstance(true);
		// The instance is retained, so onCreate and onDestroy run once, not on each rotation; this
		// init and the disconnect are never repeated by reorientation.
		Native.jniViewParsePostInit(PreferenceManager.getDefaultSharedPreferences(getActivity())
				.getInt(getString(R.string.pref_key_refresh), Define.SCREEN_REFRESH));
		
	}
	@Override
	public void onDestroy(){
	    super.onDestroy();
	    Log.v("eRemote", "SurfaceViewFragment onDestroy");
	    Native.jniDisconnect();	    
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public void onDetach() {
		super.onDetach();
	}
	

}
