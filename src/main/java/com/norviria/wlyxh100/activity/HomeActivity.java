/*
 * Drives the home screen of a device-tracking app, which shows the selected device on a map along
 * with its name, address, step count, battery and fall state. Work is started by flag strings
 * through MQuery: the uithread tasks run runInThread and then runInUi with its result, and network
 * requests report back to onAccessComplete. The chosen device is held in chooiceVo and the
 * server's list in list, and chooiceChild redraws the screen from them. Pushed events reach
 * onDataUpdate, which patches those objects and redraws. The init task must run before anything
 * else, because it creates the map, adapter and drawer that the other steps use.
 */
package com.norviria.wlyxh100.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.InfoWindow.OnInfoWindowClickListener;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.umeng.analytics.MobclickAgent;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.mquery.NetAccess.NetAccessListener;
import com.norviria.mquery.UiThread.UIThreadEvent;
import com.norviria.wlyxh100.Global;
import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.adapter.MyDeviceAdapter;
import com.norviria.wlyxh100.impl.BaseActivity;
import com.norviria.wlyxh100.receiver.JPushReceiver;
import com.norviria.wlyxh100.service.AppConnectService;
import com.norviria.wlyxh100.util.BitmapCompressor;
import com.norviria.wlyxh100.util.DensityUtil;
import com.norviria.wlyxh100.util.LogUtil;
import com.norviria.wlyxh100.util.PhotoEditor;
import com.norviria.wlyxh100.util.RequestUtil;
import com.norviria.wlyxh100.util.ResultUtil;
import com.norviria.wlyxh100.util.Setting;
import com.norviria.wlyxh100.util.StringUtil;
import com.norviria.wlyxh100.util.ToastUtil;
import com.norviria.wlyxh100.util.WindowsUtil;
import com.norviria.wlyxh100.view.GuideView3;
import com.norviria.wlyxh100.view.GuideView3.GuideEvent;
import com.norviria.wlyxh100.view.MultiDirectionSlidingDrawer;
import com.norviria.wlyxh100.view.SetPwdDialog;
import com.norviria.wlyxh100.view.WarnningDialog;
import com.norviria.wlyxh100.vo.AppStatVO;
import com.norviria.wlyxh100.vo.LoginVO;
import com.norviria.wlyxh100.vo.MsgPromptVO;
import com.norviria.wlyxh100.vo.PushData;
import com.norviria.wlyxh100.vo.PushLocationVO;
import com.norviria.wlyxh100.vo.UsedVO;
import com.norviria.wlyxh100.vo.UserVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class HomeActivity extends BaseActivity implements
		NetAccessListener, UIThreadEvent, OnClickListener {

	private MQuery mq;
	private MultiDirectionSlidingDrawer mDrawer;
	private MapView mMapView;
	private MyDeviceAdapter adapter;
	private UsedVO chooiceVo;
	private BaiduMap mBaiduMap;
	/**
	 * Marker icon shared by every marker that chooiceChild adds; it is recycled only in onDestroy.
	 */
	private BitmapDescriptor bdsc = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_geo);
	private Bitmap headcache;
	private Marker mMarker;
	private View mOverlayView;
	private InfoWindow mInfoWindow;
	private LocationClient mLocClient;
	/**
	 * Time of the last accepted locate tap, used by the 10-second throttle in onClick.
	 */
	private long lastLocationTime;
	private ProgressDialog dialog;
	/**
	 * Token for the locate timeout: it is set when a locate request succeeds, and a timeout task
	 * acts only if the token is still unchanged when it fires.
	 */
	private long laseGetLocatTime;
	/**
	 * Time of the last accepted listen tap, throttled separately from locate.
	 */
	private long lastListenTime;
	/**
	 * Alarm interval label sent with the warning setting; onDataUpdate overwrites it with any
	 * String it receives, and it goes back to this default after each submit.
	 */
	private String time = "10分钟";
	private WarnningDialog warnningDialog;
	private SetPwdDialog pwddialog;
	private AppStatVO appstat;
	/**
	 * Device list from the last successful list response; the drawer's item clicks, push handling
	 * and the savelist task all read it.
	 */
	private ArrayList<UsedVO> list;
	private MsgPromptVO msgPrompt;
	/**
	 * Written by the getname task and read by the getname UI step that follows it.
	 */
	private String nameFromImei = null;
	private String type = null;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		// Only inflates the layout; views and data are set up later by initData and initView.
		setContentView(R.layout.activity_home);
	}

	@Override
	public void initData() {
		// mq must exist before onNewIntent runs below, because a pending message starts a task
		// through it.
		mq = new MQuery(this);
		mLocClient = new LocationClient(this);
		// Handles the launch intent the same way as a later one, so a message that opened the
		// activity also gets its dialog.
		onNewIntent(getIntent());
	}

	@Override
	public void initView() {
		// The guide task runs 1000 ms later, so appstat is loaded after the init work has been
		// queued.
		mq.uithread().setFlag("init").start(this);
		mq.uithread().setRunDelay(1000)
		.setFlag("guide").start(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Sets the notification count for this message type back to 0, which needs both the
		// receiver's map and a message.
		msgPrompt = (MsgPromptVO) intent.getSerializableExtra("data");// 初始化消息提醒对话框数据
		// 设置消息推送通知栏条目数
		if (JPushReceiver.notiMap != null && msgPrompt != null) {
			JPushReceiver.notiMap.put(msgPrompt.getType(), 0);
		}

		if (msgPrompt != null) {
			// The dialog needs the device name, so a lookup task runs first and the UI step then
			// shows the dialog.
			mq.uithread().setFlag("getname")// 如果有新消息则获取消息对应的手表名称
					.start(this);
		}
	}

	@Override
	public Object runInThread(String flag, Object data,
			com.norviria.mquery.UiThread.Publisher publisher) {
		// Gets the map, hooks marker clicks, restores the saved selection, binds the push alias to
		// the login account and opens the socket connection with the stored host, port and key.
		if (flag.equals("init")) {
			mMapView = (MapView) mq.id(R.id.bmapView).getView();
			mBaiduMap = mMapView.getMap();
			mBaiduMap
					.setOnMyLocationClickListener(new BaiduMap.OnMyLocationClickListener() {
						@Override
						public boolean onMyLocationClick() {
							LogUtil.showlog("MyLocationClick!!");
							return false;
						}
					});
			mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

				@Override
				public boolean onMarkerClick(Marker marker) {
					LogUtil.showlog("OnMarkerClick!!" + marker.getTitle());
					// Only a click on the selected device's marker rebuilds and shows its info
					// window; other markers are ignored.
					if (marker == HomeActivity.this.mMarker) {
						HomeActivity.this.runInUi("chooicechild", null, false,
								0f);
					}
					return false;
				}
			});

			adapter = new MyDeviceAdapter(this);
			mDrawer = (MultiDirectionSlidingDrawer) mq.id(R.id.drawer)
					.getView();
			// The restored selection stays in chooiceVo until the init UI step calls initMapView,
			// which draws it.
			chooiceVo = Setting.getInstance(this).getUsedChooice();
			LoginVO logindata = Setting.getInstance(getApplicationContext())
					.getLogin();
			// 绑定别名
			JPushInterface.setAlias(this, logindata.getAccount(),
					new TagAliasCallback() {

						@Override
						public void gotResult(int code, String alias,
								Set<String> tags) {
							LogUtil.showlog("int:" + code + " str1:" + alias
									+ " str2:" + tags);
						}
					});
			// 连接服务
			UserVO uvo = Setting.getInstance(this).getUser();
			AppConnectService.connectScoket(this, uvo.getUrl(), uvo.getPort(),// 连接服务
					logindata.getAccount(), Setting.getInstance(this).getUser()
							.getSecret_key());
		} else if (flag.equals("guide")) {
			appstat = Setting.getInstance(this).getAppStat();

		} else if (flag.equals("savedata")) {
			Setting.getInstance(this).setUsedChooice(chooiceVo);
		} else if (flag.equals("savelist")) {
			Setting.getInstance(this).setMydevices(list);
		} else if (flag.equals("waitgetloc")
				|| flag.equals("chooicechild")
				|| flag.equals("getloc")) {
			if (flag.equals("waitgetloc")) {// 30秒后再处理、保证只处理最后一次操作
				// Returns the token as it stands when the task runs; runInUi receives it as data
				// and compares it with the field after the callback delay.
				return laseGetLocatTime;
			} else if (flag.equals("chooicechild")) {
				// With no selected device, the default head image is decoded at a 500 by 500
				// sample size and no lookup is made.
				if (chooiceVo == null || chooiceVo.getId() == 0) {
					headcache = BitmapCompressor.decodeSampledBitmapFromResource(
							getResources(), R.drawable.header_baby, 500, 500);
					return null;
				}
				// The head image is taken from the network cache first, then downloaded, then the
				// bundled default; an offline device (null or false) gets a grayscale copy.
				headcache = NetAccess.getCache(chooiceVo.getTopImg(),
						Bitmap.class);
				if (headcache == null) {
					headcache = PhotoEditor.getNetBitmap(chooiceVo.getTopImg());
				}
				if (headcache == null) // 默认图像
				{
					headcache = BitmapFactory.decodeResource(getResources(),
							R.drawable.header_baby);
				}
				if (chooiceVo.getIsOnline() == null
						|| !chooiceVo.getIsOnline())
					headcache = PhotoEditor.bitmap2Gray(headcache);
			} else if (flag.equals("getloc")) {
				return laseGetLocatTime;
			}
		} else if (flag.equals("getname")) {
			// Finds the device name by matching the message IMEI against the saved list; the first
			// match wins, and "未知姓名" is used when nothing matches or the name is empty.
			List<UsedVO> list = Setting.getInstance(this).getMydevices();
			if (list == null) {
				return null;
			}
			nameFromImei = null;
			for (UsedVO vo : list) {
				if (msgPrompt.getImei().equals(vo.getImei())) {
					nameFromImei = vo.getName();
					break;
				}
			}
			if (TextUtils.isEmpty(nameFromImei)) {
				nameFromImei = "未知姓名";
			}
		} else if (flag.equals("upline")) {

		}
		return null;
	}

	@Override
	public void runInUi(String flag, Object data, boolean isPublish,
			float progress) {
		// Wires the buttons and the drawer list, prepares the locate progress dialog, sets up the
		// map (which draws the restored selection) and then asks the server for the device list.
		if (flag.equals("init")) {
			mq.id(R.id.layout_child).clicked(this);
			mq.id(R.id.btn_setting).clicked(this);
			mq.id(R.id.btn_setting).longclicked(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// In debug mode a long press on the settings button shows the app name; true
					// stops a normal click from following.
					if (LogUtil.isDebug)// 测试模式长按显示应用名
						ToastUtil.showMessage(getApplicationContext(),R.string.app_name);
					return true;
				}
			});
			mq.id(R.id.btn_mapjian).clicked(this);
			mq.id(R.id.btn_mapjia).clicked(this);
			mq.id(R.id.btn_stand).clicked(this);
			mq.id(R.id.btn_locate).clicked(this);
			mq.id(R.id.btn_listen).clicked(this);
			mq.id(R.id.btn_talk).clicked(this);
			mq.id(R.id.content).adapter(adapter);
			mq.id(R.id.btn_call).clicked(this);
			dialog = new ProgressDialog(this);
			dialog.setMessage("定位中...");
			dialog.setCancelable(true);
			mq.id(R.id.content).itemClicked(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					mDrawer.animateClose();
					// The adapter shows one row after the devices, so a position of list.size() or
					// more opens the binding screen in "add" mode; the list must already be
					// loaded.
					if (position >= list.size()) {
						// 跳转到添加页面
						WindowsUtil.getInstance().goBindingActivity(
								HomeActivity.this, "add");
					} else {
						chooiceVo = list.get(position);
						Setting.getInstance(HomeActivity.this).setUsedChooice(
								chooiceVo);
						chooiceChild(chooiceVo);
						adapter.setChooiceVo(chooiceVo);
					}
				}
			});
			this.initMapView();
			HashMap<String, String> map = new HashMap<String, String>();
			map = RequestUtil.parse(this, map);
			mq.request()
					.setFlag("list")
					.setParams(map)
					.byPost(Global.Urls.LISTMYCHILD, this);
		}else if (flag.equals("getloc")) {
			// data unboxes to a long, so values are compared: if another locate request reset the
			// token in the meantime, this older timeout does nothing.
			if ((Long)data == laseGetLocatTime) {
				if(dialog != null && dialog.isShowing())
				{
					dialog.dismiss();
					ToastUtil.showMessage(this, "获取定位数据超时，请将设备开机后重试！");
				}
			}
		} else if (flag.equals("chooicechild")) {
			// 更换头像，标题，更新最后定位时间。
			if (chooiceVo == null || chooiceVo.getId() == 0
					|| chooiceVo.getBdLat() <= 0)
				return;
			// The overlay view is inflated once and reused; each call refills its name and image.
			if(mOverlayView == null)
				mOverlayView = LayoutInflater.from(this).inflate(
						R.layout.overlay_map, null);
			MQuery mmq = new MQuery(mOverlayView);
			mmq.id(R.id.name).text(chooiceVo.getName());
			if (headcache == null) {
				mq.id(R.id.img_head).image(R.drawable.header_baby);
				mmq.id(R.id.img).image(R.drawable.header_baby);
			} else {
				mq.id(R.id.img_head).image(headcache);
				mmq.id(R.id.img).image(headcache);
			}
			mmq.id(R.id.img).clicked(new OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtil.showlog("imgview click");
					WindowsUtil.getInstance().goPersonalInformationActivity(
							HomeActivity.this, chooiceVo);
				}
			});
			mmq.id(R.id.img_point).clicked(new OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtil.showlog("point click");
					mBaiduMap.hideInfoWindow();
				}
			});
			OnInfoWindowClickListener listener;
			// 为了让Marker上方出现弹出覆盖物，我们需要对其监听
			listener = new OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick() {
					LogUtil.showlog("onInfoWindowClick");
					WindowsUtil.getInstance().goPersonalInformationActivity(
							HomeActivity.this, chooiceVo);
				}
			};
			// 将信息窗口展示到地图上
			LatLng ll = new LatLng(chooiceVo.getBdLat(), chooiceVo.getBdLng());
			// The info window is raised by the measured height of the name view plus 3 dp,
			// converted to pixels.
			int top = DensityUtil.dip2px(getApplicationContext(), 3);
			// If building the window throws, mInfoWindow keeps whatever it held before, and only a
			// non-null window is shown.
			try {
				mInfoWindow = new InfoWindow(BitmapDescriptorFactory
						.fromView(mOverlayView), ll,
						mmq.id(R.id.name).getView().getMeasuredHeight() + top,
						listener);
			} catch (Exception e) {
			}
			if (mInfoWindow != null) {
				mBaiduMap.showInfoWindow(mInfoWindow);
				// After a window is shown, any tap on the map hides it.
				mBaiduMap
						.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
							@Override
							public boolean onMapPoiClick(MapPoi poi) {
								LogUtil.showlog("onMapPoiClick");
								return false;
							}

							@Override
							public void onMapClick(LatLng point) {
								LogUtil.showlog("onMapClick");
								mBaiduMap.hideInfoWindow();
							}
						});
			}
		} else if (flag.equals("guide")) {
			// The guide shows only until it is completed once; finishing it hides the view and
			// saves hasReadUse.
			if (!appstat.isHasReadUse()) {
				LogUtil.showlog("显示介绍页面");
				// Each entry in ids is paired with the entry in contents at the same index, five
				// of each.
				int[] ids = { R.id.layout_child, R.id.btn_setting,
						R.id.btn_stand, R.id.btn_listen, R.id.btn_talk };
				String[] contents = { "点击这里下拉可以查看更多的对象，也可以增添加新的对象~",
						"点击这里进入设置亲情号码、 电子栅栏等", "这里可以看到宝贝走的步数哦!", "点击这里可以监听宝贝周边的环境",
						"点击这里可以与宝贝语音对讲!" };
				GuideView3 guideview = new GuideView3(this);
				guideview.showInActivity(this, ids, contents,new GuideEvent() {

					@Override
					public void onGuideFinish(View view) {
						LogUtil.showlog("view:"+view);
						view.setVisibility(View.GONE);
						appstat.setHasReadUse(true);
						Setting.getInstance(HomeActivity.this).setAppStat(
								appstat);
					}
				});
			}
		} else if (flag.equals("waitgetloc")) {
			// Same token check as getloc: the dismiss and timeout toast happen only if no newer
			// locate request changed laseGetLocatTime during the 30-second wait.
			if ((Long)data == laseGetLocatTime) {
				if(dialog != null && dialog.isShowing())
				{
					dialog.dismiss();
					ToastUtil.showMessage(this, "获取定位数据超时，请将设备开机后重试！");
				}
			}
		} else if (flag.equals("getname")) {
			if (msgPrompt != null) {
				// Any earlier warning dialog is closed first so that only one is open.
				if (warnningDialog != null)
					warnningDialog.dismiss();
				try {
					warnningDialog = new WarnningDialog(this);
					warnningDialog.show(nameFromImei,
							msgPrompt.getType(),
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Keeps the first two characters, so "10分钟" sends interval
									// "10"; time must hold at least two characters here.
									time = (String) time.subSequence(0, 2);
									HashMap<String, String> params = new HashMap<String, String>();

									params.put("type", msgPrompt.getType());
									params.put("interval", time);
									time = "10分钟";
									params = RequestUtil.parse(
											HomeActivity.this, params);
									mq.request()
											.setFlag("warnning")
											.showDialog("设置中...", true)
											.setParams(params)
											.byPost(Global.Urls.SETWARNNING,
													HomeActivity.this);
								}
							}, new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (warnningDialog != null) {
										warnningDialog.dismiss();
									}
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	private void chooiceChild(UsedVO vo) {
		// The two tasks load the head image and info window and save the selection;
		// checkAndShowSetPwdDialog reads chooiceVo, so it has to be assigned first.
		chooiceVo = vo;
		mq.uithread().setFlag("chooicechild").start(this);
		mq.uithread().setFlag("savedata").start(this);
		checkAndShowSetPwdDialog(vo);
		// A device with no id or no positive latitude has nothing to draw, so the map is cleared
		// and the phone's own location is followed instead.
		if (vo == null || vo.getId() == 0 || vo.getBdLat() <= 0)
		{
			mBaiduMap.hideInfoWindow();
			mBaiduMap.clear();
			if (mLocClient.isStarted()) {
				mLocClient.stop();
			}
			// The phone's location is requested every 60000 ms in bd09ll coordinates, the same
			// system as the device's bdLat and bdLng.
			mLocClient.registerLocationListener(new MyLocationListenner());
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setCoorType("bd09ll");
			option.setScanSpan(60000);
			mLocClient.setLocOption(option);
			mLocClient.start();
			mq.id(R.id.img_head).image(R.drawable.header_baby);
			mq.id(R.id.tv_name).text("");
			mq.id(R.id.tv_ago).text("");
			mq.id(R.id.tv_addr).text("");
			mq.id(R.id.btn_stand).text("0\n" + getText(R.string.home_stand));
			mq.id(R.id.tv_power).text("0%");
			// The toast appears only for a real device (id not 0) whose latitude is 0 or below;
			// for example id 5 with bdLat 0 warns, while an empty selection stays silent.
			if(vo == null || vo.getId() == 0 || vo.getBdLat() > 0)
				return;
			ToastUtil.showMessage(this, "手表定位失败,无法显示位置!");
		} else {
			mBaiduMap.clear();
			LatLng ll = new LatLng(vo.getBdLat(), vo.getBdLng());
			// zIndex 5 sets how the device marker stacks against other overlays, and its click is
			// matched in the marker listener set up in init.
			OverlayOptions ooB = new MarkerOptions().position(ll)
					.icon(bdsc).zIndex(5);
			mMarker = (Marker) (mBaiduMap.addOverlay(ooB));
			setMapcenter(vo.getBdLat(), vo.getBdLng());
			mq.id(R.id.tv_name).text(vo.getName());
			// The last locate date is parsed and then shown as "MM-dd HH:mm".
			String ago = StringUtil.dateFormat(StringUtil.getDate(
					vo.getLastLocateDate(), null), "MM-dd HH:mm");
			mq.id(R.id.tv_ago).text(ago);
			String addr = vo.getLastLocateAddress();
			if (TextUtils.isEmpty(addr)) {
				addr = "暂无位置信息";
			}
			mq.id(R.id.tv_addr).text(addr);
			String stands = StringUtil.getStands(vo.getFoots());
			mq.id(R.id.btn_stand).text(
					stands + "\n" + getText(R.string.home_stand));
			mq.id(R.id.tv_power).text(vo.getBattery() + "%");
			LogUtil.showlog("fallstat:" + chooiceVo.getFallState());
			// The fall-state icon follows chooiceVo, which this method has just set to vo.
			if (chooiceVo.getFallState()) {
				mq.id(R.id.btn_drop).background(R.drawable.icon_fall_true);
			} else {
				mq.id(R.id.btn_drop).background(R.drawable.icon_fall_false);
			}
		}
	}

	private void initMapView() {
		// Index 3 is removed before index 2 so the first removal does not shift the position of
		// the second view.
		mMapView.removeViewAt(3);
		mMapView.removeViewAt(2);
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(19f));
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mBaiduMap.setMyLocationEnabled(true);// 设置可见
		// The saved selection is drawn once the zoom and location layer are set.
		chooiceChild(chooiceVo);
		mBaiduMap
				.setMyLocationConfigeration(new MyLocationConfiguration(
						MyLocationConfiguration.LocationMode.FOLLOWING, true,
						null));
	}
	
	/**
	 * 绑定设置密码
	 * @param child
	 */
	private void checkAndShowSetPwdDialog(UsedVO child)
	{
		// The dialog is shown when the selected device has no bind code but the given child has a
		// name; chooiceChild sets chooiceVo to that same child.
		if(TextUtils.isEmpty(chooiceVo.getBindcode()) && 
				!TextUtils.isEmpty(child.getName()))//没有绑定码
		{
			if(pwddialog != null)
				pwddialog.dismiss();
			pwddialog = new SetPwdDialog(this);
			String tip = getString(R.string.tip_setpwd, new String[]{child.getName()});
			pwddialog.show(tip, new OnClickListener() {
				@Override
				public void onClick(View v) {//提交绑定码
					String pwd = pwddialog.getPwd();
					// Only a 6-character entry is accepted; it is stored on chooiceVo before the
					// request, and a success response reloads the list as list_since.
					if(pwd.length() != 6 )
					{
						ToastUtil.showMessage(HomeActivity.this, "请输入正确的6位数密码!");
					}else
					{
						chooiceVo.setBindcode(pwd);
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("imei", chooiceVo.getImei());
						params.put("bindcode", pwd);
						params = RequestUtil.parse(HomeActivity.this, params);
						mq.request()
						.setParams(params)
						.setFlag("bindcode")
						.byPost(Global.Urls.BINDCODE, HomeActivity.this);
					}
				}
			}, new OnClickListener() {//稍后设置
				@Override
				public void onClick(View v) {
					if(pwddialog != null)
						pwddialog.dismiss();
				}
			});
		}
	}

	/**
	 * 设置地图中心点
	 */
	private void setMapcenter(double lat, double lon) {
		LatLng latlng = new LatLng(lat, lon);
		// Animates the map to the point and keeps the current zoom.
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latlng);
		mBaiduMap.animateMapStatus(u);
	}

	/**
	 * 定位
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// The phone's fix is applied only while no device position is shown (no selection, id
			// 0 or latitude 0), so it never moves the map away from a shown device.
			if (chooiceVo == null || chooiceVo.getId() == 0 || chooiceVo.getBdLat() == 0) {
				mBaiduMap.setMyLocationEnabled(true);
				mBaiduMap
						.setMyLocationConfigeration(new MyLocationConfiguration(
								MyLocationConfiguration.LocationMode.FOLLOWING,true, null));
				setMapcenter(location.getLatitude(), location.getLongitude());
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(location.getRadius())//accuracy 精度
						.direction(100)// direction 方向
						.latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				mBaiduMap.setMyLocationData(locData);
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	protected void onPause() {
		if (mMapView != null) {
			mMapView.onPause();
		}
		JPushInterface.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mMapView != null)
			mMapView.onResume();
		JPushInterface.onResume(this);
		if (chooiceVo != null) {
			chooiceVo.getId();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Stops location updates and the location layer before the map view is destroyed; mMapView
		// is set to null so later lifecycle calls skip it.
		if (mLocClient != null) {
			mLocClient.stop();
		}
		if (mBaiduMap != null)
			mBaiduMap.setMyLocationEnabled(false);

		if (mMapView != null) {
			mMapView.onDestroy();
			mMapView = null;
		}

		super.onDestroy();
		bdsc.recycle();
	}

	@Override
	public void onAccessComplete(boolean sucess, String object,
			VolleyError error, String flag) {
		// Picks the device to show: a blank UsedVO if the list is empty, the first device if none
		// was chosen, the fresh copy of the current device matched by id, or the first device if
		// the current one is gone.
		if (flag.equals("list")) {
			if (ResultUtil.getInstance().checkResult(object, this)) {
				list = (ArrayList<UsedVO>) JSONObject.parseArray(
						JSONObject.parseObject(object).getString("data"),
						UsedVO.class);
				mq.uithread().setFlag("savelist").setObject(list).start(this);
				if (list == null || list.size() == 0) {// 没有宝宝的情況
					chooiceVo = new UsedVO();
					chooiceChild(chooiceVo);
				} else {
					if (chooiceVo.getId() == 0 && list.size() > 0) {
						// 默认显示第一个
						chooiceVo = list.get(0);
						chooiceChild(chooiceVo);
					} else {
						boolean isVoInList = false;
						for (UsedVO vo : list) {
							if (chooiceVo.getId() == vo.getId()) {
								chooiceVo = vo;
								chooiceChild(chooiceVo);
								isVoInList = true;
								break;
							}
						}
						if (!isVoInList) {
							chooiceVo = list.get(0);
							chooiceChild(chooiceVo);
						}
					}
				}
				// The adapter gets the list together with the selection it should highlight.
				adapter.setData(list, chooiceVo);
			}
		} else if (flag.equals("locate")) {
			if (ResultUtil.getInstance().checkResult(object, this)) {
				// Stamps the token and waits 30 seconds; a pushed location dismisses the dialog
				// sooner, otherwise the waitgetloc step reports a timeout.
				laseGetLocatTime = System.currentTimeMillis();
				mq.uithread().setFlag("waitgetloc")
						.setCallBackDelay(30000L)
						.start(this);
			} else {
				// A failed locate request closes the progress dialog shown when the button was
				// tapped.
				dialog.dismiss();
			}
		} else if (flag.equals("listen")) {
			if (ResultUtil.getInstance().checkResult(object, this)) {
				ToastUtil.showMessage(this, "监听成功,请等候电话!");
			}
		} else if (flag.equals("warnning")) {
			if (ResultUtil.getInstance().checkResult(object, this)) {
				ToastUtil.showMessage(this, "设置成功!");
				warnningDialog.dismiss();
			}
		} else if (flag.equals("bindcode")) {
			if (ResultUtil.getInstance().checkResult(object, this)) {
				ToastUtil.showMessage(this, "设置成功!");
				if(pwddialog != null)
				{
					pwddialog.dismiss();
				}
				HashMap<String, String> map = new HashMap<String, String>();
				map = RequestUtil.parse(this, map);
				// After the bind code is saved, the list is fetched again so the stored devices
				// carry the new code.
				mq.request()
				.setFlag("list_since")
				.setParams(map)
				.byPost(Global.Urls.LISTMYCHILD, this);
			}
		} else if (flag.equals("list_since")) {
			// Refreshes and saves the list without changing the selection or the adapter.
			if (ResultUtil.getInstance().checkResult(object, this, false)) {
				 list = (ArrayList<UsedVO>) JSONObject.parseArray(
							JSONObject.parseObject(object).getString("data"),
							UsedVO.class);
					mq.uithread().setFlag("savelist").setObject(list).start(this);
			}
		} else {
			LogUtil.showlog("无效flag:" + flag);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_setting:// 进入设置界面
			WindowsUtil.getInstance().goSettingActivity(HomeActivity.this);
			break;
		case R.id.layout_child:
			mDrawer.animateOpen();
			break;
		case R.id.btn_mapjia:
			// Zooms one level in or out from the current zoom.
			float zoom = mBaiduMap.getMapStatus().zoom + 1;
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(zoom));
			break;
		case R.id.btn_mapjian:
			float zoom2 = mBaiduMap.getMapStatus().zoom - 1;
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(zoom2));
			break;
		case R.id.btn_call:// 拨打电话
			if (chooiceVo == null || chooiceVo.getId() == 0) {
				ToastUtil.showMessage(this, "请您选择孩子再拨打！");
			} else {
				// Starts a direct call to the device's mobile number.
				startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ chooiceVo.getMobile())));
			}
			break;
		case R.id.btn_locate:
			if(chooiceVo.getId()==0)
			{
				ToastUtil.showMessage(this,"请选择设备!");
				return;
			}
			// A tap is allowed 10 s after the last accepted one; for example, 3.4 s after the last
			// tap, 3400/1000 gives 3, so the toast says to wait 7 seconds.
			if ((System.currentTimeMillis() - lastLocationTime) > 10000) {
				lastLocationTime = System.currentTimeMillis();
			} else {
				int stime = (10 - (int) (((System.currentTimeMillis() - lastLocationTime) / 1000)));
				ToastUtil.showMessage(this, "请勿频繁操作,请过" + stime + "秒后在操作!");
				return;
			}
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("set_imei", chooiceVo.getImei());
			params = RequestUtil.parse(HomeActivity.this, params);
			// The progress dialog stays up after the request returns, until a location push or the
			// 30-second timeout closes it.
			dialog.show();
			mq.request().showDialog(false).setFlag("locate")
					.setParams(params).byPost(Global.Urls.GETLOCATE,
							this);
			break;
		case R.id.btn_listen:
			if (chooiceVo.getId() == 0) {
				ToastUtil.showMessage(this, "请选择设备!");
				return;
			}
			// Same 10-second throttle as locate, with its own timestamp.
			if ((System.currentTimeMillis() - lastListenTime) > 10000) {
				lastListenTime = System.currentTimeMillis();
			} else {
				int stime = (10 - (int) (((System.currentTimeMillis() - lastListenTime) / 1000)));
				ToastUtil.showMessage(this, "请勿频繁操作,请过" + stime + "秒后在操作!");
				return;
			}
			HashMap<String, String> params2 = new HashMap<String, String>();
			params2.put("set_imei", chooiceVo.getImei());
			params2 = RequestUtil.parse(this, params2);
			mq.request().setFlag("listen")
					.showDialog("正在发起监听请求...", false)
					.setParams(params2)
					.byPost(Global.Urls.GETLISTEN, this);
			break;
		case R.id.btn_talk:// 进入语音交互
			if (chooiceVo == null || chooiceVo.getId() == 0) {
				ToastUtil.showMessage(this, "请选择设备!");
				break;
			}
			WindowsUtil.getInstance().goTalkActivity(HomeActivity.this,
					chooiceVo);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onDataUpdate(Object data) {
		// Returning true marks the push as handled here; pushes of other kinds go to the base
		// class.
		if (data instanceof PushLocationVO) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			PushLocationVO vo = (PushLocationVO) data;
			// The pushed position is copied into the selected device and the screen is redrawn
			// from it.
			chooiceVo.setBdLat(vo.getBd_lat());
			chooiceVo.setBdLng(vo.getBd_lng());
			chooiceVo.setLastLocateAddress(vo.getAddress());
			chooiceVo.setLastLocateDate(vo.getLocate_date());
			chooiceVo.setLocateType(vo.getLocate_type());
			chooiceChild(chooiceVo);
		} else if (data instanceof UsedVO) {
			boolean isDel = false;
			UsedVO removeVo = null;
			UsedVO uvo = (UsedVO) data;
			if (list != null) {
				// Looks for bound devices with the pushed IMEI without stopping at the first
				// match, so the last match is removed; the selection is cleared and the list is
				// fetched again in any case.
				for (UsedVO vo : list) {
					if (vo.getImei().equals(uvo.getImei())) {
						isDel = true;// 删除自己绑定的手表
						removeVo = vo;
					}
				}
				if (isDel) {
					chooiceVo = new UsedVO();
					chooiceChild(chooiceVo);
					mBaiduMap.hideInfoWindow();
					list.remove(removeVo);
					adapter.notifyDataSetChanged();
				}
				HashMap<String, String> map = new HashMap<String, String>();
				map = RequestUtil.parse(this, map);
				mq.request()
						.setFlag("list")
						.setParams(map)
						.byPost(Global.Urls.LISTMYCHILD, this);
			} else {
				return super.onDataUpdate(data);
			}
		} else if (data instanceof PushData) {
			PushData vo = (PushData) data;
			if ("DEVICE_OFF_LINE".equals(vo.getPushtype())) {// 离线
				if (list != null)
					for (UsedVO svo : list) {
						if (svo.getImei().equals(vo.getImei())) {
							LogUtil.showlog("找到宝贝：" + svo.getName());
							// The state and screen are updated only when the online flag actually
							// changes, then the selected device is redrawn so its head image can
							// turn gray or color.
							if (Boolean.TRUE.equals(svo.getIsOnline())) {
								LogUtil.showlog("更新状态：" + svo.getName());
								svo.setIsOnline(false);
								chooiceChild(chooiceVo);
								adapter.notifyDataSetChanged();
							}
							break;
						}
					}
			} else if ("DEVICE_ON_LINE".equals(vo.getPushtype())) {// 上线
				if (list != null)
					for (UsedVO svo : list) {
						if (svo.getImei().equals(vo.getImei())) {
							LogUtil.showlog("找到宝贝：" + svo.getName());
							if (!Boolean.TRUE.equals(svo.getIsOnline())) {
								LogUtil.showlog("更新状态：" + svo.getName());
								svo.setIsOnline(true);
								chooiceChild(chooiceVo);
								adapter.notifyDataSetChanged();
							}
							break;
						}
					}
			}else if ("WATCH_OFF_STATIC".equals(vo.getPushtype())) {// 手表脱落
				LogUtil.showlog("手表脱落");
				if (list != null)
					for (UsedVO uvo : list) {
						if (uvo.getImei().equals(vo.getImei())) {
							LogUtil.showlog("宝贝:" + uvo.getName());
							uvo.setFallState(true);
							if(vo.getImei().equals(chooiceVo.getImei()))
							{
								LogUtil.showlog("更换状态:");
								mq.id(R.id.btn_drop)
								.background(R.drawable.icon_fall_true);
							}
						}
					}
			} else {
				return super.onDataUpdate(data);
			}
		} else if (data instanceof String) {
			// A String is taken as the interval chosen in the warning dialog.
			time = (String) data;
		} else {
			return super.onDataUpdate(data);
		}
		return true;
	}

	private long exitTime = 0;
	@Override
	public void onBackPressed() {
		// Back first closes an open drawer; otherwise a second press within 2000 ms closes the
		// socket, tells the analytics library and ends the process, while a slower press only
		// shows the hint again.
		if (mDrawer != null && mDrawer.isOpened()) {
			mDrawer.animateClose();
		} else if ((System.currentTimeMillis() - exitTime) > 2000) {
			ToastUtil.showMessage(this, "再按一次退出程序");
			exitTime = System.currentTimeMillis();
		} else {
			AppConnectService.stopScoket(this);
			MobclickAgent.onKillProcess(this);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

}
