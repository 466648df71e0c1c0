/*
 * Runs the home screen: a Baidu map showing either the phone's own location or the selected
 * tracked device, a sliding drawer listing the account's devices, and buttons for locate, listen,
 * talk and settings. Most work goes through MQuery tasks keyed by a flag string: runInThread does
 * the background half and runInUi the UI half for the same flag. Server replies come back through
 * onAccessComplete and pushed data through onDataUpdate, both dispatched on the same kind of flag
 * or type check. The selected device, chooiceVo, is the shared state most methods read, replace
 * and persist through Setting. initView depends on mq, which initData creates.
 */
package com.norviria.wlyxh100.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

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
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.mquery.UiThread;
import com.norviria.wlyxh100.Global;
import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.adapter.MyDeviceAdapter;
import com.norviria.wlyxh100.impl.BaseActivity;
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
import com.norviria.wlyxh100.view.MultiDirectionSlidingDrawer;
import com.norviria.wlyxh100.vo.AppStatVO;
import com.norviria.wlyxh100.vo.LoginVO;
import com.norviria.wlyxh100.vo.MsgPromptVO;
import com.norviria.wlyxh100.vo.PushLocationVO;
import com.norviria.wlyxh100.vo.UsedVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class HomeActivity3 extends BaseActivity implements View.OnClickListener, UiThread.UIThreadEvent,
		NetAccess.NetAccessListener {

	/**
	 * Helper used for view lookup, click wiring, POST requests and delayed background/UI tasks.
	 */
	private MQuery mq;
	private MultiDirectionSlidingDrawer mDrawer;
	/**
	 * Devices from the "list" reply; null until that reply arrives, and indexed directly by drawer
	 * row clicks.
	 */
	private ArrayList<UsedVO> list;
	/**
	 * Currently selected device; an id of 0 means no device, in which case the phone's own
	 * location is followed instead.
	 */
	private UsedVO chooiceVo;
	private MyDeviceAdapter adapter;

	private MapView mMapView;
	/**
	 * Marker added by reSetDevice; marker clicks compare against it by identity.
	 */
	private Marker mMarker;
	private InfoWindow mInfoWindow;
	private BaiduMap mBaiduMap;
	/**
	 * Single icon reused for every device marker, recycled in onDestroy.
	 */
	private BitmapDescriptor bdsc = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_geo);
	/**
	 * Inflated lazily by setChildInfo and reused as the content of every info window.
	 */
	private View mOverlayView;

	/**
	 * Grayscale head picture filled by the "childinfo" and "sethead" background steps and shown by
	 * their UI steps.
	 */
	private Bitmap headcache;
	private AppStatVO appstat;
	private ProgressDialog dialog;

	/**
	 * Started only by initMapView when no device is selected.
	 */
	private LocationClient mLocClient;

	/**
	 * Receives phone location fixes from mLocClient.
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// mMapView is set to null in onDestroy, so fixes arriving after that are dropped here.
			if (location == null || mMapView == null){
				return;
			}

			LogUtil.showlog("我的位置：lat:" + location.getLatitude() + ",lon:"
					+ location.getLongitude() + ",addr:"
					+ location.getAddrStr());
			// Only follows the phone while no device is selected, so a device view is not pulled
			// back to the phone's position every scan.
			if (chooiceVo == null || chooiceVo.getId() == 0) {
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(location.getRadius())
						.direction(100).latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				mBaiduMap.setMyLocationData(locData);
				setMapcenter(location.getLatitude(), location.getLongitude());
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_home);
	}

	/**
	 * Set from the intent extra "data"; setTimeListener reads its type when sending the reminder
	 * interval.
	 */
	MsgPromptVO msgPrompt;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		msgPrompt = (MsgPromptVO) intent.getSerializableExtra("data");
	}

	@Override
	public void initData() {
		LogUtil.showlog("init data");
		mq = new MQuery(this);
		mLocClient = new LocationClient(this);
		// Feeds the launch intent through the same path so msgPrompt is also read on first start,
		// not only on later intents.
		onNewIntent(getIntent());
	}

	@Override
	public void initView() {
		mq.uithread().setFlag("init").start(this);
		// 此处延时显示介绍页
		mq.uithread().setRunDelay(1000).setFlag("guide").start(this);
	}

	@Override
	public Object runInThread(String flag, Object obj, UiThread.Publisher update) {
		LogUtil.showlog("runinthread;" + flag);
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
					// Only the device marker opens the info window; other overlays are ignored.
					if (marker == mMarker) {
						setChildInfo(marker.getPosition());
					}
					return false;
				}
			});

			adapter = new MyDeviceAdapter(this);

			mDrawer = (MultiDirectionSlidingDrawer) mq.id(R.id.drawer).getView();

			chooiceVo = Setting.getInstance(this).getUsedChooice();
			LoginVO loginData = Setting.getInstance(getApplicationContext())
					.getLogin();

			// 以登录账号设置推送别名
			JPushInterface.setAlias(this, loginData.getAccount(),
					new TagAliasCallback() {

						@Override
						public void gotResult(int code, String alias, Set<String> tags) {
							LogUtil.showlog("int:" + code + " str1:" + code
									+ " str2:" + tags);
						}
					});
		} else if (flag.equals("getloc")) {
			// Returns the timestamp of the locate request that scheduled this check; the UI half
			// compares it with the field to see whether a newer locate request has since replaced
			// it.
			return laseGetLocatTime;
		} else if (flag.equals("childinfo")) {
			// Head picture lookup tries the cache, then one network download, then the bundled
			// default picture; whichever is found is then turned gray.
			String headUrl = chooiceVo.getTopImg();
			mq.request();
			headcache = NetAccess.getCache(headUrl, Bitmap.class);
			if (headcache == null) {
				headcache = PhotoEditor.getNetBitmap(headUrl);// 获取网络图片一次
			}
			if (headcache == null) {
				headcache = BitmapFactory.decodeResource(getResources(),
						R.drawable.header_baby);
			}
			headcache = PhotoEditor.bitmap2Gray(headcache);
		} else if (flag.equals("guide")) {
			appstat = Setting.getInstance(this).getAppStat();
		} else if (flag.equals("savechooiceVo")) {
			Setting.getInstance(getApplicationContext()).setUsedChooice(
					chooiceVo);
		} else if (flag.equals("sethead")) {
			String headUrl = chooiceVo.getTopImg();
			mq.request();
			headcache = NetAccess.getCache(headUrl, Bitmap.class);
			if (headcache == null) {
				headcache = PhotoEditor.getNetBitmap(headUrl);// 获取网络图片一次
			}
			if (headcache == null) {
				headcache = BitmapFactory.decodeResource(getResources(),
						R.drawable.header_baby);
			}
			headcache = PhotoEditor.bitmap2Gray(headcache);
		}
		return null;
	}

	@Override
	public void runInUi(String flag, Object obj, boolean arg2, float arg3) {
		LogUtil.showlog("runinui;" + flag);
		// Wires the buttons and the drawer list, prepares the locate progress dialog, fills the
		// header, sets up the map, and finally asks the server for the device list, answered under
		// flag "list".
		if (flag.equals("init")) {
			mq.id(R.id.layout_child).clicked(this);
			mq.id(R.id.btn_setting).clicked(this);
			mq.id(R.id.btn_stand).clicked(this);
			mq.id(R.id.btn_locate).clicked(this);
			mq.id(R.id.btn_listen).clicked(this);
			mq.id(R.id.btn_talk).clicked(this);

			mq.id(R.id.content).adapter(adapter);

			dialog = new ProgressDialog(this);
			dialog.setMessage("定位中...");
			dialog.setCancelable(true);

			reSetHead(chooiceVo);

			mq.id(R.id.content).itemClicked(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
										int index, long arg3) {
					mDrawer.animateClose();
					// An index at or beyond the list size is treated as the add entry and opens
					// binding in "add" mode instead of selecting a device.
					if (index < list.size()) {
						chooiceVo = list.get(index);
						Setting.getInstance(HomeActivity3.this).setUsedChooice(
								chooiceVo);
						reSetHead(chooiceVo);
						reSetDevice(chooiceVo.getBdLat(), chooiceVo.getBdLng());
						adapter.setChooiceVo(chooiceVo);
					} else {
						WindowsUtil.getInstance().goBindingActivity(
								HomeActivity3.this, "add");
					}
				}
			});

			initMapView();
			HashMap<String, String> map = new HashMap<String, String>();
			map = RequestUtil.parse(this, map);
			mq.request().setFlag("list").setParams(map)
					.byPost(Global.Urls.LISTMYCHILD, this);
		} else if (flag.equals("getloc")) {
			// Fires 30 s after a successful locate request. Example: requests at t=0 and t=20 s;
			// the first check at t=30 s sees 0 against 20 s and does nothing, the second at t=50 s
			// may toast. If pushed location data already dismissed the dialog, no timeout is shown
			// either.
			if ((Long) obj == laseGetLocatTime && dialog != null
					&& dialog.isShowing()) {
				dialog.dismiss();
				ToastUtil.showMessage(
						this,
						"获取定位数据超时，请将设备开机后重试！");
			}
		} else if (flag.equals("childinfo")) {
			// Rebuilds the info window once the gray head picture has loaded; mOverlayView is
			// already inflated because setChildInfo inflates it before this delayed step runs.
			MQuery mmq = new MQuery(mOverlayView);
			mmq.id(R.id.name).text(chooiceVo.getName());

			if (headcache == null) {
				mmq.id(R.id.img).image(R.drawable.header_baby);
			} else {
				mmq.id(R.id.img).image(headcache);
			}

			mmq.id(R.id.img).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					LogUtil.showlog("imgview click");
					WindowsUtil.getInstance().goPersonalInformationActivity(
							HomeActivity3.this, chooiceVo);
				}

			});

			InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick() {
					mBaiduMap.hideInfoWindow();
				}
			};
			// Info window is lifted by the name view's measured height plus 3 dp; e.g. a 40 px
			// name at density 2 gives 40 + 6 = 46 px.
			int top = DensityUtil.dip2px(getApplicationContext(), 3);
			LatLng ll = new LatLng(chooiceVo.getBdLat(), chooiceVo.getBdLng());
			mInfoWindow = new InfoWindow(BitmapDescriptorFactory
					.fromView(mOverlayView), ll, mmq.id(R.id.name).getView()
					.getMeasuredHeight()
					+ top, listener);
			mBaiduMap.showInfoWindow(mInfoWindow);
		} else if (flag.equals("guide")) {
			// The guide shows only until it is finished once, because onGuideFinish saves the read
			// flag.
			if (!appstat.isHasReadUse()) {
				LogUtil.showlog("显示介绍页面");
				// ids and contents are parallel: each highlighted view takes the text at the same
				// index.
				int ids[] = { R.id.layout_child, R.id.btn_setting,
						R.id.btn_stand, R.id.btn_listen, R.id.btn_talk };
				String contents[] = {
						"点击这里下拉可以查看更多的对象，也可以增添加新的对象~",
						"点击这里进入设置亲情号码、 电子栅栏等",
						"这里可以看到宝贝走的步数哦!",
						"点击这里可以监听宝贝周边的环境",
						"点击这里可以与宝贝语音对讲!" };

				GuideView3 guiview = new GuideView3(this);
				guiview.showInActivity(this, ids, contents, new GuideView3.GuideEvent() {

					@Override
					public void onGuideFinish(View guideview) {
						LogUtil.showlog("view:" + guideview);
						guideview.setVisibility(View.GONE);
						appstat.setHasReadUse(true);
						Setting.getInstance(HomeActivity3.this).setAppStat(
								appstat);
					}
				});
			}
		} else if (flag.equals("sethead")) {
			mq.id(R.id.img_head).image(headcache);
		}
	}

	/**
	 * Sets zoom 19 and the normal map type with the my-location layer on, then either starts phone
	 * positioning or places the selected device.
	 */
	private void initMapView() {
		// 移除地图自带的子控件
		mMapView.removeViewAt(1);
		// Each removal shifts the following child down to index 1, so three calls remove the three
		// children after index 0.
		mMapView.removeViewAt(1);
		mMapView.removeViewAt(1);
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(19));
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mBaiduMap.setMyLocationEnabled(true);

		// With no device selected, the phone is located with GPS on, in bd09ll coordinates, every
		// 60000 ms; otherwise the stored device position is drawn.
		if (chooiceVo.getId() == 0) {
			// 定位初始化
			mLocClient.registerLocationListener(new MyLocationListenner());
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);// 打开gps
			option.setCoorType("bd09ll"); // 设置坐标类型
			option.setScanSpan(60000);
			mLocClient.setLocOption(option);
			mLocClient.start();

		} else {// 手表定位
			reSetDevice(chooiceVo.getBdLat(), chooiceVo.getBdLng());
		}

		// FOLLOWING mode keeps the map on the phone's position, with direction shown and the
		// default icon (null).
		MyLocationConfiguration config = new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.FOLLOWING,
				true, null);
		mBaiduMap.setMyLocationConfigeration(config);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_setting:
				WindowsUtil.getInstance().goSettingActivity(this);
				break;
			case R.id.layout_child:
				mDrawer.animateOpen();
				break;
			case R.id.btn_locate:
				if(chooiceVo.getId()==0){
					ToastUtil.showMessage(this,"请选择设备!");
					break;
				}
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("set_imei", chooiceVo.getImei());
				params = RequestUtil.parse(this, params);
				// Dialog stays up until pushed location data arrives, the request fails, or the 30
				// s timeout check dismisses it.
				dialog.show();
				mq.request().setFlag("locate").setParams(params)
						.byPost(Global.Urls.GETLOCATE, this);
				break;
			case R.id.btn_listen:
				if(chooiceVo.getId()==0){
					ToastUtil.showMessage(this,"请选择设备!");
					break;
				}
				HashMap<String, String> params2 = new HashMap<String, String>();
				params2.put("set_imei", chooiceVo.getImei());
				params2 = RequestUtil.parse(this, params2);
				mq.request().setFlag("listen")
						.showDialog("正在发起监听请求...", true)
						.setParams(params2)
						.byPost(Global.Urls.GETLISTEN, this);
				break;
			case R.id.btn_talk:
				if(chooiceVo==null||chooiceVo.getId()==0){
					ToastUtil.showMessage(this,"请选择设备!");
					break;
				}
				WindowsUtil.getInstance().goTalkActivity(this, chooiceVo);
				break;
		}
	}

	/**
	 * 移动到地图中心点
	 *
	 * @param lat
	 * @param lng
	 */
	private void setMapcenter(double lat, double lng) {
		LatLng latlng = new LatLng(lat, lng);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latlng);
		mBaiduMap.animateMapStatus(u);
	}

	/**
	 * 设置手表位置
	 *
	 * @param lat
	 * @param lng
	 */
	private void reSetDevice(double lat, double lng) {
		// clear() removes every overlay first, so the map holds only the newest device marker; the
		// info window appears only for a real device.
		LogUtil.showlog("reSetDevice!!");
		mBaiduMap.clear();
		LatLng ll = new LatLng(lat, lng);
		OverlayOptions ooB = new MarkerOptions().position(ll).icon(bdsc)
				.zIndex(5);
		mMarker = (Marker) (mBaiduMap.addOverlay(ooB));
		setMapcenter(lat, lng);
		if(chooiceVo.getId()!=0){
			setChildInfo(ll);
		}
	}

	public void setChildInfo(LatLng ll) {
		// Head loading is scheduled 3000 ms ahead, so the window built now shows whatever
		// headcache already holds (possibly a previous device's head, or the default) and is
		// rebuilt by the "childinfo" UI step later.
		mq.uithread().setFlag("childinfo").setRunDelay(3000).start(this);// 获取头像
		if (mOverlayView == null) {
			mOverlayView = LayoutInflater.from(this).inflate(
					R.layout.overlay_map, null);
		}
		MQuery mmq = new MQuery(mOverlayView);
		mmq.id(R.id.name).text(chooiceVo.getName());

		if (headcache == null) {
			mmq.id(R.id.img).image(R.drawable.header_baby);
		} else {
			mmq.id(R.id.img).image(headcache);
		}

		mmq.id(R.id.img).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				LogUtil.showlog("imgview click");
				WindowsUtil.getInstance().goPersonalInformationActivity(
						HomeActivity3.this, chooiceVo);
			}

		});

		InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
			public void onInfoWindowClick() {
				mBaiduMap.hideInfoWindow();
			}
		};
		int top = DensityUtil.dip2px(getApplicationContext(), 3);
		mInfoWindow = new InfoWindow(BitmapDescriptorFactory
				.fromView(mOverlayView), ll, mmq.id(R.id.name).getView()
				.getMeasuredHeight()
				+ top, listener);
		mBaiduMap.showInfoWindow(mInfoWindow);
	}

	/**
	 * Time of the last successful locate request, 0 before any; the "getloc" timeout check
	 * compares against it.
	 */
	private long laseGetLocatTime;
	String[] delayTime = { "10分钟", "30分钟", "60分钟" };
	String time = null;// 间隔时间
	// 取消
	DialogInterface.OnClickListener cancellistener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {

		}

	};

	// 发送提醒间隔设置请求
	DialogInterface.OnClickListener setTimeListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Keeps the first two characters as the interval value, e.g. "30分钟" becomes "30".
			time = (String) time.subSequence(0, 2);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("type", msgPrompt.getType());
			params.put("interval", time);
			params = RequestUtil.parse(HomeActivity3.this, params);
			mq.request().setFlag("warnning").setParams(params)
					.byPost(Global.Urls.SETWARNNING, HomeActivity3.this);
		}
	};

	/**
	 * Each call persists the selection in the background; for a real device it starts a separate
	 * task to load the head picture and fills the header texts, otherwise it blanks them and shows
	 * zero steps and 0% power.
	 */
	private void reSetHead(UsedVO vo) {
		LogUtil.showlog("reSetHead");
		mq.uithread().setFlag("savechooiceVo").start(this);
		if (vo.getId() != 0) {
			// Uses its own UiThread rather than mq.uithread(), so the "sethead" flag is run as a
			// separate task.
			UiThread.init(this).setFlag("sethead").start(this);
			mq.id(R.id.tv_name).text(vo.getName());
			mq.id(R.id.tv_ago).text(StringUtil.ago(vo.getLastLocateDate()));
			mq.id(R.id.tv_addr).text(vo.getLastLocateAddress());
			mq.id(R.id.btn_stand)
					.text(vo.getFoots() + "\n"
							+ getText(R.string.home_stand));
			mq.id(R.id.tv_power).text(vo.getBattery() + "%");
		} else {
			mq.id(R.id.img_head).image(R.drawable.header_baby);
			mq.id(R.id.tv_name).text("");
			mq.id(R.id.tv_ago).text("");
			mq.id(R.id.tv_addr).text("");
			mq.id(R.id.btn_stand).text("0\n" + getText(R.string.home_stand));
			mq.id(R.id.tv_power).text("0%");
		}
	}

	/**
	 * mMapView is only set by the "init" background step, so these lifecycle calls check for null.
	 */
	@Override
	protected void onPause() {
		if (mMapView != null) {
			mMapView.onPause();
		}
		JPushInterface.onPause(this);// 统计时长
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mMapView != null) {
			mMapView.onResume();
		}
		JPushInterface.onResume(this);// 统计时长
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Stops positioning and the my-location layer before destroying the map; setting mMapView
		// to null makes late location callbacks return early.
		if (mLocClient != null)
			mLocClient.stop();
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
	public void onAccessComplete(boolean b, String result, VolleyError error,
								 String flag) {
		// Empty list: selection becomes a blank UsedVO and the map shows a fixed point. No device
		// selected: the first one is selected and saved. Otherwise the saved id is looked up and
		// that fresher entry replaces the selection; if none matches, the selection is left as it
		// was.
		if (flag.equals("list")) {
			if (ResultUtil.getInstance().checkResult(result, this)) {
				JSONObject json = JSONObject.parseObject(result);
				list = (ArrayList<UsedVO>) JSONObject.parseArray(
						json.getString("data"), UsedVO.class);
				LogUtil.showlog("list!!!");
				if (list == null || list.size() == 0) {
					LogUtil.showlog("list! is null");
					chooiceVo = new UsedVO();
					reSetHead(chooiceVo);
					reSetDevice(39.963175, 116.400244);
				} else {
					if (chooiceVo.getId() == 0 && list.size() > 0) {
						LogUtil.showlog("list! is no chooice");
						chooiceVo = list.get(0);
						reSetHead(chooiceVo);
						reSetDevice(chooiceVo.getBdLat(), chooiceVo.getBdLng());
						Setting.getInstance(HomeActivity3.this).setUsedChooice(
								chooiceVo);
					} else {
						LogUtil.showlog("list! is chooice");
						for (UsedVO vo : list) {
							if (chooiceVo.getId() == vo.getId()) {
								chooiceVo = vo;// 已选择对象
								reSetHead(chooiceVo);
								reSetDevice(chooiceVo.getBdLat(), chooiceVo.getBdLng());
								Setting.getInstance(HomeActivity3.this)
										.setUsedChooice(chooiceVo);
								break;
							}
						}
					}
				}
				// Adapter receives the whole list and the selection, whichever branch ran.
				adapter.setData(list, chooiceVo);
			}
		} else if (flag.equals("locate")) {
			if (ResultUtil.getInstance().checkResult(result, this)) {
				laseGetLocatTime = System.currentTimeMillis();
				// The delayed UI check is what turns a missing location push into a timeout
				// message.
				mq.uithread().setFlag("getloc").setCallBackDelay(30000)
						.start(this);
			} else {
				dialog.dismiss();
			}
		} else if (flag.equals("listen")) {
			if (ResultUtil.getInstance().checkResult(result, this)) {
				ToastUtil
						.showMessage(
								this,
								"监听成功,请等候电话!");
			}
		} else if (flag.equals("warnning")) {
			ResultUtil.getInstance().checkResult(result, this);
		}
	}

	@Override
	public boolean onDataUpdate(Object data) {
		// Pushed location data updates the selected device's position, address, time and locate
		// type, then redraws the header and marker.
		if (data instanceof PushLocationVO) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			PushLocationVO vo = (PushLocationVO) data;
			chooiceVo.setBdLat(vo.getBd_lat());
			chooiceVo.setBdLng(vo.getBd_lng());
			chooiceVo.setLastLocateAddress(vo.getAddress());
			chooiceVo.setLastLocateDate(vo.getLocate_date());
			chooiceVo.setLocateType(vo.getLocate_type());
			reSetHead(chooiceVo);
			reSetDevice(chooiceVo.getBdLat(), chooiceVo.getBdLng());
		} else if (data instanceof UsedVO) {
			LogUtil.showlog("ondataupdata:"+JSONObject.toJSONString(data));
			boolean isDel = false;
			UsedVO removeVo = null;
			UsedVO uvo = (UsedVO) data;
			// Devices are matched by IMEI; with duplicates, the last match is the one removed.
			for (UsedVO vo : list) {
				if (vo.getImei().equals(uvo.getImei())) {
					isDel = true;
					removeVo = vo;
				}
			}
			if (isDel) {// 有监听设备被删除
				mBaiduMap.hideInfoWindow();
				reSetHead(chooiceVo);
				list.remove(removeVo);
				adapter.notifyDataSetChanged();
			}
			// The list is requested again whether or not a device was removed, so its reply resets
			// the selection through the "list" branch.
			HashMap<String, String> map = new HashMap<String, String>();
			map = RequestUtil.parse(this, map);
			mq.request().setFlag("list").setParams(map)
					.byPost(Global.Urls.LISTMYCHILD, this);
		} else {
			// Types not handled here go to the base class, which decides the return value.
			return super.onDataUpdate(data);
		}
		return true;
	}

	/**
	 * Time of the last back press that showed the exit hint.
	 */
	private long exitTime = 0;

	@Override
	public void onBackPressed() {
		// Back first closes an open drawer; otherwise two presses within 2000 ms end the process.
		// Example: press at t=0 shows the hint, a press at 1.5 s kills the process, and a press at
		// 3 s would show the hint again.
		if (mDrawer != null && mDrawer.isOpened()) {
			mDrawer.animateClose();
		} else if ((System.currentTimeMillis() - exitTime) > 2000) {
			ToastUtil.showMessage(this, "再按一次退出程序");
			exitTime = System.currentTimeMillis();
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
