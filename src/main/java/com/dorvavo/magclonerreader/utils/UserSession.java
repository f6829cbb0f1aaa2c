/*
 * Answers device questions for the popups from a stored Context: whether the screen is
 * tablet-sized, whether a network is connected now, and the custom mode set in resources.
 */
package com.dorvavo.magclonerreader.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.triactivemedia.boxingnewsus.R;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class UserSession {

	private final Context context;
	private DeviceInfo.CustomMode customMode;

	@Inject
	public UserSession(Context context) {
		this.context = context;
		// valueOf needs custom_mode to be exactly NONE or CUSTOM; any other string makes
		// construction throw IllegalArgumentException.
		customMode = DeviceInfo.CustomMode.valueOf(context.getString(R.string.custom_mode));
	}

	public boolean isTablet() {
		// A smallest width of 600dp or more counts as a tablet, whatever the orientation.
		return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	public boolean isOnline() {
		// Asked afresh on each call, so it follows the current network; no active network counts
		// as offline.
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	public DeviceInfo.CustomMode getCustomMode() {
		return customMode;
	}
}
