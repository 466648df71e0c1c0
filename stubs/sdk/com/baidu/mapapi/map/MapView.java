// Stand-in for the Baidu map SDK's MapView (a renderer, not available here): a FrameLayout holding
// four plain child views in the SDK's order (map surface, logo, zoom controls, scale), which the home
// screens remove by index, and the BaiduMap that keeps what the app puts on the map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final BaiduMap map = new BaiduMap();

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		for (int i = 0; i < 4; i++) {// 地图、logo、缩放控件、比例尺
			addView(new View(context));
		}
	}

	public BaiduMap getMap() {
		return map;
	}

	// Nothing is rendered, so there is nothing to pause, resume or release.
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
