/*
 * Logs at info level only while isDebug is set. String.valueOf turns a null message into "null".
 */
package com.norviria.wlyxh100.util;

import android.util.Log;

import com.norviria.wlyxh100.BuildConfig;

public class LogUtil {

	/** 调试开关 */
	public static boolean isDebug = BuildConfig.DEBUG;

	public static void showlog(String msg) {
		if (isDebug)
			Log.i("xh100", String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (isDebug)
			Log.i(tag, String.valueOf(msg));
	}
}
