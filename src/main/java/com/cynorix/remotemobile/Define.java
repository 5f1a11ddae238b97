/*
 * Defaults used by PainterActivity when the refresh and reconnect preferences are unset.
 */
package com.cynorix.remotemobile;

public class Define {
	
	public final static int SCREEN_REFRESH = 33;
	
	public final static boolean RECONNECT_UNLIMITED = false;
	public final static int RECONNECT_PERIOD = 200;
	public final static int RECONNECT_MAX_TIMES = 3;
}
