/*
 * Watches a set of UsedVO items through repeated Bluetooth discovery rounds and sounds an alarm
 * when one is not seen. Callers go through startScan with a "direction" extra. onStartCommand adds
 * or removes the chosen item, or starts the next round. The receiver marks each item whose IMEI
 * hash matches a found device's name. When a round ends, it plays the warning sound, applies
 * queued changes and either starts another round or stops the service. The static lists are shared
 * between onStartCommand and the receiver, so changes made during a round are queued and applied
 * only between rounds.
 */
package com.norviria.wlyxh100.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.activity.HomeActivity;
import com.norviria.wlyxh100.util.LogUtil;
import com.norviria.wlyxh100.util.Setting;
import com.norviria.wlyxh100.util.SoundUtil;
import com.norviria.wlyxh100.vo.UsedVO;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class BluetoothService extends Service {
	/**
	 * Items being watched; the receiver iterates this list for every found device.
	 */
	private static ArrayList<UsedVO> list = new ArrayList<UsedVO>();// 已经添加的vo集合
	/**
	 * Items not yet matched in the current round; rebuilt as a copy of list at the start of each
	 * round.
	 */
	private static ArrayList<UsedVO> unfindVo ;// 未找到的vo
	/**
	 * Adds and removes requested while a round is running, merged into list when discovery
	 * finishes.
	 */
	private static ArrayList<UsedVO> tempAddVo =  new ArrayList<UsedVO>();// 临时加入的vo;
	private static ArrayList<UsedVO> tempRmVo =  new ArrayList<UsedVO>();//临时删除的的vo
	private BluetoothAdapter mBluetoothAdapter;// 蓝牙

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.showlog("service oncreate");
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);//找到设备信息
		IntentFilter filter1 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);//搜索结束
		IntentFilter filter2 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);//搜索开始


		// The same receiver is registered once per filter on the application context; it is
		// unregistered only where list becomes empty.
		getApplicationContext().registerReceiver(mReceiver, filter);
		getApplicationContext().registerReceiver(mReceiver, filter1);
		getApplicationContext().registerReceiver(mReceiver, filter2);

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	/**
	 * direction "star" adds the chosen item, "stop" removes it, and "loop" only restarts
	 * discovery.
	 */
	public static void startScan(Context context, String direction) {
		Intent intent = new Intent(context, BluetoothService.class);
		intent.putExtra("direction", direction);
		context.startService(intent);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
		// A null intent or missing extra throws here and is swallowed by the catch below, so such
		// a command does nothing.
		String s =intent.getStringExtra("direction"); 
		if(s.equals("star")){
				if (list.size()>0) {
					//如果蓝牙搜索设备的方法在搜索状态 把要执行的操作加到一个临时的list 这个操作将在搜索方法结束后执行
					tempAddVo.add(Setting.getInstance(this).getUsedChooice());
				}else {
					notification();
				// contains and remove depend on UsedVO equality, so a duplicate chosen item is
				// added only once.
				if (!list.contains(Setting.getInstance(this).getUsedChooice())) {
					list.add(Setting.getInstance(this).getUsedChooice());
					LogUtil.showlog("service onStartCommand");
					LogUtil.showlog("onStartCommand  isn't contains");
				}
						// Each round starts with every watched item marked unfound.
						unfindVo = (ArrayList<UsedVO>) list.clone();
						mBluetoothAdapter.startDiscovery();// 开启搜索设备
				}
			}else if(s.equals("stop")){
				// With zero or several items the removal waits for the round to end. With exactly
				// one, it happens now, and if that emptied the list the notification and receiver
				// are dropped and the service stops.
				if(list.size() != 1){
				tempRmVo.add(Setting.getInstance(this).getUsedChooice());
				}else if(list.size() == 1){
				list.remove(Setting.getInstance(this).getUsedChooice());
				if (list.isEmpty() ) {
					NotificationManager removenotificationMrg = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					removenotificationMrg.cancel(R.string.bluetooth_notification);
					getApplicationContext().unregisterReceiver(mReceiver);
					BluetoothService.this.stopSelf();
				}
				}
			}
			// "loop" is sent by the receiver after each round, which keeps discovery running
			// continuously.
			if (s.equals("loop")) {
				mBluetoothAdapter.startDiscovery();// 开启搜索设备
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	// 广播接收
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action;
			try {
			action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// Stays 0 unless a watched item matches; with several matches the last one's RSSI
				// is kept.
				short rssi = 0;// RSSI 信号强度
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					for (UsedVO v : list) {
						LogUtil.showlog("imei:"+ v.getImei());
						// A device matches when its name equals the first six hex characters of
						// the MD5 of the item's IMEI, ignoring case. A name with those six
						// characters in upper case still matches.
						if ((md5(v.getImei()).subSequence(0,6) + "").equalsIgnoreCase(device.getName()) ) {
							rssi = intent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI);
							unfindVo.remove(v);
						}
					}
					System.out.println("find:" + device.getBondState()+"device"+device.getName()+"--rssi is:" +Short.toString(rssi));
				
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				LogUtil.showlog("finished");
				// An item missed for the whole round triggers the sound and re-posts the
				// notification, which has vibration on.
				if (!unfindVo.isEmpty()) {// unfind 判断是否找到设备
					LogUtil.showlog("play sound");
					// 播放报警声音
					SoundUtil.playById(context, R.raw.sound_waring);
					try {
						BluetoothService.this.notification();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Queued changes are applied before the copy below, so the next round checks the
				// updated list.
				list.addAll(tempAddVo);
				list.removeAll(tempRmVo);
				tempAddVo.clear();
				tempRmVo.clear();
				
				unfindVo = (ArrayList<UsedVO>) list.clone();
				System.out.println("device discorvey finished");
				if (list.isEmpty()) {// 本轮删除了最后的vo 结束服务
					((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(R.string.bluetooth_notification);
					getApplicationContext().unregisterReceiver(mReceiver);
					BluetoothService.this.stopSelf();
				} else {
					// The next round is started through a service command instead of a direct
					// startDiscovery call.
					BluetoothService.startScan(BluetoothService.this,"loop");
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
				System.out.println("device discorvey star");
			}
			}

		catch (Exception e) {
			e.printStackTrace();
		}
	}
};
	/**
	 * Returns the digest as lowercase hex, two characters per byte. A byte of 0x0A becomes "0a"
	 * through the zero padding, and -1 becomes "ff", so the 16-byte MD5 always yields 32
	 * characters.
	 */
	public static String    md5(String string) {
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}
		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}
	/**
	 * Uses id R.string.bluetooth_notification, the same id the stop paths cancel. FLAG_NO_CLEAR
	 * keeps it from being swiped away, and tapping it opens HomeActivity.
	 */
	private void notification() {
		NotificationManager notificationMrg = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.icon, "蓝牙防丢", System.currentTimeMillis());

		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.flags |= Notification.FLAG_NO_CLEAR;

		CharSequence contentTitle = "蓝牙防丢";
		CharSequence contentText = "蓝牙防丢已开启";

		Intent notificationIntent = new Intent(this ,HomeActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(this, contentTitle, contentText, contentIntent);

		notificationMrg.notify(R.string.bluetooth_notification, notification);
	}
}
