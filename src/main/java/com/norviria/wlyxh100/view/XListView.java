/*
 * Adds a pull-down header and a clickable footer to a list. While the list is at its top, vertical
 * drags resize the header's content through its layout height, and the header state follows
 * whether that height exceeds the hint block's height. Releasing past that height starts a refresh
 * that holds the header open and blocks further pulls until stopRefresh collapses it. The footer
 * only forwards clicks to onLoadMore.
 */
package com.norviria.wlyxh100.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norviria.wlyxh100.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新的列表：在顶部下拉时头部(xlistview_header)跟着拉开，拉过提示块的高度后松手即
 * 进入刷新状态并回调 onRefresh，直到 stopRefresh；底部(xlistview_footer)点击回调 onLoadMore。
 */
public class XListView extends ListView {

	/**
	 * Finger travel is divided by this, so a 90 px drag opens the header by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;// 下拉阻尼
	private static final int STATE_NORMAL = 0, STATE_READY = 1, STATE_REFRESHING = 2;

	/**
	 * A value of -1 marks that no previous touch position is held; it is set back to -1 after each
	 * gesture ends.
	 */
	private float mLastY = -1;
	private IXListViewListener mListViewListener;
	private View mHeaderContent, mHeaderText, mHeaderArrow, mHeaderProgress, mFooterContent;
	private TextView mHeaderHint, mHeaderTime;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderText = header.findViewById(R.id.xlistview_header_text);
		mHeaderArrow = header.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = header.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// Header and footer are added as non-selectable rows with no data.
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListViewListener != null)
					mListViewListener.onLoadMore();
			}
		});
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Invisible rather than gone, so the header keeps its layout while the hint is hidden.
		mHeaderText.setVisibility(enable ? VISIBLE : INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mFooterContent.setVisibility(enable ? VISIBLE : GONE);
	}

	/** 结束刷新：收起头部并记下刷新时间 */
	public void stopRefresh() {
		// Does nothing unless a refresh is running, so repeated calls have no effect.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderTime.setText(new SimpleDateFormat("HH:mm").format(new Date()));
			setHeaderHeight(0);
			setHeaderState(STATE_NORMAL);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1)
			mLastY = ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Pulling can only start from the top row; once the header is open, upward moves
			// shrink it again, down to 0.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
				setHeaderState(getHeaderHeight() > getContentHeight() ? STATE_READY : STATE_NORMAL);
				// Keeps the list pinned to its first row so the growing header is not scrolled
				// away.
				setSelection(0);
			}
			break;
		// Up, cancel and any other action end the gesture here.
		default:
			mLastY = -1;
			if (mPullRefreshing)
				break;
			// With a hint height of 60, releasing at 75 starts a refresh and settles the header at
			// 60, while releasing at 40 collapses it to 0.
			if (mEnablePullRefresh && getHeaderHeight() > getContentHeight()) {
				mPullRefreshing = true;
				setHeaderState(STATE_REFRESHING);
				setHeaderHeight(getContentHeight());
				if (mListViewListener != null)
					mListViewListener.onRefresh();
			} else {
				setHeaderHeight(0);
			}
		}
		return super.onTouchEvent(ev);
	}

	private void setHeaderState(int state) {
		mHeaderArrow.setVisibility(state == STATE_REFRESHING ? INVISIBLE : VISIBLE);
		// The arrow turns to point the other way once a release would trigger a refresh.
		mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		mHeaderProgress.setVisibility(state == STATE_REFRESHING ? VISIBLE : INVISIBLE);
		mHeaderHint.setText(state == STATE_NORMAL ? R.string.xlistview_header_hint_normal
				: state == STATE_READY ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_loading);
	}

	/** 提示块的固定高度（布局里写定），拉过它才刷新 */
	private int getContentHeight() {
		return mHeaderText.getLayoutParams().height;
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
	}
}
