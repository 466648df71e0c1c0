/*
 * Hosts four bottom tabs that swap fragments inside one container. BaseActivity runs
 * createActivity, initData and initView in that order, so the layout exists before mq is built,
 * and mq exists before the tab clicks are wired. Both the first show in initView and each tab
 * click replace whatever sits in layout_fragm with a newly created fragment, so no fragment state
 * survives a tab switch.
 */
package com.norviria.wlyxh100.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.norviria.mquery.MQuery;
import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.fragment.GroundFragment;
import com.norviria.wlyxh100.fragment.HomeFragment;
import com.norviria.wlyxh100.fragment.MessageFragment;
import com.norviria.wlyxh100.fragment.MoreFragment;
import com.norviria.wlyxh100.impl.BaseActivity;

/**
 * 底部标签页: 首页、地面、消息、更多
 */
public class TabHomeActivity extends BaseActivity implements View.OnClickListener {
	private MQuery mq;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_tabhome);
	}

	@Override
	public void initData() {
		mq = new MQuery(this, true);
	}

	@Override
	public void initView() {
		mq.id(R.id.tab_learn).clicked(this);
		mq.id(R.id.tab_ground).clicked(this);
		mq.id(R.id.tab_message).clicked(this);
		mq.id(R.id.tab_more).clicked(this);
		showFragment(new HomeFragment());
	}

	private void showFragment(Fragment fragment) {
		// No back-stack entry is added, so Back leaves the activity instead of returning to the
		// previous tab.
		getFragmentManager().beginTransaction().replace(R.id.layout_fragm, fragment).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_learn:
			showFragment(new HomeFragment());
			break;
		case R.id.tab_ground:
			showFragment(new GroundFragment());
			break;
		case R.id.tab_message:
			showFragment(new MessageFragment());
			break;
		case R.id.tab_more:
			showFragment(new MoreFragment());
			break;
		}
	}
}
