/*
 * Shows an alert with the no-connection title and an OK button that only closes it; the context
 * must be one that can host a dialog, such as an activity.
 */
package com.dorvavo.magclonerreader.utils;

import android.app.AlertDialog;
import android.content.Context;

import com.triactivemedia.boxingnewsus.R;

public class DialogHelper {

	public static void showNoConnectionDialog(Context context) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.no_connection_title)
				.setPositiveButton(R.string.ok, null)
				.show();
	}
}
