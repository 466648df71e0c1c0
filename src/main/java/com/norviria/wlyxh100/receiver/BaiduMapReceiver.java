/*
 * Turns two error broadcast actions from the map SDK into short toasts and ignores any other
 * action. The action strings must match exactly, because equals is case-sensitive.
 */
package com.norviria.wlyxh100.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norviria.wlyxh100.util.ToastUtil;

/**
 * 地图 SDK 的错误广播："permission check error"(key 校验失败)、"network error"(网络出错)。
 */
public class BaiduMapReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("permission check error".equals(action)) {
			ToastUtil.showMessage(context, "地图key校验出错，请检查key设置!");
		} else if ("network error".equals(action)) {
			ToastUtil.showMessage(context, "网络出错，地图无法加载!");
		}
	}
}
