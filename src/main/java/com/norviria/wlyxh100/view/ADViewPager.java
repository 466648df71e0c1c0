/*
 * Auto-scrolling image carousel that wraps around. setImages puts a copy of the last image in
 * front and a copy of the first at the end, and when scrolling settles on either copy the pager
 * jumps silently to the matching real page. A Handler re-posts itself every carouselTime ms while
 * looping and advances one page only if no scroll activity happened in that interval. Outside
 * listeners get indexes shifted down by one, so real images count from 0. setImages must run
 * before any paging, because the internal listener reads urls.
 */
package com.norviria.wlyxh100.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.norviria.mquery.MQuery;
import com.zwq.view.effect.AccordionTransformer;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

public class ADViewPager extends ViewPager {
	private MyViewPagerAdapter adapter;
	private Context mcontext;
	private boolean isLoop;
	private int currIndex;
	private OnPageChangeListener mListener;
	/**
	 * Auto-advance period, and also the minimum idle time before an advance, in milliseconds.
	 */
	private long carouselTime = 5000;
	private long lastSlideTime;// 上一次图片滚动的时间
	private List<String> urls;

	public ADViewPager(Context context) {
		super(context);
		init(context);
	}

	public ADViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mcontext = context;
		super.setPageTransformer(true, new AccordionTransformer());
		super.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				if (index == 0 || index == urls.size() + 1) {// 首尾的辅助页
					return;
				}
				currIndex = index;
				Log.i("test", "onPageSelected:" + index);
				if (mListener != null) {
					// Subtracts one for the leading copy: with urls [a,b,c] the pages are
					// [c,a,b,c,a], so page 1 is reported as 0.
					mListener.onPageSelected(currIndex - 1);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				if (mListener != null) {
					mListener.onPageScrolled(position, positionOffset,
							positionOffsetPixels);
				}
			}

			@Override
			public void onPageScrollStateChanged(int stat) {
				// Any state change, including the silent jumps made below, resets the idle timer
				// that the Handler checks.
				lastSlideTime = System.currentTimeMillis();

				// IDLE
				if (stat == SCROLL_STATE_IDLE) {
					int currIndex = getCurrentItem();
					// With 3 urls, settling on page 0 jumps to 3 and settling on page 4 jumps to
					// 1. Each pair shows the same image, so the jump cannot be seen.
					int tagIndex = currIndex;
					if (currIndex == 0) {// 如果是page1，则切换到倒数第二项
						tagIndex = urls.size();
					} else if (currIndex == urls.size() + 1) {// 如果是最后一项，则切换为page2
						tagIndex = 1;
					}
					if (currIndex != tagIndex) {
						// 切换当前界面时，不需要动画
						setCurrentItem(tagIndex, false);
					}
				}
				if (mListener != null) {
					mListener.onPageScrollStateChanged(stat);
				}
			}
		});
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isLoop) {
				mHandler.sendEmptyMessageDelayed(0, carouselTime);
				// Re-posting before the check keeps the chain alive even when this tick is skipped
				// because the user scrolled recently.
				if (System.currentTimeMillis() - lastSlideTime >= carouselTime) {
					int tagIndex = getCurrentItem() + 1;
					setCurrentItem(tagIndex);
				}
			}
		};
	};

	/**
	 * Only clears the flag: the message already queued runs once more, does not re-post, and the
	 * chain ends.
	 */
	public void pause() {
		isLoop = false;
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mListener = listener;
	}

	public void start() {
		if (!isLoop) {
			isLoop = true;
			mHandler.sendEmptyMessageDelayed(++currIndex, carouselTime);
		}
	}

	public void setImages(List<String> urls, int defcurrindex) {
		if (urls == null || urls.size() == 0) {
			throw new InvalidParameterException("list不能为空，且大小不能少于1!");
		}
		this.urls = urls;
		ArrayList<View> list = new ArrayList<View>();
		for (String url : urls) {
			list.add(getView(url));
		}
		list.add(0, getView(urls.get(urls.size() - 1)));
		list.add(getView(urls.get(0)));

		adapter = new MyViewPagerAdapter(list);
		setAdapter(adapter);
		// defcurrindex is a pager position that includes the leading copy, so 1 shows the first
		// real image.
		setCurrentItem(defcurrindex, false);
	}

	private View getView(String url) {
		ImageView image = new ImageView(mcontext);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		new MQuery(image).image(url);
		return image;
	}
}
