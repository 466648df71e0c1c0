/*
 * Lets the user place the centre of the selected device's circular fence on a Baidu map and save
 * it. initData starts from the device's stored coordinates and asks the server for the saved
 * fence. Map taps and the server reply both go through showFence, which keeps lat and lng as the
 * current centre. The change button posts that centre with radius. onAccessComplete tells the two
 * replies apart by their flag, and the lifecycle methods forward to the MapView.
 */
package com.norviria.wlyxh100.activity;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.wlyxh100.Global;
import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.impl.BaseActivity;
import com.norviria.wlyxh100.util.RequestUtil;
import com.norviria.wlyxh100.util.ResultUtil;
import com.norviria.wlyxh100.util.Setting;
import com.norviria.wlyxh100.vo.UsedVO;

import java.util.HashMap;

/**
 * 电子围栏: 点击地图移动围栏中心,保存到服务器
 */
public class GeofenceActivity extends BaseActivity implements View.OnClickListener, NetAccess.NetAccessListener {
	private MQuery mq;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private UsedVO chooiceVo;
	private double lat, lng;
	/**
	 * Changed only by a getRailings reply; taps move the centre but never the radius.
	 */
	private int radius = 500;//围栏半径(米)

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_geofence);
	}

	@Override
	public void initData() {
		mq = new MQuery(this, true);
		chooiceVo = Setting.getInstance(this).getUsedChooice();
		lat = chooiceVo.getBdLat();
		lng = chooiceVo.getBdLng();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("get_imei", chooiceVo.getImei());
		params = RequestUtil.parse(this, params);
		// No dialog is shown, so the map stays usable while the saved fence loads.
		mq.request().setFlag("getRailings").showDialog(false).setParams(params).byPost(Global.Urls.GETRAILINGS, this);
	}

	@Override
	public void initView() {
		mq.id(R.id.title_text).text(R.string.title_geofence).clicked(this);
		mq.id(R.id.change_btn).clicked(this);
		mMapView = (MapView) mq.id(R.id.bmapView).getView();
		mBaiduMap = mMapView.getMap();
		// Zoom 16 is applied once; showFence later only recentres, so a zoom the user has chosen
		// is kept.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(16f));
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				showFence(point.latitude, point.longitude);
			}

			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}
		});
		showFence(lat, lng);
	}

	/**
	 * 在地图上标出围栏中心
	 */
	private void showFence(double la, double ln) {
		lat = la;
		lng = ln;
		LatLng ll = new LatLng(lat, lng);
		// Clearing first leaves exactly one marker on the map, at the newest centre.
		mBaiduMap.clear();
		mBaiduMap.addOverlay(new MarkerOptions().position(ll).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_geo)).zIndex(5));
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(ll));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_text:
			finish();
			break;
		case R.id.change_btn:
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("set_imei", chooiceVo.getImei());
			// Posts whichever centre showFence set last, whether it came from a tap or from the
			// server.
			params.put("lat", String.valueOf(lat));
			params.put("lng", String.valueOf(lng));
			params.put("radius", String.valueOf(radius));
			params = RequestUtil.parse(this, params);
			mq.request().setFlag("setRailings").showDialog(true).setParams(params).byPost(Global.Urls.SETRAILINGS, this);
			break;
		}
	}

	@Override
	public void onAccessComplete(boolean success, String object, VolleyError error, String flag) {
		if (flag.equals("getRailings")) {
			if (ResultUtil.getInstance().checkResult(object, this, false)) {
				JSONObject json = JSONObject.parseObject(object).getJSONObject("data");
				// Without a lat key, the stored device position and the default radius stay in
				// place.
				if (json != null && json.containsKey("lat")) {
					radius = json.getIntValue("radius");
					showFence(json.getDoubleValue("lat"), json.getDoubleValue("lng"));
				}
			}
		} else if (flag.equals("setRailings")) {
			ResultUtil.getInstance().checkResult(object, this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView gets the Activity's resume, pause and destroy calls so it can start, pause
		// and release its rendering.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}
}
