/*
 * Places a handle child and a content child along one axis from a single value, pos: the handle's
 * distance from the edge the content slides out of. moveTo drives pos with a ValueAnimator that
 * calls requestLayout on every frame, onLayout positions both children from currentPos, and settle
 * ends a move by showing or hiding the content. Handle taps toggle the drawer only when
 * allowSingleTap is set, and animate only when animateOnClick is set. Both children are found by
 * id in onFinishInflate, so those ids must exist in the inflated layout.
 */
package com.norviria.wlyxh100.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.norviria.wlyxh100.R;

/**
 * 可从四个方向拉出的抽屉：两个子视图，把手(handle)和内容(content)。
 * direction 0..3 = topToBottom / bottomToTop / leftToRight / rightToLeft（内容从哪条边滑出）。
 * 关闭时只露出把手（bottomOffset 把它再往外推），打开时内容铺满，把手停在离对边 topOffset 处。
 * 打开/关闭的状态在动画开始时就已改变；关闭后内容 GONE。
 */
public class MultiDirectionSlidingDrawer extends ViewGroup {

	private static final int ANIMATION_DURATION = 300;

	/**
	 * All four values come from XML attributes. Offsets are in pixels, and the ids default to
	 * R.id.handle and R.id.content.
	 */
	private final int mHandleId, mContentId, mTopOffset, mBottomOffset;
	private final boolean mVertical, mReverse, mAllowSingleTap, mAnimateOnClick;
	private View mHandle, mContent;
	private boolean mExpanded;
	private int mPos;// 动画中把手离起始边的距离
	private ValueAnimator mAnimator;

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiDirectionSlidingDrawer);
		int direction = a.getInt(R.styleable.MultiDirectionSlidingDrawer_direction, 0);
		mHandleId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_handle, R.id.handle);
		mContentId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_content, R.id.content);
		mBottomOffset = (int) a.getDimension(R.styleable.MultiDirectionSlidingDrawer_bottomOffset, 0);
		mTopOffset = (int) a.getDimension(R.styleable.MultiDirectionSlidingDrawer_topOffset, 0);
		mAllowSingleTap = a.getBoolean(R.styleable.MultiDirectionSlidingDrawer_allowSingleTap, true);
		mAnimateOnClick = a.getBoolean(R.styleable.MultiDirectionSlidingDrawer_animateOnClick, true);
		a.recycle();
		// Direction 3 gives horizontal and reversed, and direction 0 gives vertical and not
		// reversed.
		mVertical = direction < 2;
		mReverse = direction % 2 == 1;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandle = findViewById(mHandleId);
		mContent = findViewById(mContentId);
		// The content starts hidden to match the initial closed state.
		mContent.setVisibility(GONE);
		if (mAllowSingleTap) {
			mHandle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					moveTo(!mExpanded, mAnimateOnClick);
				}
			});
		}
	}

	public boolean isOpened() {
		return mExpanded;
	}

	public void animateOpen() {
		moveTo(true, true);
	}

	public void animateClose() {
		moveTo(false, true);
	}

	private void moveTo(boolean open, boolean animate) {
		// The position is read before any cancel, so a reversed move starts from wherever the
		// running animation had reached.
		int from = currentPos();
		ValueAnimator old = mAnimator;
		// The field is cleared before cancel, so the old animator's end callback sees it is no
		// longer current and skips settle.
		mAnimator = null;
		if (old != null)
			old.cancel();
		mExpanded = open;
		// The content must be visible during either move, closing included, so it can be seen
		// sliding.
		mContent.setVisibility(VISIBLE);
		if (!animate) {
			settle();
			return;
		}
		mPos = from;
		// The closed target is -mBottomOffset, which pushes the handle that far past its start
		// edge.
		mAnimator = ValueAnimator.ofInt(from, open ? openPos() : -mBottomOffset);
		mAnimator.setDuration(ANIMATION_DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mPos = (Integer) animation.getAnimatedValue();
				requestLayout();
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Only the current animator settles. A cancelled one that a newer move has
				// replaced is ignored.
				if (animation == mAnimator)
					settle();
			}
		});
		mAnimator.start();
	}

	private void settle() {
		mAnimator = null;
		mContent.setVisibility(mExpanded ? VISIBLE : GONE);
		requestLayout();
	}

	/** 打开时把手离起始边的距离 = 内容的长度 */
	private int openPos() {
		// Example: height 800, handle height 60 and topOffset 20 give 720, the same content length
		// that onMeasure uses.
		return (mVertical ? getHeight() - mHandle.getMeasuredHeight()
				: getWidth() - mHandle.getMeasuredWidth()) - mTopOffset;
	}

	private int currentPos() {
		// While an animation runs, the live mPos wins. Otherwise this returns the rest position
		// for the current state.
		return mAnimator != null ? mPos : mExpanded ? openPos() : -mBottomOffset;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// The handle keeps its own measured size, and only the content is forced to an exact size.
		measureChild(mHandle, widthMeasureSpec, heightMeasureSpec);
		if (mVertical) {
			// The content gets the space left by the handle and topOffset, clamped at 0 when the
			// handle is larger than the drawer.
			int len = Math.max(0, height - mHandle.getMeasuredHeight() - mTopOffset);
			mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(len, MeasureSpec.EXACTLY));
		} else {
			int len = Math.max(0, width - mHandle.getMeasuredWidth() - mTopOffset);
			mContent.measure(MeasureSpec.makeMeasureSpec(len, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int hw = mHandle.getMeasuredWidth(), hh = mHandle.getMeasuredHeight();
		int length = mVertical ? b - t : r - l;
		int handleLen = mVertical ? hh : hw;
		int contentLen = length - handleLen - mTopOffset;
		int pos = currentPos();
		// 把手和内容沿滑动方向的起点；反向时从对边量起
		int handleStart = mReverse ? length - handleLen - pos : pos;
		// With the same sizes but not reversed, closed puts the content at -720 to 0 above a
		// handle at 0. Open puts the content at 0 to 720, with the handle below it at 720.
		int contentStart = mReverse ? length - pos : pos - contentLen;
		if (mVertical) {
			// The handle is centred across the axis, and the content spans the full width across
			// it.
			int left = (r - l - hw) / 2;
			mHandle.layout(left, handleStart, left + hw, handleStart + hh);
			mContent.layout(0, contentStart, r - l, contentStart + contentLen);
		} else {
			int top = (b - t - hh) / 2;
			mHandle.layout(handleStart, top, handleStart + hw, top + hh);
			mContent.layout(contentStart, 0, contentStart + contentLen, b - t);
		}
	}
}
