package com.dorvavo.magclonerbase.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/** Lays out a strip's width more, so that images load early */
public class PreCachingLayoutManager extends LinearLayoutManager {

	public PreCachingLayoutManager(Context context) {
		super(context);
	}

	@Override
	protected int getExtraLayoutSpace(RecyclerView.State state) {
		return getWidth();
	}
}
