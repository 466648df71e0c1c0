/*
 * Shows a picture downloaded into a cache file, with a progress wheel over a placeholder until it
 * arrives. setImageUrl names the file from an MD5 of the URL, starts a FileDownloadThread with the
 * file's current length as start position, and hands it the handler. The handler's message codes
 * drive the view: a progress update, decoding and showing the file, or hiding the wheel with a
 * timeout or I/O error toast. The layout and measure overrides only log and defer to FrameLayout.
 */
package com.norviria.wlyxh100.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.norviria.mquery.FileDownloadThread;
import com.norviria.wlyxh100.Global;
import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.util.LogUtil;
import com.norviria.wlyxh100.util.Md5;
import com.norviria.wlyxh100.util.ToastUtil;

import java.io.File;

public class PicShowView extends FrameLayout {
	private MySimplePhotoView photoView;
	private Context mContext;
	private ProgressWheel progress;
	private File file;
	/**
	 * Created on the constructing thread's Looper, so download messages are handled there and may
	 * touch the views; the file it decodes is the one set by the latest setImageUrl call.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case 0:
					// arg1 runs 0..10000 (percent * 100), so 4500 becomes 0.45 on the wheel.
					progress.setProgress(msg.arg1 / 10000f);
					break;
				case 1:

					// Decodes the whole cache file at full size; decodeFile returns null for an
					// unreadable file, and the image view then shows nothing in place of the
					// placeholder.
					Bitmap bm = BitmapFactory
							.decodeFile(file.getAbsolutePath());
					LogUtil.showlog("bm:" + bm);
					photoView.setImageBitmap(bm);
					progress.setVisibility(View.GONE);
					break;
				case 2:
					progress.setVisibility(View.GONE);
					// Codes 2 and 3 differ only in the toast text: a network timeout or an I/O
					// error, each ending the download as failed.
					ToastUtil.showMessage(mContext, "网络超时，下载失败!");
					break;
				case 3:
					progress.setVisibility(View.GONE);
					ToastUtil.showMessage(mContext, "io异常，下载失败!");
					break;

				}
			}
		}
	};

	public PicShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PicShowView(Context context) {
		super(context);
		init(context);
	}

	@SuppressLint("NewApi")
	public PicShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		// Inflated with no parent, so addView gives the content FrameLayout's default match-parent
		// size; the icon stays as placeholder until a download finishes.
		View view = LayoutInflater.from(context).inflate(R.layout.tes, null);
		photoView = (MySimplePhotoView) view.findViewById(R.id.photoView);
		photoView.setImageResource(R.drawable.icon);
		progress = (ProgressWheel) view.findViewById(R.id.progressBar);
		addView(view);
	}

	/**
	 * Has no body; calling it has no effect.
	 */
	public void setMinImageUrl(String url) {
	}

	public void setImageUrl(String url) {
		LogUtil.showlog("setImageUrl:" + url);
		// The same URL always maps to the same cache file name, so a repeated call finds what is
		// already on disk.
		file = new File(Global.CACHEPATH, Md5.MD5(url) + ".img");
		LogUtil.showlog(file.getAbsolutePath());
		int startPosition = 0;
		if (file.exists()) {
			// The existing length becomes the start offset handed to the download thread; a
			// missing file starts at 0.
			startPosition = (int) file.length();
		}
		FileDownloadThread download = new FileDownloadThread(url, file,
				startPosition, handler);
		download.start();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		LogUtil.showlog("onLayout");
		super.onLayout(false, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		LogUtil.showlog("onMeasure");
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		LogUtil.showlog("onSizeChanged");
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public void draw(Canvas canvas) {
		LogUtil.showlog("!!");
		super.draw(canvas);
	}

	@Override
	protected void measureChild(View child, int parentWidthMeasureSpec,
			int parentHeightMeasureSpec) {
		LogUtil.showlog("!!");
		super.measureChild(child, parentWidthMeasureSpec,
				parentHeightMeasureSpec);
	}

	@Override
	protected void measureChildWithMargins(View child,
			int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		LogUtil.showlog("!!");
		super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed,
				parentHeightMeasureSpec, heightUsed);
	}

	@Override
	protected void measureChildren(int widthMeasureSpec, int heightMeasureSpec) {
		LogUtil.showlog("!!");
		super.measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onAttachedToWindow() {
		LogUtil.showlog("!!");
		super.onAttachedToWindow();
	}

	@Override
	public void requestChildFocus(View child, View focused) {
		LogUtil.showlog("!!");
		super.requestChildFocus(child, focused);
	}

	@Override
	public boolean requestChildRectangleOnScreen(View child, Rect rectangle,
			boolean immediate) {
		LogUtil.showlog("!!");
		return super.requestChildRectangleOnScreen(child, rectangle, immediate);
	}

	@Override
	protected void onDetachedFromWindow() {
		LogUtil.showlog("onSizeChanged");
		super.onDetachedFromWindow();
	}
}
