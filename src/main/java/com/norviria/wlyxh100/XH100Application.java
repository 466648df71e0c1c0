/*
 * Initializes the Baidu map SDK when the application process is created.
 */
package com.norviria.wlyxh100;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;

public class XH100Application extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		SDKInitializer.initialize(this);
	}

}
