// Stand-in for the Baidu map SDK's SDKInitializer (the map SDK is a renderer, not available here):
// there is no native engine or key check to set up, so initialize does nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
