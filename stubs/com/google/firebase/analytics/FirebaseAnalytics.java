// Stand-in for Firebase Analytics: events are written to the device log instead of being sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

	private static FirebaseAnalytics instance;

	public static final class Param {
		public static final String ITEM_CATEGORY = "item_category";
		public static final String ITEM_NAME = "item_name";
	}

	public static final class Event {
		public static final String VIEW_ITEM = "view_item";
	}

	private FirebaseAnalytics() {
	}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new FirebaseAnalytics();
		return instance;
	}

	/**
	 * Logs any event name and parameters as given, unlike Firebase, which drops events whose names
	 * are invalid or reserved.
	 */
	public void logEvent(String name, Bundle params) {
		StringBuilder sb = new StringBuilder(name);
		if (params != null)
			for (String key : params.keySet())
				sb.append(' ').append(key).append('=').append(params.get(key));
		Log.i("FirebaseAnalytics", sb.toString());
	}
}
