/*
 * Backs a device list with one row per UsedVO plus one trailing "add" row, and highlights the row
 * whose id matches the chosen device. setData and setChooiceVo store the chosen id and then
 * trigger a rebind. getCount reports one slot more than the list holds, and getItemViewType marks
 * that last slot as the add row. getView inflates a plain layout for the add row; content rows
 * reuse a ViewHolder kept in the view tag and are bound through MQuery.
 */
package com.norviria.wlyxh100.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norviria.mquery.MQuery;
import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.vo.UsedVO;

import java.util.List;

public class MyDeviceAdapter extends BaseAdapter {

	private Context context;
	private List<UsedVO> list;
	/**
	 * Id of the chosen device, or 0 when none is chosen; rows are compared to it by id in getView.
	 */
	private int chooiceid;// 选择设备

	private static final int TYPE_content = 0;
	private static final int TYPE_add = 1;

	public MyDeviceAdapter(Context ctx) {
		this.context = ctx;

	}

	public void setData(List<UsedVO> list, UsedVO chooiceUsed) {
		this.list = list;
		if (chooiceUsed != null)
			this.chooiceid = chooiceUsed.getId();
		else
			this.chooiceid = 0;
		this.notifyDataSetChanged();
	}

	public void setChooiceVo(UsedVO chooiceUsed) {
		if (chooiceUsed != null)
			this.chooiceid = chooiceUsed.getId();
		else
			this.chooiceid = 0;
		this.notifyDataSetChanged();
	}

	public int getItemViewType(int position) {
		// A position equal to list.size() is the extra add slot: with 3 devices, positions 0–2 are
		// content and 3 is add.
		if (list != null && position <= list.size()) {
			if (position == list.size())
				return TYPE_add;
		}
		return TYPE_content;
	}

	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		// One extra slot for the add row; with no list set there are no rows at all, not even the
		// add row.
		return list == null ? 0 : list.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int index, View view, ViewGroup arg2) {
		ViewHolder holder;
		MQuery mq;
		// The add row binds no data, so its view is never tagged with a holder.
		if (getItemViewType(index) == TYPE_add) {
			if (view == null) {
				view = LayoutInflater.from(this.context).inflate(
						R.layout.item_device_add, null);
			}
		} else {
			// Because getViewTypeCount returns 2, a recycled view handed back here is a content
			// view, so its tag holds a ViewHolder.
			if (view == null) {
				view = LayoutInflater.from(this.context).inflate(
						R.layout.item_device, null);
				holder = new ViewHolder(view);
				view.setTag(holder);
			} else
				holder = (ViewHolder) view.getTag();

			mq = new MQuery(view);

			final UsedVO vo = list.get(index);
			// Only an exact Boolean.TRUE counts as online; null or false shows the offline suffix.
			String onlineText = "(离线)";
			if (Boolean.TRUE.equals(vo.getIsOnline()))
				onlineText = "(在线)";
			mq.id(holder.name).text(vo.getName() + onlineText);
			mq.id(holder.phone).visibility(android.view.View.GONE);
			if (vo.getId() == chooiceid) {
				mq.id(holder.name).textColor(
						context.getResources()
								.getColor(R.color.title_bgcolor));
				mq.id(holder.stat).visibility(android.view.View.VISIBLE);
			} else {
				mq.id(holder.name).textColor(
						context.getResources().getColor(R.color.gary));
				// INVISIBLE rather than GONE keeps the icon's space, so names line up across rows.
				mq.id(holder.stat).visibility(android.view.View.INVISIBLE);
			}
		}

		return view;
	}

	private static final class ViewHolder {

		TextView name;// 姓名
		TextView phone;// 电话
		ImageView stat;

		public ViewHolder(View view) {
			name = (TextView) view.findViewById(R.id.tv_name);
			phone = (TextView) view.findViewById(R.id.tv_phone);
			stat = (ImageView) view.findViewById(R.id.img_stat);
		}
	}
}
