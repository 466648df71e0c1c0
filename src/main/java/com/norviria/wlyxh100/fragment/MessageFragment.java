/*
 * Shows a message list in the layout from createView. initData wraps the view in MQuery, creates a
 * MessageListAdapter and builds a one-item list of FragmentMsgVO. initView attaches the adapter to
 * R.id.listview and hands it that list. initView uses mq, adapter and data, so initData must run
 * before it.
 */
package com.norviria.wlyxh100.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norviria.mquery.MQuery;
import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.adapter.MessageListAdapter;
import com.norviria.wlyxh100.impl.BaseFrament;
import com.norviria.wlyxh100.vo.FragmentMsgVO;

import java.util.ArrayList;

public class MessageFragment extends BaseFrament {

	private View view;
	private MQuery mq;
	ListView listview;
	private MessageListAdapter adapter;
	private ArrayList<FragmentMsgVO> data;
	@Override
	public void initData() {
		mq = new MQuery(view);
		adapter = new MessageListAdapter(getActivity());
		data = new ArrayList<FragmentMsgVO>();
		// The only entry, with a fixed name, content and time.
		FragmentMsgVO vo = new FragmentMsgVO();
		vo.setName("小宝");
		vo.setContent("小宝中午吃了啥");
		vo.setTime("2015-2-6 9:00:45");
		data.add(vo);
	}

	@Override
	public void initView() {
		mq.id(R.id.listview).adapter(adapter);
		adapter.setData(data);
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_message, container, false);
		return view;
	}

}
