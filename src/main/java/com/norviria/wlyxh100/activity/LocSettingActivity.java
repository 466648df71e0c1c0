/*
 * Shows and edits the selected device's locating settings: a mode from 1 to 3, an interval from a
 * fixed set of minutes, and a start and end time. initData fetches the current values.
 * onAccessComplete applies them through the same chooiceType and chooiceInterval that taps use,
 * and those methods keep type and interval in step with the highlighted images. btn_set posts
 * whatever the fields hold at that moment.
 */
package com.norviria.wlyxh100.activity;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.wlyxh100.Global;
import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.impl.BaseActivity;
import com.norviria.wlyxh100.util.RequestUtil;
import com.norviria.wlyxh100.util.ResultUtil;
import com.norviria.wlyxh100.util.Setting;

import java.util.Calendar;
import java.util.HashMap;

/**
 * 定位模式(工作模式): 定位方式、定位间隔、休眠时段
 */
public class LocSettingActivity extends BaseActivity implements View.OnClickListener, NetAccess.NetAccessListener {
	/**
	 * The image at index i is highlighted for mode i + 1.
	 */
	private static final int[] TYPE_IMGS = {R.id.img_check1, R.id.img_check2, R.id.img_check3};
	/**
	 * Parallel to INTERVAL_IMGS: the image at each index stands for the minutes at the same index.
	 */
	private static final int[] INTERVALS = {5, 10, 20, 30};
	private static final int[] INTERVAL_IMGS = {R.id.img_chooice_5, R.id.img_chooice_10, R.id.img_chooice_20, R.id.img_chooice_30};
	private MQuery mq;
	private int type, interval;
	/**
	 * Empty until picked or loaded, and posted as empty strings if never set.
	 */
	private String stime = "", etime = "";

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_locsetting);
	}

	@Override
	public void initData() {
		mq = new MQuery(this, true);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("get_imei", Setting.getInstance(this).getUsedChooice().getImei());
		params = RequestUtil.parse(this, params);
		mq.request().setFlag("getWork").showDialog(false).setParams(params).byPost(Global.Urls.GETLOC, this);
	}

	@Override
	public void initView() {
		mq.id(R.id.title_text).text(R.string.title_locsetting).clicked(this);
		mq.id(R.id.layout_loctype1).clicked(this);
		mq.id(R.id.layout_loctype2).clicked(this);
		mq.id(R.id.layout_loctype3).clicked(this);
		for (int id : INTERVAL_IMGS) {
			mq.id(id).clicked(this);
		}
		mq.id(R.id.stime).clicked(this);
		mq.id(R.id.etime).clicked(this);
		mq.id(R.id.btn_set).clicked(this);
	}

	/**
	 * 选中定位方式 1~3
	 */
	private void chooiceType(int t) {
		type = t;
		for (int i = 0; i < TYPE_IMGS.length; i++) {
			// chooiceType(2) turns img_check2 green and the other two arc. A value outside 1..3,
			// such as the default 0, highlights none but is still stored and sent.
			mq.id(TYPE_IMGS[i]).image(i + 1 == t ? R.drawable.bg_locsetting_green : R.drawable.bg_locsetting_arc);
		}
	}

	/**
	 * 选中定位间隔(分钟)
	 */
	private void chooiceInterval(int minutes) {
		interval = minutes;
		for (int i = 0; i < INTERVALS.length; i++) {
			// A server value not in INTERVALS, for example 15, highlights no image, yet the tip
			// shows 15 and the value is sent back unchanged.
			mq.id(INTERVAL_IMGS[i]).image(INTERVALS[i] == minutes ? R.drawable.bg_locsetting_green : R.drawable.bg_locsetting_arc);
		}
		mq.id(R.id.tv_tip).text(getString(R.string.tv_intervalset) + "：" + minutes + "分钟");
	}

	/**
	 * 选择休眠开始/结束时间,格式 HH:mm
	 */
	private void showTimePickerDialog(final boolean isStime) {
		Calendar c = Calendar.getInstance();// 获取当前时间
		new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hour, int minute) {
				// 24-hour and zero-padded: 9:05 gives "09:05". The picker always opens at the
				// current time, not at the time already chosen.
				String time = String.format("%02d:%02d", hour, minute);
				if (isStime) {
					stime = time;
					mq.id(R.id.stime).text(time);
				} else {
					etime = time;
					mq.id(R.id.etime).text(time);
				}
			}
		}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.title_text:
			finish();
			break;
		case R.id.layout_loctype1:
			chooiceType(1);
			break;
		case R.id.layout_loctype2:
			chooiceType(2);
			break;
		case R.id.layout_loctype3:
			chooiceType(3);
			break;
		case R.id.img_chooice_5:
		case R.id.img_chooice_10:
		case R.id.img_chooice_20:
		case R.id.img_chooice_30:
			// Maps the clicked image back to its minutes through the shared index; img_chooice_20
			// is index 2, which gives 20.
			for (int i = 0; i < INTERVAL_IMGS.length; i++) {
				if (INTERVAL_IMGS[i] == id) {
					chooiceInterval(INTERVALS[i]);
				}
			}
			break;
		case R.id.stime:
			showTimePickerDialog(true);
			break;
		case R.id.etime:
			showTimePickerDialog(false);
			break;
		case R.id.btn_set:
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("set_imei", Setting.getInstance(this).getUsedChooice().getImei());
			params.put("type", String.valueOf(type));
			params.put("interval", String.valueOf(interval));
			params.put("stime", stime);
			params.put("etime", etime);
			params = RequestUtil.parse(this, params);
			mq.request().setFlag("setWork").showDialog(true).setParams(params).byPost(Global.Urls.SETLOC, this);
			break;
		}
	}

	@Override
	public void onAccessComplete(boolean success, String object, VolleyError error, String flag) {
		if (flag.equals("getWork")) {
			if (ResultUtil.getInstance().checkResult(object, this, false)) {
				JSONObject json = JSONObject.parseObject(object).getJSONObject("data");
				if (json != null) {
					chooiceType(json.getIntValue("type"));
					chooiceInterval(json.getIntValue("interval"));
					// A missing key gives null here. NetAccess drops null params, so a later save
					// omits stime or etime instead of sending an empty value.
					stime = json.getString("stime");
					etime = json.getString("etime");
					mq.id(R.id.stime).text(stime);
					mq.id(R.id.etime).text(etime);
				}
			}
		} else if (flag.equals("setWork")) {
			ResultUtil.getInstance().checkResult(object, this);
		}
	}
}
