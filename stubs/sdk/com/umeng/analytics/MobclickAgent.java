// Stand-in for the Umeng analytics SDK's MobclickAgent (an analytics service, not available here):
// the calls report nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onEvent(Context context, String eventId) {
	}

	public static void onKillProcess(Context context) {
	}

	public static void reportError(Context context, Throwable error) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
