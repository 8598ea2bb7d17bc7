package com.solnedex.arbrowser.general;

import android.util.Log;

/** Debug log of the AR browser. */
class DebugLogger {
	private static final String TAG = "ARbrowser";

	static void dLog(String message) {
		Log.d(TAG, message);
	}
}
