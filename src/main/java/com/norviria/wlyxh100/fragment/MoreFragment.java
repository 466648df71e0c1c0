/*
 * Screen listing extra options. createView inflates the layout, initData wraps it in MQuery, and
 * initView sets the title and routes taps on five entries to onClick. initData must run before
 * initView, which uses mq.
 */
package com.norviria.wlyxh100.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norviria.mquery.MQuery;
import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.impl.BaseFrament;

public class MoreFragment extends BaseFrament implements View.OnClickListener {
	private MQuery mq;
	private View view;

	@Override
	public void initData() {
		mq = new MQuery(view);

	}

	@Override
	public void initView() {
		mq.id(R.id.title_text).text(R.string.title_more);
		// All five entries share this fragment as their listener; onClick would tell them apart by
		// v.getId().
		mq.id(R.id.exchange).clicked(this);
		mq.id(R.id.setting_message).clicked(this);
		mq.id(R.id.advice_feedback).clicked(this);
		mq.id(R.id.clean_cache).clicked(this);
		mq.id(R.id.version_test).clicked(this);

	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_more, container, false);

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}

	}

}
