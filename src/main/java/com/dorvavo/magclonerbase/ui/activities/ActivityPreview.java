/*
 * Shows one preview page of an issue in a popup activity. show packs the issue, the custom-only
 * flag and the page into the intent and starts the activity for result 1002. onCreate reads these
 * back and loads the page picture through the injected ImageLoader, with a fade-in.
 */
package com.dorvavo.magclonerbase.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;
import android.widget.ImageView;

import com.dorvavo.magclonerreader.datamodel.GetSubscriptions;
import com.dorvavo.magclonerreader.datamodel.Issue;
import com.dorvavo.magclonerreader.ui.PopupBase;
import com.dorvavo.magclonerreader.utils.DeviceInfo;
import com.triactivemedia.boxingnewsus.R;

public class ActivityPreview extends PopupBase {

	/** Starts it for a result, with a scene transition from the thumbnail on Lollipop or later */
	public static void show(Activity activity, Issue issue, GetSubscriptions.GetSubscriptionsValue subscriptions, boolean customOnly, int page, View transitionView) {
		Intent intent = new Intent(activity, ActivityPreview.class);
		intent.putExtra("issue", issue);
		intent.putExtra("customonly", customOnly);
		intent.putExtra("page", page);

		Bundle options = null;
		// Scene transition options exist only from Lollipop on; earlier versions start the
		// activity with null options.
		if (DeviceInfo.isLollipopOrLater())
			options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, transitionView, "preview").toBundle();
		activity.startActivityForResult(intent, 1002, options);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);

		Issue issue = getIntent().getParcelableExtra("issue");
		int page = getIntent().getIntExtra("page", 0);
		boolean customOnly = getIntent().getBooleanExtra("customonly", false);
		// imageLoader is set by the injection in super.onCreate, so this must follow it. For a
		// normal issue, page is a page number that is turned into its position: with PreviewPages
		// [2, 5, 9] and page 5, indexOf gives 1, and the URL uses PreviewPages.get(1) = 5. For
		// custom-only previews, page is already the position.
		imageLoader.loadImage(issue.getPreviewPageUrl(customOnly ? page : issue.getPreviewPages().indexOf(page), customOnly), (ImageView) findViewById(R.id.preview_imageview_page), true);
	}
}
