/*
 * Lists silence periods (SilenceTimeVO) and lets the user edit them in place. Tapping a start or
 * end time opens a 24-hour picker that writes an "HH:mm" string back into the item. The state
 * button flips the item's on flag, and the delete button removes the item after a confirm dialog.
 * All edits change the objects in the list that setData received, and the adapter then calls
 * notifyDataSetChanged so rows rebind from that list. The context must be a SilenceTimeActivity,
 * because the constructor casts it.
 */
package com.norviria.wlyxh100.adapter;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSONObject;
import com.norviria.mquery.MQuery;
import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.activity.SilenceTimeActivity;
import com.norviria.wlyxh100.util.DialogUtil;
import com.norviria.wlyxh100.util.LogUtil;
import com.norviria.wlyxh100.vo.SilenceTimeVO;

import java.util.Calendar;
import java.util.List;

public class SilenceTimeAdapter extends BaseAdapter{

	private Context context;
	private List<SilenceTimeVO> list;
	SilenceTimeActivity stActivity;
	
	public SilenceTimeAdapter(Context ctx) {
		this.context = ctx;
		// The cast throws ClassCastException for any other kind of context.
		this.stActivity = (SilenceTimeActivity) context;
	}

	public void setData(List<SilenceTimeVO> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list==null?null:list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int index, View view, ViewGroup arg2) {
		ViewHolder holder;
		final MQuery mq;
		if(view == null){
			view =LayoutInflater.from(this.context).inflate(R.layout.activity_silence_time_item, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		}else
			holder = (ViewHolder)view.getTag();
		
		mq = new MQuery(view);
		// Every bind registers fresh listeners that capture this row's index and item, so a
		// recycled view always acts on the item it currently shows.
		final SilenceTimeVO vo = list.get(index);
		LogUtil.showlog("SilenceTimeVO:"+JSONObject.toJSONString(vo));
		LogUtil.showlog("per:"+holder.period);
		// Labels are 1-based: index 0 shows "时段1".
		mq.id(holder.period).text("时段"+(index+1));
		mq.id(holder.stime).text(vo.getStime());
		mq.id(holder.etime).text(vo.getEtime());
		if(vo.isOn()){
			mq.id(holder.state).background(R.drawable.btn_on);
			mq.id(holder.state).text("已启用");
		}
		else{
			mq.id(holder.state).background(R.drawable.btn_off);
			mq.id(holder.state).text("已禁用");
		}
		mq.id(holder.stime).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showTimePickerDialog(vo,true,index);
				LogUtil.showlog("stime:"+index+"vo="+vo.getStime());
			}
		});
		mq.id(holder.etime).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showTimePickerDialog(vo,false,index);
				LogUtil.showlog("etime:"+index+"vo="+vo.getEtime());
			}
		});
		mq.id(holder.delete).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Removes by the index captured at bind time; the refresh that
								// follows rebinds rows, so the labels and captured indices shift
								// down to match.
								list.remove(index);
								LogUtil.showlog("delete: "+String.valueOf(index)+"list side:"+list.size());
								notifyDataSetChanged();
							}
						};
						DialogUtil.createDialog(stActivity, "删除对象", "是否要删除？", "取消", "确定", ok, null).show();
					
			}
		});
		// A final copy of holder, which the anonymous listener can capture; holder itself is
		// assigned in two branches.
		final ViewHolder holder1=holder;
		mq.id(holder.state).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only this row's button is updated in place; no notifyDataSetChanged is needed
				// because only this item changed.
				if(vo.isOn()){
					vo.setOn(false);
					mq.id(holder1.state).background(R.drawable.btn_off).text("已禁用");
				}
				else{
					vo.setOn(true);
					mq.id(holder1.state).background(R.drawable.btn_on).text("已启用");
				}
			}
		});
		return view;
	}
	
	/**
	 * The picker opens at the current time of day, not at the item's stored time.
	 */
	public void showTimePickerDialog(final SilenceTimeVO v,final boolean isStime,final int index) {
		Calendar c = Calendar.getInstance();// 获取当前时间
		c.setTimeInMillis(System.currentTimeMillis());
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		TimePickerDialog dialog = new TimePickerDialog(context,
				new TimePickerDialog.OnTimeSetListener() {

					public void onTimeSet(TimePicker view, int hour,
							int minute) {
						try {
							String h,m;
							// Zero-pads both fields, so 9 and 5 give "09:05", while 14 and 30 give
							// "14:30".
							if ((hour < 10) && (hour >= 0)) {
								h = "0" + String.valueOf(hour);
							} else {
								h = String.valueOf(hour);
							}
							if ((minute < 10) && (minute >= 0)) {
								m = "0" + String.valueOf(minute);
							} else {
								m = String.valueOf(minute);
							}
							if(isStime)
								v.setStime(h + ":" + m);
							else
								v.setEtime(h + ":" + m);
							LogUtil.showlog( h + ":" + m+"vo.stime"+v.getStime());
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Placed outside the try, so the list is refreshed even if setting the
						// time throws.
						notifyDataSetChanged();
					}
				}, hour, minute, true);// 绘制Dialog
		dialog.show();
	}

	private static final class ViewHolder {

		TextView period;// 时段
		TextView stime;//开始时间
		TextView etime;//结束时间
		Button state;//静音状态
		ImageButton delete;//删除按钮

		public ViewHolder(View view) {
			period = (TextView)view.findViewById(R.id.period);
			stime = (TextView)view.findViewById(R.id.stime);
			etime = (TextView)view.findViewById(R.id.etime);
			state = (Button)view.findViewById(R.id.state);
			delete = (ImageButton)view.findViewById(R.id.delete);
		}
	}
}
