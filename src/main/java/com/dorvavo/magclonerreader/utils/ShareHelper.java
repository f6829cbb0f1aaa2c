/*
 * Builds a chooser intent for sharing an issue. The shared text names the issue and its title.
 * When a cover bitmap is given, the bitmap is saved as a PNG in the cache directory and offered
 * through a FileProvider content URI.
 */
package com.dorvavo.magclonerreader.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.FileProvider;

import com.dorvavo.magclonerreader.datamodel.Issue;
import com.triactivemedia.boxingnewsus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ShareHelper {

	private final Context context;

	@Inject
	public ShareHelper(Context context) {
		this.context = context;
	}

	public Intent createShareIntent(Issue issue, Bitmap cover) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_issue_text, issue.getName(), issue.getTitleName()));

		if (cover != null) {
			// The fixed name means each share overwrites the previous cover file.
			File file = new File(context.getCacheDir(), "cover.png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				cover.compress(Bitmap.CompressFormat.PNG, 100, out);
				// The type switches to image/png only after the bitmap was written, so a failed
				// write leaves a text-only share.
				send.setType("image/png");
				// The authority is the package name plus ".fileprovider", and the read-grant flag
				// lets the receiving app open the URI.
				send.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file));
				send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} catch (IOException ex) {
				// Text only
			}
		}
		// Wraps the send intent in a chooser titled with menu_share; the send intent travels as
		// the chooser's EXTRA_INTENT.
		return Intent.createChooser(send, context.getString(R.string.menu_share));
	}
}
