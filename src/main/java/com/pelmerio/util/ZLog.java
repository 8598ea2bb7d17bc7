/*
 * Static wrappers around android.util.Log that pass each message on only while the LOG flag is
 * true. The overloads without a tag use TAG. The class extends java.util.logging.Logger, but its
 * static methods use none of that inherited state.
 */
package com.pelmerio.util;

import android.util.Log;

import java.util.logging.Logger;

/**
 * Clase LOG para sistemas Android
 * 
 * Consta de variables estáticas y métodos que facilitan el uso de Log
 * 
 */
public class ZLog extends Logger {

	public static final String TAG="ZADIA-FENRERIX";
	
	/**
	 * This is a compile-time constant, so setting it to false turns every method here into a
	 * no-op.
	 */
	static final boolean LOG = true;

	protected ZLog(String name, String resourceBundleName) {
		super(name, resourceBundleName);
	}

	public static void i(String tag, String string) {
		if (LOG)
			Log.i(tag, string);
	}
	
	public static void e(String tag, String string) {
		if (LOG)
			Log.e(tag, string);
	}
	
	public static void e(String tag, String string, Exception e) {
		if (LOG)
			Log.e(tag, string, e);
	}
	
	public static void e(String string) {
		if (LOG)
			Log.e(TAG, string);
	}

	public static void d(String string) {
		if (LOG)
			Log.d(TAG, string);
	}
	public static void d(String tag, String string) {
		if (LOG)
			Log.d(tag, string);
	}

	public static void v(String tag, String string) {
		if (LOG)
			Log.v(tag, string);
	}

	public static void w(String tag, String string) {
		if (LOG)
			Log.w(tag, string);
	}
	
	public static void w(String tag, String string, Exception e) {
		if (LOG)
			Log.w(tag, string, e);
	}
}
