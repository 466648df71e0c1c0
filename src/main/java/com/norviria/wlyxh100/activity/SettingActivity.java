/*
 * Settings screen for the currently selected watch, built on MQuery both to bind click handlers
 * and to post requests whose replies come back to onAccessComplete tagged with a flag string. Menu
 * rows open other screens, and time calibration, factory reset and logout each go through a
 * confirmation dialog first. Three switches are seeded from the stored UsedVO. The Bluetooth
 * switch is applied locally, while the step and strap-drop switches are confirmed, posted to the
 * server, and reverted if the reply fails. initView reads mq and vo, so initData must have run
 * before it.
 */
package com.norviria.wlyxh100.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.wlyxh100.Global;
import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.impl.BaseActivity;
import com.norviria.wlyxh100.service.AppConnectService;
import com.norviria.wlyxh100.service.BluetoothService;
import com.norviria.wlyxh100.service.DownLoadService;
import com.norviria.wlyxh100.util.AppUtil;
import com.norviria.wlyxh100.util.DialogUtil;
import com.norviria.wlyxh100.util.LogUtil;
import com.norviria.wlyxh100.util.RequestUtil;
import com.norviria.wlyxh100.util.ResultUtil;
import com.norviria.wlyxh100.util.Setting;
import com.norviria.wlyxh100.util.ToastUtil;
import com.norviria.wlyxh100.util.WindowsUtil;
import com.norviria.wlyxh100.vo.AppVersionVO;
import com.norviria.wlyxh100.vo.LoginVO;
import com.norviria.wlyxh100.vo.UsedVO;

import java.util.HashMap;

/**
 * The activity is its own click listener for every row and switch, and its own network listener
 * for every request it sends.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, NetAccess.NetAccessListener {

	/**
	 * Shared by view binding in initView and by every request, so each request's flag is what lets
	 * onAccessComplete tell the replies apart.
	 */
	private MQuery mq;

	/**
	 * A ToggleButton has already flipped when onClick runs, so the handlers read the new state and
	 * any cancel or failure flips it back.
	 */
	private ToggleButton toggleBT, toggleStepBtn, toggleDropBtn;

	/**
	 * The selected device's settings object, fetched once, which seeds the switches and receives
	 * their confirmed states.
	 */
	private UsedVO vo;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting);
	}

	@Override
	public void initData() {
		mq = new MQuery(this, true);
		vo = Setting.getInstance(this).getUsedChooice();
	}

	@Override
	public void initView() {
		mq.id(R.id.title_text).clicked(this);
		mq.id(R.id.setting_love_num).clicked(this);
		mq.id(R.id.setting_geofence).clicked(this);
		mq.id(R.id.setting_silence).clicked(this);
		mq.id(R.id.setting_collision).clicked(this);
		mq.id(R.id.setting_location).clicked(this);
		mq.id(R.id.setting_time).clicked(this);
		mq.id(R.id.setting_restore).clicked(this);
		mq.id(R.id.setting_object_manager).clicked(this);
		mq.id(R.id.setting_information).clicked(this);
		mq.id(R.id.setting_about_us).clicked(this);
		mq.id(R.id.setting_quit).clicked(this);
		mq.id(R.id.setting_update).clicked(this);
		mq.id(R.id.setting_step).clicked(this);
		mq.id(R.id.setting_bluetooth).clicked(this);
		mq.id(R.id.setting_drop).clicked(this);
		mq.id(R.id.setting_message).clicked(this);


		// The label shows the installed version name, e.g. name 1.2 gives "版本检测(V1.2)".
		mq.id(R.id.version_tv).text("版本检测(V" + AppUtil.getselfVersionName(this) + ")");
		toggleBT = (ToggleButton) this.findViewById(R.id.mTogBtn_bt);
		toggleStepBtn = (ToggleButton) this.findViewById(R.id.mTogBtn_step);
		toggleDropBtn = (ToggleButton) this.findViewById(R.id.mTogBtn_drop);


		toggleStepBtn.setOnClickListener(this);
		toggleDropBtn.setOnClickListener(this);
		toggleBT.setOnClickListener(this);

		// Switch positions start from the stored choices, so they reflect the last confirmed state
		// rather than a server query.
		toggleStepBtn.setChecked(vo.isFoot());
		toggleDropBtn.setChecked(vo.isFull());
		toggleBT.setChecked(vo.isBluetooth());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.setting_love_num:
				WindowsUtil.getInstance().goSettingFamilyMobileActivity(this);
				break;
			case R.id.setting_geofence:
				WindowsUtil.getInstance().goGeofenceActivity(this);
				break;
			case R.id.setting_silence:
				WindowsUtil.getInstance().goSilenceTimeActivity(this);
				break;
			case R.id.setting_collision:
				startActivity(new Intent(this, CollisionTestActivity.class));
				break;
			case R.id.setting_location:
				startActivity(new Intent(this, LocSettingActivity.class));
				break;
			case R.id.setting_time:
				DialogUtil.createDialog(this, "时间校准", "是否要时间校准?", "取消", "确定", setTimeListener, null).show();
				break;
			case R.id.setting_restore:
				DialogUtil.createDialog(this, "恢复出厂设置", "是否要对手表恢复出厂设置?", "取消", "确定", restoreListener, null).show();
				break;
			case R.id.mTogBtn_bt:
			// Bluetooth anti-loss needs API level 19 or higher; otherwise undo the toggle
			if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
				DialogUtil.showOKDialog(SettingActivity.this, "蓝牙防丢", "你的手机系统版本较低，不支持此功能！", null);
				// The tap already changed the switch, so inverting it restores the position the
				// user saw before.
				toggleBT.setChecked(!toggleBT.isChecked());
			}else{
				AlertDialog.Builder bt = new AlertDialog.Builder(this).setTitle("蓝牙防丢");
				// Checked here means the user just turned the feature on, so the prompt asks about
				// enabling it.
				if (toggleBT.isChecked()) {
					bt.setMessage("是否要开启蓝牙防丢？");
				} else {
					bt.setMessage("是否要关闭蓝牙防丢？");
				}
				bt.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling undoes the flip made by the tap, keeping the switch equal to
						// vo.
						toggleBT.setChecked(!toggleBT.isChecked());

					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

							BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
							// A null default adapter means the phone has no Bluetooth hardware,
							// and nothing is changed.
							if (mBluetoothAdapter == null) {
								Toast.makeText(SettingActivity.this, "设备不支持蓝牙", Toast.LENGTH_LONG).show();
							} else {
								// If Bluetooth is off, the system enable prompt is launched, but
								// the scan start or stop below runs immediately without waiting
								// for the user's answer.
								if (mBluetoothAdapter.isEnabled() == false) {

									Intent enableBtIntent = new Intent(
											BluetoothAdapter.ACTION_REQUEST_ENABLE);
									startActivityForResult(enableBtIntent, 0);

								}

								// Unlike step and drop, this switch needs no server round trip:
								// the scan service gets "star" or "stop" and vo is updated at
								// once.
								if (toggleBT.isChecked()) {
									BluetoothService.startScan(SettingActivity.this, "star");
									vo.setBluetooth(true);
								} else {
									BluetoothService.startScan(SettingActivity.this, "stop");
									vo.setBluetooth(false);
								}
								System.out.println("确定---------------------");
								LogUtil.showlog("bluetooth alarm run");
							}


					}
				}).setCancelable(false).create().show();


		}

				break;
			case R.id.mTogBtn_step:
				AlertDialog.Builder s = new AlertDialog.Builder(this).setTitle("记步开关");

				if (toggleStepBtn.isChecked()) {
					s.setMessage("是否要开启记步开关？");
				} else {
					s.setMessage("是否要关闭记步开关？");
				}
				s.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						toggleStepBtn.setChecked(!toggleStepBtn.isChecked());

					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The request body is the selected device's imei plus "open" as "true" or
						// "false" from the new switch state, and the map returned by
						// RequestUtil.parse is what gets posted.
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("imei", Setting.getInstance(SettingActivity.this).getUsedChooice().getImei());
						map.put("open", String.valueOf(toggleStepBtn.isChecked()));
						map = RequestUtil.parse(SettingActivity.this, map);
						// The "setFoot" flag routes the reply to the branch that either commits
						// the state to vo or reverts the switch.
						mq.request().setFlag("setFoot").showDialog("保存中...", true)
								.setParams(map).byPost(Global.Urls.SETFOOT, SettingActivity.this);
					}
				}).setCancelable(false).create().show();
				break;
			case R.id.mTogBtn_drop:
				AlertDialog.Builder dp = new AlertDialog.Builder(this).setTitle("表带脱落检测");

				if (toggleDropBtn.isChecked()) {
					dp.setMessage("是否要开启表带脱落检测？");
				} else {
					dp.setMessage("是否要关闭表带脱落检测？");
				}
				dp.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						toggleDropBtn.setChecked(!toggleDropBtn.isChecked());

					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("imei", Setting.getInstance(SettingActivity.this).getUsedChooice().getImei());
						map.put("open", String.valueOf(toggleDropBtn.isChecked()));
						map = RequestUtil.parse(SettingActivity.this, map);
						// The "setDrop" flag routes the reply to the branch that either commits or
						// reverts the strap-drop switch.
						mq.request().setFlag("setDrop").showDialog("保存中...", true)
								.setParams(map).byPost(Global.Urls.SETDROP, SettingActivity.this);
					}
				}).setCancelable(false).create().show();
				break;
			case R.id.setting_object_manager:
				WindowsUtil.getInstance().goObjectListActivity(this);
				break;
			case R.id.setting_message:
				startActivity(new Intent(this, MessSetActivity.class));
				break;
			case R.id.setting_information:
				startActivity(new Intent(this, FindPwdActivity.class));
				break;
			case R.id.setting_about_us:
				WindowsUtil.getInstance().goWebViewActivity(this, "", "http://www.watchapp.example/down.html");
				break;
			case R.id.setting_update:
				HashMap<String, String> param = new HashMap<String, String>();
				// The update check posts only what RequestUtil.parse adds to an empty map, with no
				// device fields.
				param = RequestUtil.parse(this, param);
				mq.request().setFlag("update").showDialog("检测中...", true)
						.setParams(param).byPost(Global.Urls.UPDATE, this);
				break;
			case R.id.setting_quit:
				DialogUtil.createDialog(this, "退出登入", "是否要退出登入?", "取消", "确定", quitListener, null).show();
				break;
			case R.id.title_text:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onAccessComplete(boolean isSuccess, String object, VolleyError error, String flag) {
		// Replies are dispatched by comparing the flag with the literals set on each request, and
		// a flag matching no branch is ignored.
		if (flag.equals("update")) {

			if (ResultUtil.getInstance().checkResult(object, this, false)) {
				// The "data" field is parsed into an AppVersionVO and stored as the last known
				// version even when it is not newer than the installed one.
				AppVersionVO lastversion = JSONObject.parseObject(JSONObject.parseObject(object).getString("data"), AppVersionVO.class);
				Setting.getInstance(this).setLastVersion(lastversion);
				int locVersionCode = AppUtil.getselfVersionCode(this);
				// A prompt appears only when the server number is strictly greater, e.g. server 12
				// against local 11 prompts, while 11 against 11 does nothing.
				if (lastversion.getVersionNumber() > locVersionCode) {
					// A null isMust counts as optional, so only an explicit true shows the
					// single-button mandatory dialog.
					if (lastversion.getIsMust() != null && lastversion.getIsMust()) {
						DialogUtil.showOKDialog(this, "必须更新版本才能使用!", "更新说明:\n" + lastversion.getRemark(), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								updateApp(lastversion);
							}
						});
					} else {
						DialogUtil.createDialog(this, "更新到最新版本?", "更新说明:\n" + lastversion.getRemark(), "取消", "立即更新", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								updateApp(lastversion);
							}
						}, null).show();
					}
				}
			} else {
				// On a failed update reply, the two-argument check is run on the same reply.
				ResultUtil.getInstance().checkResult(object, this);
			}
		} else if (flag.equals("setTime")) {
			ResultUtil.getInstance().checkResult(object, this);
		} else if (flag.equals("reset")) {
			ResultUtil.getInstance().checkResult(object, this);
		} else if (flag.equals("setDrop")) {
			// On success vo takes the switch's new state. On failure the switch is flipped back
			// and vo set to match, e.g. turning detection on and getting a failed reply leaves the
			// switch off and full false.
			if (ResultUtil.getInstance().checkResult(object, this)) {
				try {
					vo.setFull(toggleDropBtn.isChecked());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				toggleDropBtn.setChecked(!toggleDropBtn.isChecked());
				vo.setFull(toggleDropBtn.isChecked());
			}

		} else if (flag.equals("setFoot")) {
			if (ResultUtil.getInstance().checkResult(object, this)) {
				try {
					vo.setFoot(toggleStepBtn.isChecked());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// The same revert rule as strap-drop keeps the step switch and vo in agreement
				// after a failed reply.
				toggleStepBtn.setChecked(!toggleStepBtn.isChecked());
				vo.setFoot(toggleStepBtn.isChecked());
			}
		}
	}

	private void updateApp(AppVersionVO lastversion) {
		String url = lastversion.getUpdateUri();
		// The timestamp makes each download path distinct, e.g. version code 5 at time t gives
		// APPPATH/XH100_5_t.apk, so repeated downloads do not share a file name.
		String filapath = Global.APPPATH + "/XH100_" + lastversion.getVersionCode() + "_" + System.currentTimeMillis() + ".apk";
		// An empty or null update URI only shows a toast, and no download is started.
		if (TextUtils.isEmpty(url)) {
			ToastUtil.showMessage(this, "url错误!");
		} else {
			DownLoadService.startDown(this, url, filapath);
		}
	}

	/**
	 * The positive button of the calibration dialog sends the time request, and its reply is
	 * handled by the "setTime" branch.
	 */
	DialogInterface.OnClickListener setTimeListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			requestNet(Global.Urls.SETTIME, "setTime");
		}
	};

	/**
	 * The positive button of the reset dialog sends the reset request, whose "reset" reply gets
	 * only the generic result check.
	 */
	DialogInterface.OnClickListener restoreListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			requestNet(Global.Urls.RESET, "reset");
		}
	};

	DialogInterface.OnClickListener quitListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			// Logout stops the socket service first, then records the analytics event, clears the
			// saved password and auto-login, marks the exit, saves the login record, and finally
			// tears down the user session.
			AppConnectService.stopScoket(SettingActivity.this);
			MobclickAgent.onEvent(SettingActivity.this, "logout");
			LoginVO data = Setting.getInstance(SettingActivity.this).getLogin();
			data.setAutologin(false);
			data.setPassword("");
			data.setIsexit(true);
			Setting.getInstance(SettingActivity.this).setLogin(data);
			WindowsUtil.getInstance().destroyUser(SettingActivity.this);
		}
	};

	/**
	 * Shared by the time and reset commands, which differ only in URL and reply flag.
	 */
	public void requestNet(String url, String flag) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The device key here is "set_imei", while the switch requests use "imei".
		params.put("set_imei", Setting.getInstance(this).getUsedChooice().getImei());
		params = RequestUtil.parse(this, params);
		// showDialog(false) sends these commands without a progress dialog, unlike the switch and
		// update requests.
		mq.request().setFlag(flag).showDialog(false).setParams(params).byPost(url, this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Home key kills the whole process
		if (KeyEvent.KEYCODE_HOME == keyCode) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		// Only delegates, so the switches are not refreshed from vo when the screen returns to the
		// foreground.
		super.onResume();
	}
}
