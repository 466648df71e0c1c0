/*
 * Lays its children side by side, each one parent width wide, and pages between them by scrolling
 * the container horizontally. Drags scroll it directly; on release, a fling or the nearest page
 * decides the target, and snapToScreen animates there over 300 ms while reporting the page.
 * mCurScreen is the page index that layout and snapping share.
 */
package com.norviria.wlyxh100.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 引导页容器：子视图是并排的整屏页面，左右滑动翻页，snapToScreen 跳到指定页。
 * 每次翻页（滑动或 snapToScreen）都回调 OnViewChangeListener.onViewChange(页号)。
 */
public class SplashLayout extends ViewGroup {

	/**
	 * Fling threshold in pixels per second, since velocity is computed over 1000 ms.
	 */
	private static final int SNAP_VELOCITY = 600;

	private int mCurScreen;
	private float mDownX, mLastX;
	private final int mTouchSlop;
	private VelocityTracker mVelocityTracker;
	private ObjectAnimator mScroll;
	private OnViewChangeListener mListener;

	public interface OnViewChangeListener {
		void onViewChange(int view);
	}

	public SplashLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnViewChangeListener(OnViewChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		// A relayout during the snap animation would otherwise jump straight to the end position.
		if (mScroll == null || !mScroll.isRunning())
			scrollTo(mCurScreen * width, 0);
	}

	/** 滚动到第 whichScreen 页（超出范围取最近的一页） */
	public void snapToScreen(int whichScreen) {
		// With 3 pages, 5 becomes 2 and -1 becomes 0; with no children the result is 0.
		mCurScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		if (mScroll != null)
			mScroll.cancel();
		mScroll = ObjectAnimator.ofInt(this, "scrollX", mCurScreen * getWidth());
		mScroll.setDuration(300);
		mScroll.start();
		if (mListener != null)
			mListener.onViewChange(mCurScreen);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			mDownX = mLastX = ev.getX();
		// Only a horizontal drag past the touch slop is taken from the children, so taps still
		// reach them.
		return ev.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - mDownX) > mTouchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null)
			mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mScroll != null)
				mScroll.cancel();
			mDownX = mLastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			scrollBy((int) (mLastX - x), 0);
			mLastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 快速滑动翻一页，否则停在离得最近的一页
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocityX = mVelocityTracker.getXVelocity();
			// A positive velocity means the finger moved right, which reveals the previous page.
			if (velocityX > SNAP_VELOCITY) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY) {
				snapToScreen(mCurScreen + 1);
			} else {
				// Rounds to the nearest page: with width 1080, scrollX 1700 gives 2240 / 1080 = 2,
				// while scrollX 1500 gives 2040 / 1080 = 1.
				snapToScreen((getScrollX() + getWidth() / 2) / getWidth());
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		return true;
	}
}
