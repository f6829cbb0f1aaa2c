/*
 * Reads the app's purchasing, multi-title and title-guid settings from resources once, at
 * construction, and serves them as one shared instance.
 */
package com.dorvavo.magclonerreader.utils;

import android.content.Context;

import com.dorvavo.magclonerreader.datamodel.Magazine;
import com.triactivemedia.boxingnewsus.R;

import javax.inject.Inject;
import javax.inject.Singleton;

/** The app's settings, from res/values/settings.xml */
@Singleton
public class MagazineManager {

	private boolean purchasingDisabled;
	private boolean multiTitle;
	/**
	 * Built from magazine_title_guid; it is the title that the app's requests refer to.
	 */
	private Magazine magazine;

	@Inject
	public MagazineManager(Context context) {
		purchasingDisabled = context.getResources().getBoolean(R.bool.purchasing_disabled);
		multiTitle = context.getResources().getBoolean(R.bool.multi_title);
		magazine = new Magazine(context.getString(R.string.magazine_title_guid));
	}

	/**
	 * Static and read on each call, unlike the other settings, so it needs no injected instance.
	 */
	public static boolean showTitleInActionBar(Context context) {
		return context.getResources().getBoolean(R.bool.show_title_in_action_bar);
	}

	public boolean isPurchasingDisabled() {
		return purchasingDisabled;
	}

	public boolean isMultiTitle() {
		return multiTitle;
	}

	public Magazine getMagazine() {
		return magazine;
	}
}
