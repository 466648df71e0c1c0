/*
 * Scratch-off view: a 300x400 copy of the welcome image is drawn over that same image used as
 * background. Each touch cuts a circle of radius 20 out of the copy so the background shows
 * through, and the holes build up over time.
 */
package com.norviria.wlyxh100.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.norviria.wlyxh100.R;

public class DrawEraser extends View {

	private static final String TAG = "DrawView";
	private int x = 0;
	private int y = 0;
	private int r = 0;
	private Paint mPaint = null;
	Bitmap bitmap = null;
	Canvas mcanvas = null;

	public DrawEraser(Context context) {

		super(context);

		setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeResource(
				this.getResources(), R.drawable.welcome_bg)));
		mPaint = new Paint();
		// Alpha 0 with DST_IN multiplies the bitmap's alpha by zero, which clears the pixels under
		// the circle.
		mPaint.setAlpha(0);
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));// 这里是核心,擦除颜色
		mPaint.setAntiAlias(true);
		Bitmap bm = BitmapFactory.decodeResource(getResources(),
				R.drawable.welcome_bg);
		bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888); // 这里修改Bitmap的大小
		mcanvas = new Canvas();
		mcanvas.setBitmap(bitmap); // 这里设置好记录层的画布
		mcanvas.drawBitmap(bm, 0, 0, null); // 绘制到记录层画布
		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the latest point is kept. Earlier holes still persist because they are cut
				// into bitmap itself.
				x = (int) event.getX();
				y = (int) event.getY();
				// 赋值，记录擦除的区域
				r = 20;
				invalidate();
				return true;
			}
		});
	}

	/**
	 * Each draw first cuts the circle into the off-screen bitmap and then shows that bitmap. Until
	 * the first touch, r is 0.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// 记录层绘制
		mcanvas.drawCircle(x, y, r, mPaint);

		// 显示层绘制
		canvas.drawBitmap(bitmap, 0, 0, null);
		super.onDraw(canvas);
	}

}
