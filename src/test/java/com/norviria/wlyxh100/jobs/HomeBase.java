package com.norviria.wlyxh100.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.norviria.wlyxh100.AppTestBase;
import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.activity.HomeActivity;
import com.norviria.wlyxh100.activity.LoginActivity;
import com.norviria.wlyxh100.activity.WelcomeActivity;
import com.norviria.wlyxh100.server.ServerStandIn;
import com.norviria.wlyxh100.service.AppConnectService;

import java.util.List;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedSystemClock;

/** A logged-in account with one online watch, Home reached through Welcome and Login, and the push service. */
@Config(shadows = HomeBase.StepSleep.class)
public abstract class HomeBase extends AppTestBase {
	static final String MOBILE = "13800000001", IMEI = "861000000000001";

	/**
	 * SystemClock.sleep in step with the looper clock, as on a device where the clock runs while a thread sleeps:
	 * Robolectric's own sleep only moves the clock, so the push service's 60 s loop would spin.
	 */
	@Implements(value = SystemClock.class, isInAndroidSdk = false)
	public static class StepSleep extends ShadowPausedSystemClock {
		@Implementation
		protected static void sleep(long ms) {
			long end = SystemClock.uptimeMillis() + ms;
			while (SystemClock.uptimeMillis() < end) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	@After
	public void stopPush() {
		if (AppConnectService.sock != null) AppConnectService.sock.stopConnect();
	}

	static JSONObject seed() {
		ServerStandIn.addAccount(MOBILE, "123456");
		return ServerStandIn.watch(IMEI).fluentPut("owner", MOBILE).fluentPut("name", "Tom").fluentPut("mobile", "13900000001")
				.fluentPut("bdLat", 30.5).fluentPut("bdLng", 114.3).fluentPut("lastLocateAddress", "武汉市")
				.fluentPut("lastLocateDate", "2024-01-02 03:04:05").fluentPut("battery", 80).fluentPut("foots", 1234)
				.fluentPut("isOnline", true).fluentPut("bindcode", "654321");
	}

	/** Welcome (makes the folders and the talk table), then Login with the seeded account: the intent that opens Home. */
	static Intent login() {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		LoginActivity login = follow(LoginActivity.class);
		((TextView) login.findViewById(R.id.mobileText)).setText(MOBILE);
		((TextView) login.findViewById(R.id.passwordText)).setText("123456");
		login.findViewById(R.id.loginBtn).performClick();
		Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return i[0];
	}

	static ActivityController<HomeActivity> homeCtl;

	/** Home opened by the login, its watch list loaded. */
	static HomeActivity home() {
		homeCtl = Robolectric.buildActivity(HomeActivity.class, login()).setup();
		HomeActivity home = homeCtl.get();
		ListView list = home.findViewById(R.id.content);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return home;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The name shown in row i of Home's watch list. */
	static String row(Activity a, int i) {
		ListView list = a.findViewById(R.id.content);
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name)).getText().toString();
	}

	static BaiduMap map(Activity a) {
		return ((MapView) a.findViewById(R.id.bmapView)).getMap();
	}

	/** The position of the map's only marker, as "lat,lng". */
	static String marker(Activity a) {
		List<Overlay> o = map(a).getOverlays();
		if (o.size() != 1) return o.size() + " overlays";
		LatLng p = ((Marker) o.get(0)).getPosition();
		return p.latitude + "," + p.longitude;
	}

	/** The shown dialog that says it is locating. */
	static ProgressDialog locating() {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof ProgressDialog && "定位中...".equals(String.valueOf(shadowOf((ProgressDialog) d).getMessage()))) return (ProgressDialog) d;
		return null;
	}

	/** Runs the next service intent the app sent, as Android would. */
	static void runService() {
		Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
		Robolectric.buildService(AppConnectService.class, i[0]).create().startCommand(0, 0);
	}

	/** Starts the push service Home asked for; waits for its authenticated session. */
	static void startPush() {
		runService();
		waitFor(() -> ServerStandIn.connected(MOBILE));
	}
}
