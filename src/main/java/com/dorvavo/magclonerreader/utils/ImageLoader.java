/*
 * Loads remote images into ImageViews as ImageRequests on the shared Volley queue, decoding them
 * unscaled and optionally fading each one in. loadImage is loadPreviewImage with full-colour
 * decoding.
 */
package com.dorvavo.magclonerreader.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ImageLoader {

	private final RequestQueue queue;

	@Inject
	public ImageLoader(RequestQueue queue) {
		this.queue = queue;
	}

	public void loadImage(String url, ImageView imageView, boolean fadeIn) {
		loadPreviewImage(url, imageView, fadeIn, false);
	}

	/** @param lowMemory decodes without alpha */
	public void loadPreviewImage(String url, final ImageView imageView, final boolean fadeIn, boolean lowMemory) {
		// Max width and height of 0 leave the bitmap at its own size; RGB_565 uses 2 bytes per
		// pixel instead of 4 but has no alpha. With a null error listener, a failed load leaves
		// the view as it was.
		queue.add(new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				imageView.setImageBitmap(bitmap);
				if (fadeIn) {
					// Alpha goes to 0 after the bitmap is set, so the animation fades it in from
					// invisible.
					imageView.setAlpha(0f);
					imageView.animate().alpha(1f);
				}
			}
		}, 0, 0, ImageView.ScaleType.CENTER_INSIDE, lowMemory ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888, null));
	}
}
