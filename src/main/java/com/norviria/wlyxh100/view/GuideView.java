/*
 * Step-by-step overlay. It dims the view with a translucent black layer, cuts an oval hole at the
 * current GuideData rectangle, and draws an arrow image and a nine-patch label holding that step's
 * text beside the hole. Each touch event moves to the next step and redraws; once the step passes
 * the end of the list, a hosting Activity is finished. init fills the list with random sample
 * entries until setData replaces it.
 */
package com.norviria.wlyxh100.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.util.DensityUtil;
import com.norviria.wlyxh100.util.LogUtil;
import com.norviria.wlyxh100.vo.GuideData;

import java.util.ArrayList;
import java.util.List;

public class GuideView extends View {
	private int SCREEN_W = 0;
	private int SCREEN_H = 0;

	private Canvas mCanvas;
	private Bitmap mBitmap;
	private Paint mPaint;
	Canvas mcanvas = null;
	private Context mcontext;

	private List<GuideData> list;
	private Bitmap bm_bg;
	/**
	 * Index into list of the step being shown; it only ever grows.
	 */
	private int currGuideIndex;
	private Matrix mat = new Matrix();

	/**
	 * Set by drawNinepath and read afterwards in onDraw to place the label text, so drawNinepath
	 * has to run first.
	 */
	NinePatch patch;

	public GuideView(Context context) {
		super(context);
		init(context);
	}

	public GuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GuideView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Decodes the resource on every call and stretches it to fill rf using its nine-patch chunk.
	 */
	public void drawNinepath(Canvas c, int id, RectF rf) {
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), id);
		patch = new NinePatch(bmp, bmp.getNinePatchChunk(), null);
		patch.getHeight();
		patch.draw(c, rf);
	}

	@SuppressLint("NewApi")
	private void init(Context context) {
		mcontext = context;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		SCREEN_W = wm.getDefaultDisplay().getWidth();
		SCREEN_H = wm.getDefaultDisplay().getHeight();
		setBackgroundResource(R.drawable.page3);

		list = new ArrayList<GuideData>();
		// Runs for i = 1 to 49, giving 49 entries with sizes of 100 to 299 px and origins up to x
		// 999 and y 699.
		for (int i = 1; i < 50; i++) {
			GuideData data = new GuideData();
			data.conent = "content:" + i;
			data.height = (int) (Math.random() * 200) + 100;
			data.width = (int) (Math.random() * 200) + 100;
			data.x = (int) (Math.random() * 1000);
			data.y = (int) (Math.random() * 700);
			list.add(data);
		}
	}

	/**
	 * Returns a bitmap the same size as bm in which every pixel is black with the given alpha.
	 */
	private Bitmap setBitmapAlpha(Bitmap bm, int alpha) {
		int[] argb = new int[bm.getWidth() * bm.getHeight()];
		bm.getPixels(argb, 0, bm.getWidth(), 0, 0, bm.getWidth(),
				bm.getHeight());// 获得图片的ARGB值

		for (int i = 0; i < argb.length; i++) {
			argb[i] = (alpha << 24);
		}

		return Bitmap.createBitmap(argb, bm.getWidth(), bm.getHeight(),
				Bitmap.Config.ARGB_8888);// 返回处理后ARGB值
	}

	public void setData(List<GuideData> list) {
		this.list = list;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float[] origin = new float[2];
		if (bm_bg == null) {
			bm_bg = Bitmap.createBitmap(this.getWidth(), this.getHeight(),
					Bitmap.Config.ARGB_8888);
			// Built once, at the view's size at first draw. Alpha 99 out of 255 gives a dim black
			// veil.
			bm_bg = setBitmapAlpha(bm_bg, 99);
		}
		if (mPaint == null) {
			mPaint = new Paint();
			mPaint.setAlpha(0);
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));// 擦除颜色
			mPaint.setAntiAlias(true);
		}
		if (list != null) {
			// Past the last step nothing is drawn, and a hosting Activity is finished.
			if (currGuideIndex >= list.size()) {
				if (mcontext instanceof Activity) {
					((Activity) mcontext).finish();
				}
			} else {
				GuideData data = list.get(currGuideIndex);

				// A fresh layer on each draw, so holes from earlier steps do not remain.
				mBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(),
						Bitmap.Config.ARGB_8888);

				mCanvas = new Canvas();// 创建一个画布
				mCanvas.setBitmap(mBitmap);// 为这记录层画布设置一个Bitmap对象
				mCanvas.drawBitmap(bm_bg, 0f, 0f, null);// 绘制一层背景图

				origin[0] = data.x;
				origin[1] = data.y;
				RectF rf = new RectF(origin[0], origin[1], origin[0]
						+ data.width, origin[1] + data.height);
				mCanvas.drawOval(rf, mPaint);
				canvas.drawBitmap(mBitmap, 0, 0, null); // 将背景绘制到画布上(显示层)

				// 画指示图标
				origin[0] = data.x + data.width;
				// The arrow's top-left corner sits at the oval's right edge, halfway down its
				// height.
				origin[1] = data.y + data.height / 2f;
				Bitmap array = BitmapFactory.decodeResource(getResources(),
						R.drawable.bg_array);

				Matrix m = new Matrix();
				float bweidth = DensityUtil.dip2px(mcontext, 60);
				float bheight = DensityUtil.dip2px(mcontext, 100);
				m.setScale(bweidth / array.getWidth(),
						bheight / array.getHeight());

				m.postTranslate(origin[0], origin[1]);
				canvas.drawBitmap(array, m, null);

				LogUtil.showlog("origin:" + origin[0] + "," + origin[1]);
				Paint mTextPaint = new Paint();
				mTextPaint.setTextSize(DensityUtil.dip2px(mcontext, 22));
				float textlen = mTextPaint.measureText(data.conent);
				float textsize = mTextPaint.measureText("O");
				float textpading = DensityUtil.dip2px(mcontext, 12);
				float texttop = DensityUtil.dip2px(mcontext, 3);
				// The label box starts past the arrow's right end, pulled back by half the text
				// width and the padding. With x 100, width 200, bweidth 60 px, textpading 12 px
				// and text 80 px wide, left = 100 + 200 + 60 - 40 - 12 = 308, and the box is 80 +
				// 24 = 104 px wide.
				origin[0] = (int) (data.x + data.width + bweidth - textlen / 2f - textpading);
				origin[1] = (int) (data.y + data.height / 2f + bheight - texttop);
				RectF rf2 = new RectF(origin[0], origin[1], origin[0] + textlen
						+ 2 * textpading, origin[1] + textsize + 2 * textpading);
				drawNinepath(canvas, R.drawable.bg_mapname, rf2);
				origin[0] += (int) textpading;
				// Places the text baseline below the box top by the padding plus half the height
				// of the nine-patch bitmap.
				origin[1] = (origin[1] + (int) textpading + patch.getHeight() / 2);
				canvas.drawText(data.conent, origin[0], origin[1], mTextPaint);

			}
		}

	}

	private Bitmap bmdeal(Bitmap bm, Matrix mr) {
		Canvas cv = new Canvas();
		cv.drawBitmap(bm, mr, null);
		cv.save();
		return bm;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every delivered event, whether down, move or up, moves forward one step before the
		// redraw.
		currGuideIndex++;
		invalidate();
		return super.onTouchEvent(event);
	}
}
