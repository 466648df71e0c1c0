/*
 * Clips an image view to the ellipse inscribed in its current bounds before drawing, rebuilding
 * the reused path on every draw so size changes are followed.
 */
package com.norviria.wlyxh100.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * 图片裁成椭圆（视图的内切椭圆）显示。
 */
public class OvalImage extends ImageView {

	private final Path path = new Path();

	public OvalImage(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		path.reset();
		path.addOval(new RectF(0, 0, getWidth(), getHeight()), Path.Direction.CW);
		canvas.clipPath(path);
		super.onDraw(canvas);
	}
}
