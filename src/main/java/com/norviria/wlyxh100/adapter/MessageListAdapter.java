/*
 * Binds FragmentMsgVO items to recycled fragment_mess_listview_item rows, setting the name,
 * content and time text. setData replaces the backing list and triggers a redraw, a null list
 * counts as zero rows, and item ids are simply positions.
 */
package com.norviria.wlyxh100.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norviria.mquery.MQuery;
import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.vo.FragmentMsgVO;

import java.util.List;

/**
 * 消息列表：名字、内容、时间。
 */
public class MessageListAdapter extends BaseAdapter {

	private Context context;
	private List<FragmentMsgVO> list;

	public MessageListAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<FragmentMsgVO> list) {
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
		// A row is inflated only when the list offers no recycled view. Every field is rewritten
		// on each call, so text from an earlier item never shows.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.fragment_mess_listview_item, parent, false);
		}
		FragmentMsgVO vo = list.get(position);
		MQuery mq = new MQuery(view);
		mq.id(R.id.name).text(vo.getName());
		mq.id(R.id.content).text(vo.getContent());
		mq.id(R.id.time).text(vo.getTime());
		return view;
	}
}
