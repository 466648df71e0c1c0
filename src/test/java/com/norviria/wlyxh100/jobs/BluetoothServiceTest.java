/*
 * Drives BluetoothService under Robolectric. The service is started either by the Settings switch
 * or by an intent with a "direction" extra. Each discovery round is faked by broadcasting
 * ACTION_FOUND for named shadow devices and then ACTION_DISCOVERY_FINISHED. The checks read the
 * sound players created, the notifications, and the intents the service queues for itself. A watch
 * counts as near when a device's name is the first six characters of the md5 of its IMEI, and the
 * tests expect a match in upper case and in lower case.
 */
package com.norviria.wlyxh100.jobs;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.activity.SettingActivity;
import com.norviria.wlyxh100.service.BluetoothService;
import com.norviria.wlyxh100.util.Setting;
import com.norviria.wlyxh100.vo.UsedVO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** Bluetooth anti-loss, turned on and off by the Settings switch; alarms only for a watch not found. */
public class BluetoothServiceTest extends WatchTestBase {

	/**
	 * Each address ends in the name's length, so "a1b2c3" becomes 00:11:22:33:44:56, and so does
	 * any six-character md5 prefix. The devices here therefore share one address and differ only
	 * by name. The finished broadcast closes the round.
	 */
	private static void discover(Context app, String... names) {
		for (String n : names) {
			BluetoothDevice d = ShadowBluetoothDevice.newInstance("00:11:22:33:44:5" + n.length());
			shadowOf(d).setName(n);
			app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d).putExtra(BluetoothDevice.EXTRA_RSSI, (short) -50));
		}
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		waitFor(() -> true);
	}

	@Test
	public void alarmsOnlyWhenTheWatchIsNotFound() {
		login();
		List<MediaPlayer> sounds = new ArrayList<>();
		// Every created player gets a 1000 ms duration and no preparation delay, so it can play.
		// The create listener collects each player the service makes.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((p, s) -> sounds.add(p));
		SettingActivity s = open(SettingActivity.class);
		Context app = s.getApplicationContext();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		s.findViewById(R.id.mTogBtn_bt).performClick();
		press(BUTTON_POSITIVE);
		// The switch's confirmation only queues the start intent, so the service is built with
		// that intent and its start command is run by hand.
		ServiceController<BluetoothService> c = Robolectric.buildService(BluetoothService.class, nextService()).create().startCommand(0, 1);
		assertTrue(adapter.isDiscovering());
		assertEquals("蓝牙防丢已开启", shadowOf(shadowOf(nm).getNotification(R.string.bluetooth_notification)).getContentText());
		// Cleared so that the next notification count starts from zero.
		nm.cancelAll();

		discover(app, "a1b2c3", BluetoothService.md5(IMEI).substring(0, 6).toUpperCase()); // the watch is near
		assertTrue(sounds.isEmpty());
		assertEquals(0, shadowOf(nm).size());
		// After a round in which the watch was found, the service queues a "loop" intent instead
		// of alarming. Discovery is cancelled first, so the next check proves that the loop itself
		// restarted it.
		Intent loop = nextService();
		assertEquals("loop", loop.getStringExtra("direction"));
		adapter.cancelDiscovery();
		c.withIntent(loop).startCommand(0, 2);
		assertTrue(adapter.isDiscovering());

		// Only the other device is seen, so exactly one player is created and playing, and the
		// notification is posted again.
		discover(app, "a1b2c3"); // the watch is gone
		assertEquals(1, sounds.size());
		assertTrue(sounds.get(0).isPlaying());
		assertNotNull(shadowOf(nm).getNotification(R.string.bluetooth_notification));

		s.findViewById(R.id.mTogBtn_bt).performClick();
		press(BUTTON_POSITIVE);
		nextService(); // the loop after the last round
		Intent stop = nextService();
		assertEquals("stop", stop.getStringExtra("direction"));
		// The stop intent makes the service stop itself and leaves no notification behind.
		c.withIntent(stop).startCommand(0, 3);
		assertTrue(shadowOf(c.get()).isStoppedBySelf());
		assertEquals(0, shadowOf(nm).size());
	}

	/**
	 * Sets the given watch as Setting's chosen one, then runs one start command whose intent
	 * carries only the direction extra.
	 */
	private static void start(ServiceController<BluetoothService> c, UsedVO watch, String direction) {
		Setting.getInstance(c.get()).setUsedChooice(watch);
		c.withIntent(new Intent().putExtra("direction", direction)).startCommand(0, 0);
	}

	/** Two watches turned off while a round runs: the round's end stops the service. */
	@Test
	public void stopsWhenARoundRemovesTheLastWatches() {
		Context app = RuntimeEnvironment.getApplication();
		UsedVO a = new UsedVO(), b = new UsedVO();
		a.setImei(IMEI);
		b.setImei(IMEI);
		ServiceController<BluetoothService> c = Robolectric.buildService(BluetoothService.class).create();
		// Both watches share the IMEI, so one name found counts for both.
		start(c, a, "star");
		start(c, b, "star"); // joins at the round's end
		String near = BluetoothService.md5(IMEI).substring(0, 6);
		discover(app, near);
		start(c, b, "stop");
		start(c, a, "stop");
		// Both stops arrive between rounds; the end of this second round is what must stop the
		// service and clear its notifications.
		discover(app, near);
		assertTrue(shadowOf(c.get()).isStoppedBySelf());
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}
}
