package com.norviria.wlyxh100.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.impl.BaseActivity;
import com.norviria.wlyxh100.view.MyViewPagerAdapter;
import com.norviria.wlyxh100.view.PicShowView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览: 每个 url 一页,从 index 页开始
 */
public class PicsShowActivity extends BaseActivity {
	private List<View> views;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_picshow);
	}

	@Override
	public void initData() {
		views = new ArrayList<View>();
		for (String url : getIntent().getStringArrayListExtra("urls")) {
			PicShowView view = new PicShowView(this);
			view.setImageUrl(url);
			views.add(view);
		}
	}

	@Override
	public void initView() {
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new MyViewPagerAdapter(views));
		viewPager.setCurrentItem(getIntent().getIntExtra("index", 0));
	}
}
