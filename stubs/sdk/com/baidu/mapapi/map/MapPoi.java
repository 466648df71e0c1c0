// Stand-in for the Baidu map SDK's MapPoi: a point of interest tapped on the map (only used as a type).
package com.baidu.mapapi.map;

public class MapPoi {
}
