/*
 * Binds a list of GroundDymVo posts to recycled item_grounddym rows, each with text, time and
 * three image slots. setData swaps the backing list and refreshes, and getCount treats a null list
 * as empty. Image slot i shows urls[i] when it exists and is hidden otherwise, and tapping a shown
 * image opens the picture viewer on a copy of the post's URL list, starting at that index.
 */
package com.norviria.wlyxh100.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norviria.mquery.MQuery;
import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.util.WindowsUtil;
import com.norviria.wlyxh100.vo.GroundDymVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 广场动态列表：内容、时间和最多3张图片，点图片打开看图页（从点的那张开始）。
 */
public class GroundAdapter extends BaseAdapter {

	/**
	 * Slot order matters because slot i shows urls.get(i). A post with 5 URLs shows only the first
	 * 3, and a post with 1 URL shows imageview and hides the other two.
	 */
	private static final int[] IMAGE_IDS = { R.id.imageview, R.id.imageview_1, R.id.imageview_2 };
	private Context context;
	private List<GroundDymVo> list;

	public GroundAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<GroundDymVo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_grounddym, parent, false);
		}
		GroundDymVo vo = list.get(position);
		MQuery mq = new MQuery(view);
		mq.id(R.id.content).text(vo.getContent());
		mq.id(R.id.time).text(vo.getTime());
		final List<String> urls = vo.getUrls();
		for (int i = 0; i < IMAGE_IDS.length; i++) {
			// Unused slots are set GONE explicitly because a recycled row may still show images
			// from an earlier post.
			if (urls == null || i >= urls.size()) {
				mq.id(IMAGE_IDS[i]).visibility(View.GONE);
				continue;
			}
			final int index = i;
			mq.id(IMAGE_IDS[i]).visibility(View.VISIBLE).image(urls.get(i))
					.clicked(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// context must be an Activity for this cast. The viewer gets its own
							// ArrayList copy of the post's URLs, whatever list type the post
							// holds.
							WindowsUtil.getInstance().goPicShowActivity((Activity) context,
									new ArrayList<String>(urls), index);
						}
					});
		}
		return view;
	}
}
