/*
 * Runs HomeActivity end to end on HomeBase's fixtures. seed stores a watch in ServerStandIn,
 * home() logs in through Welcome and Login and waits for the list, and startPush opens the push
 * socket so a watch's answer can arrive. Each test presses Home's buttons and then checks toasts,
 * dialogs, the map marker, the started intents or the watch stored on the server. Throttles and
 * timeouts are reached by moving the main looper clock. Waits poll instead.
 */
package com.norviria.wlyxh100.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.activity.HomeActivity;
import com.norviria.wlyxh100.server.ServerStandIn;
import com.norviria.wlyxh100.view.GuideView3;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class HomeTest extends HomeBase {

	/**
	 * Searches depth first, in child order. Returns v itself or the first descendant that is an
	 * instance of cls, or null if there is none.
	 */
	static View find(View v, Class<?> cls) {
		if (cls.isInstance(v)) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), cls);
				if (f != null) return f;
			}
		return null;
	}

	/** The list in the drawer, the first watch shown with its marker, another chosen, zoom, the guide, two backs exit. */
	@Test
	public void listAndMap() {
		seed();
		// The second watch is seeded without isOnline, so its row carries the offline label,
		// unlike Tom's.
		ServerStandIn.watch("861000000000002").fluentPut("owner", MOBILE).fluentPut("name", "Amy").fluentPut("bindcode", "111111")
				.fluentPut("bdLat", 31.2).fluentPut("bdLng", 121.4);
		HomeActivity home = home();
		ListView list = home.findViewById(R.id.content);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Tom(在线)", row(home, 0));
		assertEquals("Amy(离线)", row(home, 1));
		assertEquals("Tom", text(home, R.id.tv_name));
		// The seeded last-locate time is shown as month-day hour:minute, without the year or
		// seconds.
		assertEquals("01-02 03:04", text(home, R.id.tv_ago));
		assertEquals("武汉市", text(home, R.id.tv_addr));
		// The seeded foots value, 1234, is shown above its unit on a second line.
		assertEquals("1234\n步", text(home, R.id.btn_stand));
		assertEquals("80%", text(home, R.id.tv_power));
		assertEquals("30.5,114.3", marker(home));
		waitFor(() -> map(home).getInfoWindow() != null);

		home.findViewById(R.id.layout_child).performClick();
		// Position 1 is Amy's row; choosing it updates the panel, moves the marker and saves her
		// as Setting's choice.
		list.performItemClick(null, 1, 1);
		assertEquals("Amy", text(home, R.id.tv_name));
		assertEquals("31.2,121.4", marker(home));
		waitFor(() -> "Amy".equals(com.norviria.wlyxh100.util.Setting.getInstance(home).getUsedChooice().getName()));
		// Removing the owner drops Amy from the next list, so a new Home cannot find the saved
		// choice and falls back to the first watch.
		ServerStandIn.watch("861000000000002").remove("owner"); // the saved choice is gone from a new list: the first is shown
		HomeActivity next = org.robolectric.Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor(() -> "Tom".equals(text(next, R.id.tv_name)));
		assertEquals("30.5,114.3", marker(next));
		next.finish();

		home.findViewById(R.id.btn_mapjia).performClick();
		// One zoom-in reads 20; the two zoom-outs then bring it to 18, one level per press.
		assertEquals(20f, map(home).getMapStatus().zoom, 0);
		home.findViewById(R.id.btn_mapjian).performClick();
		home.findViewById(R.id.btn_mapjian).performClick();
		assertEquals(18f, map(home).getMapStatus().zoom, 0);

		// The guide overlay is added to Home's window at some point after loading, so the test
		// polls for it.
		waitFor(() -> find(home.getWindow().getDecorView(), GuideView3.class) != null);

		// The first back press only warns with a toast; the second kills the process.
		home.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		home.onBackPressed();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/** Locate sends the request; the watch's answer, pushed on the socket, moves the marker and closes the dialog. */
	@Test
	public void locateNow() {
		seed();
		HomeActivity home = home();
		// The push socket must be up, because the locate answer arrives through it.
		startPush();
		// The new position set here is what the watch's pushed answer carries.
		ServerStandIn.watch(IMEI).fluentPut("bdLat", 30.6).fluentPut("bdLng", 114.2).fluentPut("lastLocateAddress", "汉口");
		home.findViewById(R.id.btn_locate).performClick();
		Dialog dialog = locating();
		assertTrue(dialog.isShowing());
		waitFor(() -> marker(home).equals("30.6,114.2"));
		assertFalse(dialog.isShowing());
		assertEquals("汉口", text(home, R.id.tv_addr));
	}

	/** Listen in asks the server to have the watch call back. */
	@Test
	public void listenIn() {
		seed();
		HomeActivity home = home();
		home.findViewById(R.id.btn_listen).performClick();
		waitFor(() -> "监听成功,请等候电话!".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Call dials the chosen watch's sim number. */
	@Test
	public void callWatch() {
		seed();
		HomeActivity home = home();
		home.findViewById(R.id.btn_call).performClick();
		Intent dial = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13900000001", dial.getDataString());
	}

	/** A watch without a bind code asks for a 6-digit password; a short one is refused, six digits are saved. */
	@Test
	public void bindPassword() {
		// Removing the bind code makes Home ask for a password as soon as the list loads.
		seed().remove("bindcode");
		HomeActivity home = home();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.edt_password) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("请为Tom设置6位绑定密码", ((TextView) dialog.findViewById(R.id.tv_tip)).getText().toString());
		TextView box = (TextView) ((ViewGroup) dialog.findViewById(R.id.edt_password)).getChildAt(0);
		// Five digits in the first box are refused with a toast, and the dialog stays open.
		box.setText("12345");
		dialog.findViewById(R.id.button_ok).performClick();
		assertEquals("请输入正确的6位数密码!", ShadowToast.getTextOfLatestToast());
		box.setText("123456");
		dialog.findViewById(R.id.button_ok).performClick();
		waitFor(() -> "123456".equals(ServerStandIn.watch(IMEI).getString("bindcode")));
		waitFor(() -> !dialog.isShowing());
		assertEquals("设置成功!", ShadowToast.getTextOfLatestToast());
	}

	/** Locate and listen refuse a second press within 10 s; a locate with no answer in 30 s gives up with a message. */
	@Test
	public void throttlesAndTimeout() {
		seed();
		HomeActivity home = home();
		home.findViewById(R.id.btn_locate).performClick();
		// The latest dialog, a separate loading dialog, closes when the request returns, while the
		// locating dialog stays until an answer or the timeout.
		Dialog dialog = locating(), loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		home.findViewById(R.id.btn_locate).performClick();
		assertEquals("请勿频繁操作,请过10秒后在操作!", ShadowToast.getTextOfLatestToast());
		home.findViewById(R.id.btn_listen).performClick();
		waitFor(() -> "监听成功,请等候电话!".equals(ShadowToast.getTextOfLatestToast()));
		home.findViewById(R.id.btn_listen).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请勿频繁操作,请过"));
		// After 20 s the locating dialog is still open; after 31 s it has closed, so the timeout
		// is 30 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertTrue(dialog.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertFalse(dialog.isShowing());
		assertEquals("获取定位数据超时，请将设备开机后重试！", ShadowToast.getTextOfLatestToast());
	}

	/** With no watch bound, call, listen, locate and talk ask to choose one. */
	@Test
	public void noWatch() {
		// Only the account exists, so no watch is chosen.
		ServerStandIn.addAccount(MOBILE, "123456");
		HomeActivity home = home();
		home.findViewById(R.id.btn_call).performClick();
		assertEquals("请您选择孩子再拨打！", ShadowToast.getTextOfLatestToast());
		for (int id : new int[] {R.id.btn_listen, R.id.btn_locate, R.id.btn_talk}) {
			ShadowToast.reset();
			home.findViewById(id).performClick();
			assertEquals("请选择设备!", ShadowToast.getTextOfLatestToast());
		}
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	/**
	 * Returns true only when every pixel of the head bitmap has equal red, green and blue values;
	 * any coloured pixel makes it false.
	 */
	static boolean grey(HomeActivity home) {
		Bitmap b = ((BitmapDrawable) ((ImageView) home.findViewById(R.id.img_head)).getDrawable()).getBitmap();
		for (int x = 0; x < b.getWidth(); x++)
			for (int y = 0; y < b.getHeight(); y++) {
				int c = b.getPixel(x, y);
				if (Color.red(c) != Color.green(c) || Color.green(c) != Color.blue(c)) return false;
			}
		return true;
	}

	/** An offline watch's head is shown grey, an online one's in colour. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void offlineHeadIsGrey() {
		// Tom, shown first, is offline and Amy is online, so choosing Amy must bring colour back
		// to the head.
		seed().put("isOnline", false);
		ServerStandIn.watch("861000000000002").fluentPut("owner", MOBILE).fluentPut("name", "Amy").fluentPut("bindcode", "111111")
				.fluentPut("bdLat", 31.2).fluentPut("bdLng", 121.4).fluentPut("isOnline", true);
		HomeActivity home = home();
		waitFor(() -> map(home).getInfoWindow() != null);
		assertTrue(grey(home));
		((ListView) home.findViewById(R.id.content)).performItemClick(null, 1, 1);
		waitFor(() -> !grey(home));
	}
}
