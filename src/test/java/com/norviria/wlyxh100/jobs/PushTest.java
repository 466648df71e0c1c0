/*
 * Tests the push channel in several parts. These are AppConnectService's socket link to
 * ServerStandIn, the notifications and sounds raised by alarm frames, and the alarm dialog on Home
 * with its saved interval. Also covered are logout stopping the link and JPush messages handled
 * through JPushReceiver. Each test seeds an account and opens Home through HomeBase; where the
 * socket is used, it starts the service before pushing numbered frames whose JSON body names the
 * watch by IMEI. Opening a notification sends its content intent, and the started intent is handed
 * back to the live Home through homeCtl.newIntent.
 */
package com.norviria.wlyxh100.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.activity.HomeActivity;
import com.norviria.wlyxh100.activity.SettingActivity;
import com.norviria.wlyxh100.receiver.JPushReceiver;
import com.norviria.wlyxh100.server.ServerStandIn;
import com.norviria.wlyxh100.service.AppConnectService;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class PushTest extends HomeBase {

	/**
	 * Shadow of the application's notification manager, through which the tests read the
	 * notifications the app posts.
	 */
	static ShadowNotificationManager notes() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * Joins title and text with a slash, the form the expected strings below compare against.
	 */
	static String title(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TITLE) + "/" + n.extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	/** Alarm frames 5-8 notify with a sound and a count per kind; opening one shows the alarm dialog on Home, whose interval is saved. */
	@Test
	public void alarms() throws Exception {
		List<ShadowMediaPlayer> sounds = new ArrayList<>();
		// Every media source reports a 60 second length, so players can be prepared and started.
		// The create listener collects each player's shadow to count sounds.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((p, s) -> sounds.add(s));
		seed();
		home();
		startPush();
		String imei = "{\"imei\":\"" + IMEI + "\"}";
		// Frame 5 is pushed here and again in the loop, so five pushes give five sounds but four
		// notifications. The repeated kind is titled with a count of 2.
		ServerStandIn.push(MOBILE, 5, imei);
		for (int n = 5; n <= 8; n++) ServerStandIn.push(MOBILE, n, imei); // the fence alarm last
		waitFor(() -> sounds.size() == 5);
		for (ShadowMediaPlayer s : sounds) assertEquals(ShadowMediaPlayer.State.STARTED, s.getState());
		List<String> titles = new ArrayList<>();
		Notification fall = null;
		for (Notification n : notes().getAllNotifications()) {
			titles.add(title(n));
			if (title(n).contains("跌倒")) fall = n;
		}
		// Sorted so the check does not depend on the order in which notifications were posted.
		titles.sort(null);
		assertEquals("[手表提示(2次)/您的孩子跌倒了!, 手表提示/孩子手表的电量不足啦!, 手表提示/您孩子的手表脱落啦!, 手表提示/您的孩子走出安全区域 !]", titles.toString());

		// The fall notification's intent starts Home, and that started intent is delivered to the
		// live Home as a new intent.
		fall.contentIntent.send();
		homeCtl.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// The alarm dialog is recognised by its time radio group.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.time) != null);
		Dialog alarm = ShadowDialog.getLatestDialog();
		assertEquals("Tom", ((TextView) alarm.findViewById(R.id.name)).getText().toString());
		RadioGroup time = alarm.findViewById(R.id.time);
		// Picking the second interval and confirming must save 30 under the account's
		// warnning.pzbj.
		time.getChildAt(1).performClick();
		alarm.findViewById(R.id.button_ok).performClick();
		waitFor(() -> "30".equals(ServerStandIn.account(MOBILE).getJSONObject("warnning").getString("pzbj")));
		waitFor(() -> !alarm.isShowing());
		assertEquals("设置成功!", ShadowToast.getTextOfLatestToast());

		ServerStandIn.push(MOBILE, 8, "{\"imei\":\"869999999999999\"}"); // a watch bound to nobody: not the last alarm's name
		waitFor(() -> sounds.size() == 6);
		// Only the fence notification is opened. Its dialog must show the unknown-name text, not
		// the name from the fall alarm.
		for (Notification n : notes().getAllNotifications()) if (title(n).contains("安全区域")) n.contentIntent.send();
		homeCtl.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// This must be a new dialog, not the one already dismissed.
		waitFor(() -> ShadowDialog.getLatestDialog() != alarm && ShadowDialog.getLatestDialog().findViewById(R.id.name) != null);
		assertEquals("未知姓名", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.name)).getText().toString());
	}

	/**
	 * Notes the received count, advances the main looper past a 60 second beat, sleeps to give
	 * socket threads time, and then requires the count to be unchanged.
	 */
	static void noMoreBeats() throws Exception {
		int n = ServerStandIn.received.size();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(n, ServerStandIn.received.size());
	}

	/** The service connects to the login's address, authenticates, beats each minute; frames 3 and 4 update Home; a dropped link reconnects on a new connector; exit stops it. */
	@Test
	public void pushConnection() throws Exception {
		// With isOnline removed, only the later online and offline frames set the suffix on Home's
		// row.
		seed().remove("isOnline"); // not yet known
		HomeActivity home = home();
		startPush();
		// The only frame received after start is the type 1 login, carrying the mobile and the
		// account's secretKey.
		assertEquals("[1:" + MOBILE + "&" + ServerStandIn.account(MOBILE).getString("secretKey") + "]", ServerStandIn.received.toString());
		// Advancing the clock 61 seconds must produce a type 0 beat.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		waitFor(() -> ServerStandIn.received.contains("0:"));
		// Frame 3 moves Home's marker and fills the address and time views. The time is shown
		// without year or seconds.
		ServerStandIn.push(MOBILE, 3, "{\"bd_lat\":30.7,\"bd_lng\":114.1,\"address\":\"武昌\",\"locate_date\":\"2024-02-03 04:05:06\"}");
		waitFor(() -> marker(home).equals("30.7,114.1"));
		assertEquals("武昌", text(home, R.id.tv_addr));
		assertEquals("02-03 04:05", text(home, R.id.tv_ago));
		// Frame 4 carries a type. Online and offline change the row suffix, and WATCH_OFF_STATIC
		// changes the drop button's background.
		ServerStandIn.push(MOBILE, 4, "{\"imei\":\"" + IMEI + "\",\"type\":\"DEVICE_ON_LINE\"}");
		waitFor(() -> row(home, 0).equals("Tom(在线)"));
		ServerStandIn.push(MOBILE, 4, "{\"imei\":\"" + IMEI + "\",\"type\":\"DEVICE_OFF_LINE\"}");
		waitFor(() -> row(home, 0).equals("Tom(离线)"));
		ServerStandIn.push(MOBILE, 4, "{\"imei\":\"" + IMEI + "\",\"type\":\"WATCH_OFF_STATIC\"}");
		waitFor(() -> shadowOf(home.findViewById(R.id.btn_drop).getBackground()).getCreatedFromResId() == R.drawable.icon_fall_true);
		// The first connector is kept so the test can check it is disposed once the link is
		// rebuilt.
		NioSocketConnector first = ReflectionHelpers.getField(AppConnectService.sock, "connector");
		((IoSession) ReflectionHelpers.getField(AppConnectService.sock, "serverSession")).closeNow();
		// After the server-side session is closed, the link must drop, and after another 61
		// seconds it must be connected again.
		waitFor(() -> !ServerStandIn.connected(MOBILE));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		waitFor(() -> ServerStandIn.connected(MOBILE));
		assertTrue(first.isDisposing());
		// Two back presses leave Home. After runService, no beats may follow and the wake lock
		// must be released.
		home.onBackPressed();
		home.onBackPressed();
		runService();
		noMoreBeats();
		waitFor(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	/** Logout in Settings stops the service; an alarm still arriving on the open socket notifies nothing. */
	@Test
	public void logout() throws Exception {
		seed();
		HomeActivity home = home();
		startPush();
		home.findViewById(R.id.btn_setting).performClick();
		follow(SettingActivity.class).findViewById(R.id.setting_quit).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After the quit is confirmed, the service is run and the server link must close.
		runService();
		waitFor(() -> !ServerStandIn.connected(MOBILE));
		// Pushing a frame 7 alarm must report false, and no notification may appear.
		assertFalse(ServerStandIn.push(MOBILE, 7, "{\"imei\":\"" + IMEI + "\"}"));
		noMoreBeats();
		assertEquals(0, notes().size());
	}

	/** Home sets the JPush alias to the account; a JPush message notifies and opens Home with its alarm; an opened JPush notice opens Home. */
	@Test
	public void jpush() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Clears any earlier alias, so the wait below can only pass once Home sets it to the
		// mobile.
		JPushInterface.setAlias(app, null, (c, a, t) -> {});
		// notiMap is static state on the receiver. It is cleared so that entries from earlier
		// tests do not carry over.
		JPushReceiver.notiMap.clear();
		seed();
		home();
		waitFor(() -> MOBILE.equals(JPushInterface.getAlias()));
		Intent msg = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_MESSAGE, "电量不足").putExtra(JPushInterface.EXTRA_EXTRA, "{\"imei\":\"" + IMEI + "\",\"type\":\"dlbz\"}");
		// Sent twice with the same extras, so one notification is expected, titled with a count of
		// 2.
		app.sendBroadcast(msg);
		app.sendBroadcast(msg);
		// Broadcasts are delivered on the main looper, so it is idled before notifications are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Notification n = notes().getAllNotifications().get(0);
		assertEquals("手表提示(2次)/电量不足", title(n));
		n.contentIntent.send();
		homeCtl.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.time) != null);
		// The extra's type dlbz selects the low-power text in the alarm dialog.
		assertEquals(app.getString(R.string.low_power_warnning), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip)).getText().toString());
		// A notification-opened broadcast with no extras only starts Home.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(HomeActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
