/*
 * Shows the four alert switches (low battery, leaving the geofence, collision, watch removed) and
 * keeps them in step with the server. Each onResume posts a "message" request, and
 * onAccessComplete copies the four booleans of the returned MessSetVO onto the toggles. A tap on a
 * toggle calls requestNetwork with that switch's type code and its new state as a "settips"
 * request. Both replies come back through onAccessComplete, which tells them apart by the flag
 * string given to setFlag. Tapping the title text closes the screen.
 */
package com.norviria.wlyxh100.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.wlyxh100.Global;
import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.impl.BaseActivity;
import com.norviria.wlyxh100.util.LogUtil;
import com.norviria.wlyxh100.util.RequestUtil;
import com.norviria.wlyxh100.util.ResultUtil;
import com.norviria.wlyxh100.vo.MessSetVO;

import java.util.HashMap;

/**
 * @Class: MessSetActivity.java 
 * @Description: 消息提醒界面
 */
public class MessSetActivity extends BaseActivity implements NetAccess.NetAccessListener, View.OnClickListener {
	private MQuery mq;
	/**
	 * The toggles get plain click listeners, not checked-change listeners, so setChecked from a
	 * server reply does not send a new "settips" request.
	 */
	private ToggleButton lowPowerTogBtn, geofenceTogBtn, collisionTogBtn, watchDropTogBtn;
	private MessSetVO vo;	// 消息设置。

	@Override
	public void createActivity(Bundle bundle) {
		setContentView(R.layout.activity_message_setting);
	}

	@Override
	public void initData() {
		// initData runs before the toggles or title are used, because every view lookup and
		// request goes through mq.
		mq = new MQuery(this, true);
		lowPowerTogBtn = (ToggleButton) findViewById(R.id.mTogBtn_low_power);
		geofenceTogBtn = (ToggleButton) findViewById(R.id.mTogBtn_geofence);
		collisionTogBtn = (ToggleButton) findViewById(R.id.mTogBtn_collision);
		watchDropTogBtn = (ToggleButton) findViewById(R.id.mTogBtn_watch_drop);
		lowPowerTogBtn.setOnClickListener(this);
		geofenceTogBtn.setOnClickListener(this);
		collisionTogBtn.setOnClickListener(this);
		watchDropTogBtn.setOnClickListener(this);
		mq.id(R.id.title_text).clicked(this);
		mq.id(R.id.title_text).text(R.string.title_mess_set);
	}
	
	@Override
	public void initView() {
		// nothing to do.
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The settings are fetched again each time the screen comes back to the front, so the
		// toggles show server state and not what was left on screen.
		HashMap<String, String> map = new HashMap<String, String>();
		// The map starts empty here; RequestUtil.parse returns the map that is actually posted.
		map = RequestUtil.parse(this, map);
		mq.request().setFlag("message").showDialog(false).setParams(map).byPost(Global.Urls.MSGTIPS, this);
	}
	
	@Override
	public void onAccessComplete(boolean flag, String result, VolleyError error, String method) {
		if (method.equals("message")) {
			if (ResultUtil.getInstance().checkResult(result, this)) {
				try {
					// The reply's "data" field is a JSON string that is parsed a second time into
					// MessSetVO; any parse failure is caught below and the toggles keep their
					// state.
					vo = JSONObject.parseObject(JSONObject.parseObject(result).getString("data"), MessSetVO.class);
					LogUtil.showlog("message vo=" + JSONObject.toJSONString(vo));
					//设置
					lowPowerTogBtn.setChecked(vo.isDlbz());//低电比值
					geofenceTogBtn.setChecked(vo.isLkzl());//离开电子围栏
					collisionTogBtn.setChecked(vo.isPzbj());//碰撞报警
					watchDropTogBtn.setChecked(vo.isTlbj());//脱落报警
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (method.equals("settips")) {
			// For a "settips" reply the result is only passed to checkResult, and the toggle keeps
			// the state the user set.
			ResultUtil.getInstance().checkResult(result, this);
		}
	}

	/**
	 * 向服务器请求数据。
	 * @param type 类型
	 * @param state 开关状态
	 */
	public void requestNetwork(String type, Boolean state) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		// The switch state is sent as the text "true" or "false", taken from String.valueOf.
		map.put("open", String.valueOf(state));
		map = RequestUtil.parse(this, map);
		mq.request().setFlag("settips").showDialog(false).setParams(map).byPost(Global.Urls.SETTIPS, this);
	}
	
	@Override
	public void onClick(View v) {
		// By the time onClick runs the ToggleButton has already flipped, so isChecked() is the new
		// state; tapping an off switch sends open=true.
		switch (v.getId()) {
		case R.id.mTogBtn_low_power: // 低电比值
			requestNetwork("dlbz", lowPowerTogBtn.isChecked());
			break;
		case R.id.mTogBtn_geofence: // 离开电子围栏
			requestNetwork("lkzl", geofenceTogBtn.isChecked());
			break;
		case R.id.mTogBtn_collision: // 碰撞报警
			requestNetwork("pzbj", collisionTogBtn.isChecked());
			break;
		case R.id.mTogBtn_watch_drop: // 脱落报警
			requestNetwork("tlbj", watchDropTogBtn.isChecked());
			break;
		case R.id.title_text:// 回退
			finish();
			break;

		default:
			break;
		}
	}
}
