/*
 * Pages through a list of image URLs passed in the Intent, one PicShowView per URL, opening at the
 * requested index. All the page views are built up front. The adapter's instantiateItem starts a
 * page's download the first time that position is created.
 */
package com.norviria.wlyxh100.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.impl.BaseActivity;
import com.norviria.wlyxh100.view.MyViewPagerAdapter;
import com.norviria.wlyxh100.view.PicShowView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览: 每个 url 一页,从 index 页开始;某页首次被 ViewPager 加入时才开始下载,保证图片到达前该页已测量
 */
public class PicsShowActivity extends BaseActivity {
	private List<View> views;
	private List<String> urls;
	private boolean[] started;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_picshow);
	}

	@Override
	public void initData() {
		views = new ArrayList<View>();
		urls = getIntent().getStringArrayListExtra("urls");
		// One flag per URL, so a page the pager destroys and recreates is not given its URL again.
		started = new boolean[urls.size()];
		for (int i = 0; i < urls.size(); i++) {
			views.add(new PicShowView(this));
		}
	}

	@Override
	public void initView() {
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new MyViewPagerAdapter(views) {
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				if (!started[position]) {
					started[position] = true;
					((PicShowView) views.get(position)).setImageUrl(urls.get(position));
				}
				return super.instantiateItem(container, position);
			}
		});
		// index defaults to 0. The pager also creates the pages beside the current one, so their
		// downloads start as well.
		viewPager.setCurrentItem(getIntent().getIntExtra("index", 0));
	}
}
