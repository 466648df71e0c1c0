package com.norviria.wlyxh100.jobs;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.galrito.freight.service.AppconntectService;
import com.norviria.wlyxh100.server.ServerStandIn;

import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;

/** The galrito long-connection service against the stand-in's socket (galrito.socket.host/port). */
@Config(shadows = AppconntectServiceTest.Beat.class)
public class AppconntectServiceTest extends WatchTestBase {

	/** The heartbeat thread's 60 s sleep waits for the test's beat (Robolectric's own sleep only moves its clock, at once). */
	@Implements(SystemClock.class)
	public static class Beat extends ShadowPausedSystemClock {
		static volatile Semaphore beats;

		@Implementation
		protected static void sleep(long millis) {
			if ("scoket_thread".equals(Thread.currentThread().getName())) beats.acquireUninterruptibly();
			else ShadowPausedSystemClock.sleep(millis);
		}
	}

	private final List<String> states = new CopyOnWriteArrayList<>();
	private Activity a;
	private AppconntectService service;

	private void startServer(String key) {
		Beat.beats = new Semaphore(0); // a thread of an earlier test keeps waiting on its own
		a = Robolectric.buildActivity(Activity.class).setup().get();
		a.getApplicationContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				states.add(i.getStringExtra("msg"));
			}
		}, new IntentFilter("com.intent.action.socket.connect.state"));
		AppconntectService.startServer(a, MOBILE, key);
		service = Robolectric.buildService(AppconntectService.class, nextService()).create().startCommand(0, 1).get();
		AppconntectService.startConnect(a, 0, 1);
	}

	@Test
	public void connectsAuthenticatesBeatsAndStops() {
		startServer(ServerStandIn.addAccount(MOBILE, "123456").getString("secretKey"));
		waitFor(() -> states.contains("鉴权成功"));
		assertTrue(ServerStandIn.connected(MOBILE));
		// (onCreate sends its first message's intent again with the second; Robolectric delivers the intent as it is then)
		assertEquals(Arrays.asList("后台服务中的广播注册完成", "准备连接服务器", "连接成功，准备发送鉴权包", "鉴权成功"), states.subList(1, 5));
		Beat.beats.release();
		waitFor(() -> states.contains("收到返回的心跳包"));
		assertTrue(states.contains("发送心跳包"));
		assertTrue(ServerStandIn.received.contains("0:"));
		AppconntectService.stopConnect(a, 0, 0);
		waitFor(() -> !ServerStandIn.connected(MOBILE));
	}

	/** A reconnect disposes of the old connector; destroying the service closes the link and ends the beats and the wake lock. */
	@Test
	public void reconnectAndDestroyRelease() {
		startServer(ServerStandIn.addAccount(MOBILE, "123456").getString("secretKey"));
		waitFor(() -> states.contains("鉴权成功"));
		NioSocketConnector first = ReflectionHelpers.getField(service, "connector");
		AppconntectService.startConnect(a, 0, 1);
		waitFor(() -> states.lastIndexOf("鉴权成功") > states.indexOf("鉴权成功"));
		assertTrue(first.isDisposing());
		service.onDestroy();
		waitFor(() -> !ServerStandIn.connected(MOBILE));
		states.clear();
		Beat.beats.release();
		waitFor(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(states.isEmpty());
	}

	/** A refused key gets no auth message and the next beat reconnects; frame 3 is passed on as the message, 4 is not. */
	@Test
	public void refusedAuthReconnectsOnTheNextBeat() {
		ServerStandIn.addAccount(MOBILE, "123456");
		startServer("wrong-key");
		waitFor(() -> states.contains("连接成功，准备发送鉴权包") && ServerStandIn.received.size() == 1);
		assertEquals("1:" + MOBILE + "&wrong-key", ServerStandIn.received.get(0));
		ServerStandIn.account(MOBILE).put("secretKey", "wrong-key"); // now the server knows it
		waitFor(() -> ReflectionHelpers.getField(service, "serverSession") == null); // the refusal's close has arrived
		states.clear();
		Beat.beats.release();
		waitFor(() -> states.contains("鉴权成功"));
		assertEquals("准备连接服务器", states.get(0));
		ServerStandIn.push(MOBILE, 4, "{\"imei\":\"" + IMEI + "\",\"type\":\"DEVICE_ON_LINE\"}");
		ServerStandIn.push(MOBILE, 3, "{\"imei\":\"" + IMEI + "\"}");
		waitFor(() -> states.contains("{\"imei\":\"" + IMEI + "\"}"));
		assertEquals(Arrays.asList("准备连接服务器", "连接成功，准备发送鉴权包", "鉴权成功", "{\"imei\":\"" + IMEI + "\"}"), states);
		AppconntectService.stopConnect(a, 0, 0);
	}
}
