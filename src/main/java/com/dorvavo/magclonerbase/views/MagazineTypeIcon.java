/*
 * An AppCompatImageView with only the inflation constructor, so it can be declared in layouts; it
 * adds no behaviour of its own.
 */
package com.dorvavo.magclonerbase.views;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class MagazineTypeIcon extends AppCompatImageView {

	public MagazineTypeIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
