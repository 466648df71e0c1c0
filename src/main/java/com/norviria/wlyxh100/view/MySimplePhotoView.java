/*
 * An ImageView that fits a bitmap inside its measured size and centres it, then toggles a zoom on
 * double tap and lets the user pan while zoomed. setImageBitmap pre-scales the bitmap to fit and
 * keeps a centring translation in defaultMatrix. If the view has no size yet, the bitmap waits in
 * pending until onSizeChanged retries. onTouch works from a matrix snapshot taken at each
 * touch-down, and images from a URL come through the same download handler as in MyPhotoView.
 */
package com.norviria.wlyxh100.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.norviria.mquery.FileDownloadThread;
import com.norviria.wlyxh100.Global;
import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.util.LogUtil;
import com.norviria.wlyxh100.util.Md5;
import com.norviria.wlyxh100.util.ToastUtil;

import java.io.File;

public class MySimplePhotoView extends ImageView implements View.OnTouchListener {

	private File file;
	@Override
	protected void onDetachedFromWindow()
	{
		LogUtil.showlog("onDetachedFromWindow");
		super.onDetachedFromWindow();
	}

	public MySimplePhotoView(Context context, AttributeSet attr, int defStyle)
	{
		super(context, attr, defStyle);
		init();
	}

	public MySimplePhotoView(Context context)
	{
		this(context, null);
		init();
	}

	public MySimplePhotoView(Context context, AttributeSet attr)
	{
		this(context, attr, 0);
		init();
	}

	private void init()
	{

		this.setOnTouchListener(this);
	}

	/**
	 * matrix is what the view shows, currMatrix is the snapshot taken at touch-down, and
	 * defaultMatrix is the fit-and-centre state that zooming out returns to.
	 */
	private Matrix matrix = new Matrix();
	private Matrix currMatrix = new Matrix();
	private Matrix defaultMatrix = new Matrix();
	private boolean isZoom;

	/**
	 * Time of the previous touch-down, used to detect a double tap.
	 */
	private long downLastTime = 0;

	private PointF startPoint = new PointF();
	private Bitmap bitmap;
	private Bitmap pending;// 测量前到达的图片

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			currMatrix.set(super.getImageMatrix());

			startPoint.set(event.getX(), event.getY());
			long currTime = System.currentTimeMillis();
			// Two downs within 200 ms toggle the zoom.
			if (currTime - downLastTime <= 200) {
				isZoom = !isZoom;
				//放大缩小，如果放大到，当前图片某些边已经显示完整或填满时，
				//就没有缩小的意义了，就做一个恢复到默认图片的处理
				if (isZoom) {
					float scale = this.getScale();
					// Zooms by getScale() around the tapped point, starting from the matrix in use
					// at this down.
					currMatrix.postScale(scale, scale, event.getX(),
							event.getY());
					matrix.set(currMatrix);

				} else {
					matrix.set(defaultMatrix);
				}
				// Resetting to 0 stores 0 as the last down time, so a third quick tap starts a new
				// pair instead of toggling again.
				currTime = 0;
			}
			downLastTime = currTime;
			break;
		case MotionEvent.ACTION_UP:
			// 处理回弹效果
			// 暂时没有处理
			break;

		case MotionEvent.ACTION_MOVE:
			// 处理move
			if (isZoom) {

				// 获取移动距离，初始化在动作为down的时候。
				float addx = event.getX() - startPoint.x;
				float addy = event.getY() - startPoint.y;
				matrix.set(currMatrix);
				matrix.postTranslate(addx, addy);
			}
			this.setImageMatrix(matrix);
			return true;

		case MotionEvent.ACTION_CANCEL:

			break;
		}
		this.setImageMatrix(matrix);
		// Touches are consumed only while zoomed.
		return isZoom;

	}

	/**
	 * The result is at least 1.5; a bitmap side more than 1.5 times the view's gives the ratio for
	 * that side, and the larger ratio wins. Example: view 1000x800 and bitmap 2000x1000 give 2
	 * from the width, 0 from the height, so 2.
	 */
	private float getScale()
	{
		LogUtil.showlog("getScale");
		float minScale = 1.5f;
		float scale1 = 0;
		float scale2 = 0;
		if (this.bitmap != null
				&& this.bitmap.getWidth() > super.getMeasuredWidth() * minScale) {
			scale1 = this.bitmap.getWidth() * 1.0f / super.getMeasuredWidth();
		}
		if (this.bitmap != null
				&& this.bitmap.getHeight() > super.getMeasuredHeight() * minScale) {
			scale2 = this.bitmap.getHeight() * 1.0f / super.getMeasuredHeight();
		}
		float scale = Math.max(scale1, scale2);
		scale = Math.max(minScale, scale);
		return scale;
	}

	@Override
	public void setImageBitmap(Bitmap bitmap)
	{
		LogUtil.showlog("setImageBitmap:" + bitmap);
		// Null or empty bitmaps, such as a failed decodeFile, are ignored.
		if (bitmap == null || bitmap.getWidth() == 0
				|| bitmap.getHeight() == 0) {
			return;
		}
		// Before the view is measured there is no size to fit to; onSizeChanged fits it then.
		pending = getMeasuredWidth() == 0 || getMeasuredHeight() == 0 ? bitmap : null;
		if (pending != null) {
			return;
		}
		super.setScaleType(ScaleType.MATRIX);
		// The fit scale is the smaller ratio. Example: view 1080x1920 and bitmap 2160x2160 give
		// 0.889 and 0.5, so 0.5 and a 1080x1080 result, moved down by 960 - 540 = 420.
		float ysize = getMeasuredHeight() * 1.0f / bitmap.getHeight();
		float xsize = getMeasuredWidth() * 1.0f / bitmap.getWidth();
		float scaleSize = Math.min(ysize, xsize);
		// This local matrix shadows the field and only resizes the bitmap; the view itself shows
		// defaultMatrix.
		Matrix matrix = new Matrix();
		matrix.postScale(scaleSize, scaleSize);
		defaultMatrix.set(new Matrix());
		// 位移微调
		if (ysize > xsize) {
			defaultMatrix.postTranslate(0, this.getMeasuredHeight() * 0.5f
					- bitmap.getHeight() * scaleSize * 0.5f);
		} else {
			defaultMatrix.postTranslate(this.getMeasuredWidth() * 0.5f
					- bitmap.getWidth() * scaleSize * 0.5f, 0);
		}
		LogUtil.showlog("bitsize:" + bitmap.getWidth() + "*"
				+ bitmap.getHeight());
		LogUtil.showlog(JSONObject.toJSONString(matrix));

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		LogUtil.showlog("bitsize2:" + w + "*" + h);
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix,
				true);

		// The resized bitmap is kept for getScale.
		this.bitmap = resizeBmp;
		super.setImageBitmap(resizeBmp);
		super.setImageMatrix(defaultMatrix);
		// Syncing the field makes the next touch start from the default state.
		this.matrix.set(defaultMatrix);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Retries the bitmap that arrived before measurement now that the view has a size.
		if (pending != null) {
			setImageBitmap(pending);
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {

				case 1:// handler,向ui线程发送的消息

					Bitmap bm = BitmapFactory.decodeFile(file
							.getAbsolutePath());
					LogUtil.showlog("bm:" + bm);
					setImageBitmap(bm);// 设置图片显示

					break;

				case 2:
					ToastUtil.showMessage(getContext(), "网络超时，下载失败!");
					setImageResource(R.drawable.icon);
					break;

				case 3:

					ToastUtil.showMessage(getContext(), "io异常，下载失败!");
					setImageResource(R.drawable.icon);
					break;

				default:
					break;
				}
			}

		};
	};

	public void setImageUrl(String url)
	{
		LogUtil.showlog("setImageUrl:" + url);
		// The handler later decodes this file when message 1 arrives.
		file = new File(Global.CACHEPATH, Md5.MD5(url) + ".img");
		LogUtil.showlog(file.getAbsolutePath());
		int startPosition = 0;// 开始位置
		// 如果文件已经存在的话
		if (file.exists()) {
			startPosition = (int) file.length();// 读取这个
		}

		FileDownloadThread download = new FileDownloadThread(url, file,
				startPosition, handler);
		download.start();
	}
}
