/*
 * Binds UsedVO entries to recycled rows that show a head image, a name and a mobile number.
 * setData swaps the list and refreshes, and a null list yields no rows.
 */
package com.norviria.wlyxh100.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norviria.mquery.MQuery;
import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.vo.UsedVO;

import java.util.List;

/**
 * 已绑定手表列表：头像、名字、手表号码。
 */
public class ObjectListAdapter extends BaseAdapter {

	private Context context;
	private List<UsedVO> list;

	public ObjectListAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<UsedVO> list) {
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
		// A recycled row is rebound in full: the image, name and number are all reset for each
		// position.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.activity_object_list_view_item, parent, false);
		}
		UsedVO vo = list.get(position);
		MQuery mq = new MQuery(view);
		mq.id(R.id.img_head).image(vo.getTopImg(), R.drawable.header_baby, R.drawable.header_baby);
		mq.id(R.id.name).text(vo.getName());
		mq.id(R.id.sim_num).text(vo.getMobile());
		return view;
	}
}
