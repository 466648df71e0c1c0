package com.norviria.wlyxh100;

import static com.norviria.wlyxh100.AccountTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.norviria.wlyxh100.activity.WelcomeActivity;
import com.norviria.wlyxh100.server.ServerStandIn;
import com.norviria.wlyxh100.service.DownLoadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

/** The update download (DownLoadService) started from Welcome's must-update dialog; resume, a repeated request and failure. */
public class UpdateTest extends AppTestBase {
	static final byte[] APK = new byte[300000];
	static {
		// A fixed seed gives the same 300000 bytes on every run, so a failure can be reproduced.
		new Random(1).nextBytes(APK);
	}

	static ShadowNotificationManager notices() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	static void run(Intent i) {
		// In tests startService only records the intent, so the service is created and sent its
		// start command here with flags 0 and start id 1.
		Robolectric.buildService(DownLoadService.class, i).create().startCommand(0, 1);
	}

	/** The intent that opens the finished file, waited for. */
	static Intent opened() {
		Intent[] i = {null};
		// Takes and removes the next started activity's intent.
		waitFor(() -> (i[0] = shadowOf(app()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, i[0].getAction());
		assertEquals("application/vnd.android.package-archive", i[0].getType());
		return i[0];
	}

	static String title(Notification n, int id) {
		// The notification's content is RemoteViews; applying it inflates a real view whose
		// TextViews can be read.
		return ((TextView) n.contentView.apply(app(), null).findViewById(id)).getText().toString();
	}

	@Test
	public void downloadFromWelcome() throws Exception {
		ServerStandIn.version(2, "2.0", true, "修复", APK);
		build(WelcomeActivity.class);
		StartTest.press(StartTest.dialog(null), DialogInterface.BUTTON_POSITIVE);
		Intent s = shadowOf(app()).getNextStartedService();
		// The service intent carries the destination path, which is also the file later opened.
		File f = new File(s.getStringExtra("path"));
		run(s);
		long end = System.currentTimeMillis() + 10000;
		while (f.length() < APK.length && System.currentTimeMillis() < end) Thread.sleep(10);
		while (notices().size() == 0 && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).runOneTask();
		Notification n = notices().getNotification(0);
		assertEquals("升级中...", title(n, R.id.n_title));
		assertTrue(title(n, R.id.n_text).startsWith("当前进度："));
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(f.getPath(), opened().getData().getPath());
		assertArrayEquals(APK, Files.readAllBytes(f.toPath()));
		// Once the file has been opened, the progress notification is gone.
		assertEquals(0, notices().size());
	}

	@Test
	public void resumeAndFailure() throws Exception {
		ServerStandIn.version(2, "2.0", false, "", APK);
		byte[] part = new byte[1000];
		Arrays.fill(part, (byte) 7);
		File f = new File(Global.APPPATH, "XH100_2.0_1.apk"), g = new File(Global.APPPATH, "XH100_9.apk");
		f.getParentFile().mkdirs();
		// A 1000-byte file of sevens stands in for an earlier partial download, so any overwrite
		// of it would show.
		Files.write(f.toPath(), part);
		Files.write(g.toPath(), part);
		// startDown only records the service intent; run executes it.
		DownLoadService.startDown(app(), Global.Urls.ROOT + "/download/XH100_2.0.apk", f.getPath());
		run(shadowOf(app()).getNextStartedService());
		assertEquals(f.getPath(), opened().getData().getPath());
		byte[] got = Files.readAllBytes(f.toPath());
		assertEquals(APK.length, got.length);
		assertArrayEquals(part, Arrays.copyOf(got, 1000)); // only the rest was fetched
		assertArrayEquals(Arrays.copyOfRange(APK, 1000, APK.length), Arrays.copyOfRange(got, 1000, got.length));
		// A second request for an already complete file just opens it again.
		DownLoadService.startDown(app(), Global.Urls.ROOT + "/download/XH100_2.0.apk", f.getPath()); // asked again: opened again
		run(shadowOf(app()).getNextStartedService());
		assertEquals(f.getPath(), opened().getData().getPath());
		DownLoadService.startDown(app(), Global.Urls.ROOT + "/download/none.apk", g.getPath());
		run(shadowOf(app()).getNextStartedService());
		// A failed download deletes the partial file, shows an error notification and opens
		// nothing.
		waitFor(() -> !g.exists());
		assertEquals("下载出错!", title(notices().getNotification(0), R.id.n_title));
		assertNull(shadowOf(app()).getNextStartedActivity());
	}
}
