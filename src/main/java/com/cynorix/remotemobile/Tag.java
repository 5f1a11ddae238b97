/*
 * Holds the string keys for Bundle entries. For example, the search fragment stores its HMI list
 * under TAG_HMI, and the reconnect fragment reads its limit, period and unlimited flag under the
 * three reconnect keys.
 */
package com.cynorix.remotemobile;

public class Tag {
	public static final String	TAG_TITLE				= "TITLE";
	public static final String	TAG_MESSAGE				= "MESSAGE";
	public static final String	TAG_STYLE				= "STYLE";
	public static final String	TAG_MAX					= "MAX";
	public static final String	TAG_PROGRESS			= "PROGRESS";
	public static final String	TAG_HMI					= "HMI";
	public static final String	TAG_IP					= "IP";
	public static final String	TAG_PORT				= "PORT";
	public static final String	TAG_ADDRESS				= "ADDRESS";
	public static final String	TAG_FORMAT				= "FORMAT";
	public static final String	TAG_RECONNECT_MAX		= "RECONNECT_MAX";
	public static final String	TAG_RECONNECT_PERIOD	= "RECONNECT_PERIOD";
	public static final String	TAG_RECONNECT_UNLIMITED	= "RECONNECT_UNLIMITED";
	public static final String TAG_MODEL = "MODEL";
}
