/*
 * Holds the CustomMode values read from settings and a check for Lollipop or later, which gates
 * scene transitions.
 */
package com.dorvavo.magclonerreader.utils;

import android.os.Build;

public class DeviceInfo {

	public enum CustomMode {
		NONE, CUSTOM
	}

	public static boolean isLollipopOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}
}
