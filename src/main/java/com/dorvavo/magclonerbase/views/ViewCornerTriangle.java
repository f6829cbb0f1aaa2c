/*
 * Draws a filled triangle along the view's top and right edges, and repaints when setColour
 * changes the paint. One Path and one Paint are reused across draws.
 */
package com.dorvavo.magclonerbase.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/** Fills the triangle in the view's top right corner, black until setColour */
public class ViewCornerTriangle extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	public ViewCornerTriangle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColour(int colour) {
		paint.setColor(colour);
		// invalidate schedules onDraw so the new colour shows.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// rewind clears the previous draw's path but keeps its storage, so each draw uses the
		// current width and height.
		path.rewind();
		// For a 40 by 40 view the corners are (0,0), (40,0) and (40,40), so the diagonal runs from
		// the top left to the bottom right.
		path.moveTo(0, 0);
		path.lineTo(getWidth(), 0);
		path.lineTo(getWidth(), getHeight());
		path.close();
		canvas.drawPath(path, paint);
	}
}
