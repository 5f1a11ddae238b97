/*
 * Declares the static native entry points the app calls for view parsing, message posting, upload,
 * HMI search, connection and reconnect state, and thread control. Only the declarations are here,
 * and a call throws UnsatisfiedLinkError unless the native library has been loaded.
 */
package com.cynorix.remotemobile;

import android.content.res.AssetManager;

public class Native {

	// Native function
	public native static int jniViewParsePreInit(AssetManager assetManager);

	public native static int jniGetParsingProgress();

	public native static int jniGetParsingTotal();

	public native static int jniViewParseInit(Integer panelW, Integer panelH);

	public native static boolean jniIsCalibrateWin();

	public native static void jniViewParsePostInit(int iRefresh);
	
	/**
	 * MainSurfaceView passes a message id in msg_idx and a touch point packed into lParam, with x
	 * in the low 16 bits and y above them.
	 */
	public native static int jniMsgPost(int msg_idx, int wParam, int lParam);

	public native static int jniGetUploadProgress();

	public native static int jniGetUploadTotal();

	public native static int jniGetUploadErrMsg();

	public native static boolean jniUpload(String ip, int port, String user,
			String pwd);

	public native static String[] jniSearchHMI();

	public native static boolean jniIsFailConnect();
	
	public native static void jniDisconnect();
	
	public native static int jniReconnecting();
	
	public native static void jniThreadCtrl(byte bType, boolean bRun);

}
