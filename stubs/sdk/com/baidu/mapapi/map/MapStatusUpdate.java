// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of centre or of zoom, made by
// MapStatusUpdateFactory and applied by BaiduMap.setMapStatus/animateMapStatus.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

	private final LatLng target;// null: keep the centre
	private final float zoom;// NaN: keep the zoom

	MapStatusUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	MapStatus applyTo(MapStatus status) {
		return new MapStatus(Float.isNaN(zoom) ? status.zoom : zoom,
				target == null ? status.target : target);
	}
}
