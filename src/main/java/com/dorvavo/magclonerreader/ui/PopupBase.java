/*
 * Base activity for the app's popups. onCreate injects the shared UserSession and ImageLoader and
 * reads the accent colour from the intent. Subclasses call the setup helpers to colour the action
 * bar, size the window on tablets and pick highlight colours. Tapping the action-bar home finishes
 * the popup.
 */
package com.dorvavo.magclonerreader.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.WindowManager;

import com.dorvavo.magclonerbase.application.BaseApplication;
import com.dorvavo.magclonerreader.utils.ImageLoader;
import com.dorvavo.magclonerreader.utils.UserSession;
import com.triactivemedia.boxingnewsus.R;

import javax.inject.Inject;

public class PopupBase extends AppCompatActivity {

	@Inject protected UserSession userSession;
	@Inject protected ImageLoader imageLoader;

	protected int accentColour;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection runs after super.onCreate, so a subclass must call super.onCreate before it
		// uses userSession or imageLoader.
		injectDependencies();
		// 0 means no accent was given; getHighlightColour turns that into the theme's colorAccent.
		accentColour = getIntent().getIntExtra("button_colour", 0);
	}

	/**
	 * Injects only the fields that PopupBase and its supertypes declare, since the call's static
	 * type is PopupBase.
	 */
	public void injectDependencies() {
		((BaseApplication)getApplication()).getComponent().inject(this);
	}

	protected void initViews() {
	}

	protected void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// Colours the bar only when the extra is present, so an explicit colour of 0 still
			// applies.
			if (getIntent().hasExtra("toolbar_colour"))
				actionBar.setBackgroundDrawable(new ColorDrawable(getIntent().getIntExtra("toolbar_colour", 0)));
			// Depends on shouldShowLeftNav, which is false here; a subclass overrides it to show
			// the up arrow.
			actionBar.setDisplayHomeAsUpEnabled(shouldShowLeftNav());
		}
	}

	protected boolean shouldShowLeftNav() {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow closes the popup instead of navigating up.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void setupTabletWindow() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Uses three quarters of each screen dimension: a 1200 by 1920 pixel screen gives a 900 by
		// 1440 window, centred, with the background dimmed.
		getWindow().setLayout(metrics.widthPixels * 3 / 4, metrics.heightPixels * 3 / 4);
		getWindow().setGravity(Gravity.CENTER);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	protected void setupPopupWindow() {
		// Phones keep the default window; a tablet here means a smallest width of at least 600dp.
		if (userSession.isTablet())
			setupTabletWindow();
	}

	protected int getHighlightColour(int accent) {
		return accent != 0 ? accent : ContextCompat.getColor(this, R.color.colorAccent);
	}
}
