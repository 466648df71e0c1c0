/*
 * Downloads a file from a URL to a path on a background FileDownloadThread and reports progress in
 * a custom notification. Each path gets one entry holding its notification, views and thread. A
 * repeated start command for that path restarts the thread only if the previous one has finished
 * or died, resuming from the bytes already on disk. The handler turns thread messages into
 * notification updates. It opens the file on completion and deletes it on failure. Its
 * notification taps re-send the start command.
 */
package com.norviria.wlyxh100.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.norviria.mquery.FileDownloadThread;
import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.util.LogUtil;
import com.norviria.wlyxh100.util.OpenFileUtil;

import java.io.File;
import java.util.HashMap;

/**
 * 升级服务类
 */
public class DownLoadService extends Service {

	private static HashMap<String, Downloaddata> downmap;
	private NotificationManager notificationMrg;

	/**
	 * These hold the most recent command's values, and the handler reads them for every message.
	 */
	private String url;
	private String path;

	@Override
	public void onCreate() {
		super.onCreate();
		notificationMrg = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static void startDown(Context context, String url, String filepath) {
		Intent intent = new Intent(context, DownLoadService.class);
		intent.putExtra("url", url);
		intent.putExtra("path", filepath);
		context.startService(intent);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		url = intent.getStringExtra("url");
		path = intent.getStringExtra("path");
		if (url == null || path == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		if (downmap == null) {
			downmap = new HashMap<String, Downloaddata>();
		}
		// Keyed by path, so a second start for the same file reuses the entry instead of starting
		// another thread.
		Downloaddata ft = downmap.get(path);
		System.out.println("ft:" + ft);
		System.out.println("path:" + path);
		if (ft == null) {
			Notification notification = new Notification(R.drawable.icon, "版本更新", System.currentTimeMillis());
			// 自定义remoteview
			RemoteViews rViews = new RemoteViews(getPackageName(), R.layout.notification_version);
			int start = 0;
			FileDownloadThread fd;
			Downloaddata d = new Downloaddata();
			File files = new File(path);
			if (files.exists()) {
				// Resume offset: a 40960-byte partial file on disk makes the thread start at byte
				// 40960.
				start = (int) files.length();
			}
			fd = new FileDownloadThread(url, files, start, mHandler);
			fd.start();
			d.notification = notification;
			d.thread = fd;
			d.rViews = rViews;
			downmap.put(path, d);
		}
		// A running thread is left alone; a finished or dead one is replaced, reusing the stored
		// notification and views.
		if (ft != null && ft.thread != null && (ft.thread.isFinished() || !ft.thread.isAlive())) {
			ft.thread = new FileDownloadThread(url, new File(path), (int) new File(path).length(), mHandler);
			ft.thread.start();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 下载内部类
	 */
	class Downloaddata {
		Notification notification;
		FileDownloadThread thread;
		RemoteViews rViews;
	}

	/**
	 * msg.what codes: 0 in progress, 1 finished, 2 timeout, 3 error; arg1 carries progress.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			LogUtil.showlog("msg:" + msg.what + " " + msg.arg1);
			Downloaddata temp = downmap.get(path);
			if (temp == null || msg == null) {
				return;
			}
			if (msg.what == 1) {
				// Completion cancels notification id 0 and hands the file to OpenFileUtil.
				notificationMrg.cancel(0);
				OpenFileUtil.openFile(DownLoadService.this,new File(path));
			} else {
				if (msg.what == 3 || msg.what == 2) {
					// After timeout or error the partial file is deleted, so the next restart
					// begins at offset 0.
					new File(path).delete();
				}
				// Tapping the notification re-sends the same url and path to this service, which
				// lets onStartCommand restart a stopped download.
				Intent intent = new Intent(DownLoadService.this, DownLoadService.class);
				intent.putExtra("url", url);
				intent.putExtra("path", path);

				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

				PendingIntent contentIntent = PendingIntent.getService(DownLoadService.this, 1, intent, 1);

				Notification notification = temp.notification;
				notification.flags |= Notification.FLAG_ONGOING_EVENT;
				if (msg.what != 1) {
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
				}
				RemoteViews contentView = temp.rViews;
				contentView.setTextViewText(R.id.n_title, "升级提示");
				// arg1 is in hundredths of a percent. For example, 4567 shows "45.67%" and fills
				// 4567 of the bar's 10000.
				double dc = msg.arg1 / 100.;
				switch (msg.what) {
				case 0:
					contentView.setTextViewText(R.id.n_title, "升级中...");
					break;
				case 1:
					contentView.setTextViewText(R.id.n_title, "下载完成");
					break;
				case 2:
					contentView.setTextViewText(R.id.n_title, "网络超时");
					break;
				case 3:
					contentView.setTextViewText(R.id.n_title, "下载出错!");
					break;
				}
				contentView.setTextViewText(R.id.n_text, "当前进度：" + dc + "% ");
				contentView.setProgressBar(R.id.n_progress, 10000, msg.arg1, false);
				notification.contentView = contentView;
				notification.contentIntent = contentIntent;
				// 通知服务
				notificationMrg.notify(0, notification);
			}
		}
	};

}
