/*
 * Fills a ScaleHeaderListView with GroundDymVo entries through a GroundAdapter. createView
 * inflates the layout. initData wraps that view in MQuery, reads the cached list from Setting and
 * attaches the adapter. initView then builds 50 generated entries, gives image URL lists to
 * entries 4 and 20, and passes the list to the adapter. initView depends on mq and adapter, so
 * initData must run first.
 */
package com.norviria.wlyxh100.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norviria.mquery.MQuery;
import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.adapter.GroundAdapter;
import com.norviria.wlyxh100.impl.BaseFrament;
import com.norviria.wlyxh100.util.Setting;
import com.norviria.wlyxh100.view.ScaleHeaderListView;
import com.norviria.wlyxh100.vo.GroundDymVo;

import java.util.ArrayList;
import java.util.List;

public class GroundFragment extends BaseFrament {

	private List<GroundDymVo> list;
	private ScaleHeaderListView listview;
	private GroundAdapter adapter;
	private View view;
	private MQuery mq;
	
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_ground, container, false);
		return view;
	}

	@Override
	public void initData() {
		mq=new MQuery(view);
		list = Setting.getInstance(getActivity()).getGroundCache() ;
		listview = (ScaleHeaderListView) mq.id(R.id.listview).getView();
		adapter = new GroundAdapter(getActivity());
		listview.setAdapter(adapter);
	}

	@Override
	public void initView() {
		mq.id(R.id.tv_title).text(R.string.title_ground);
		
		list = new ArrayList<GroundDymVo>();
		// Generates entries 0–49, so indices 4 and 20 below exist.
		for(int i=0;i<50;i++){
			GroundDymVo vo = new GroundDymVo();
			vo.setContent("contenT:"+i);
			vo.setTime("time"+i);
			list.add(vo);
		}
		ArrayList<String> urls = new ArrayList<String>();
		urls.add("http://img0.bdstatic.com/img/image/shouye/xinshouye/jiaju204.jpg");
		urls.add("http://img0.bdstatic.com/img/image/shouye/xinshouye/chongwu204.jpg");
		urls.add("http://img0.bdstatic.com/img/image/shouye/xinshouye/mingixng204.jpg");
		// Both entries share one urls list object.
		list.get(4).setUrls(urls);
		list.get(20).setUrls(urls);
		adapter.setData(list);
	}

	

}
