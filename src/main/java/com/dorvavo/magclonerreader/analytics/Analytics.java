package com.dorvavo.magclonerreader.analytics;

import android.content.Context;
import android.util.Log;

/** Stand-in for the analytics service, not rebuilt here: it writes each event to the log. */
public class Analytics {

	public static void trackEvent(Context context, String category, String action, String label) {
		Log.i("Analytics", category + "/" + action + "/" + label);
	}
}
