package com.norviria.wlyxh100;

import static com.norviria.wlyxh100.AccountTest.build;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.fastjson.JSONObject;
import com.norviria.wlyxh100.activity.LoginActivity;
import com.norviria.wlyxh100.server.ServerStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** An uncaught error is saved with the report dialog; the next start sends up to three and deletes them. */
public class CrashReportTest extends AppTestBase {

	/** A new process: CrashHandler holds no activity yet, the runtime's own handler is the default. */
	static void newProcess() throws Exception {
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
		Field f = CrashHandler.class.getDeclaredField("mactivity");
		f.setAccessible(true);
		f.set(null, null);
	}

	@Test
	public void crashSavedThenSent() throws Exception {
		File dir = new File(Global.CRASHPATH);
		dir.mkdirs();
		for (File f : dir.listFiles()) f.delete();
		dir.delete();
		assertTrue(dir.createNewFile()); // a file where the folder goes: the folder can't be made
		newProcess();
		build(LoginActivity.class); // starts all the same
		dir.delete();
		newProcess();
		build(LoginActivity.class);
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom & bang"));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && dir.list().length == 1);
		assertEquals("程序出现异常，即将退出!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		String saved = new String(Files.readAllBytes(dir.listFiles()[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(saved.contains("IllegalStateException: boom & bang") && saved.contains("Version: 1.0(1)"));
		for (int i = 0; i < 3; i++) Files.write(new File(dir, "crash-" + i + ".txt").toPath(), "old\nA & B".getBytes());
		newProcess();
		build(LoginActivity.class);
		waitFor(() -> ServerStandIn.crashReports.size() == 3 && dir.list().length == 0);
		for (JSONObject r : ServerStandIn.crashReports) {
			assertEquals("com.norviria.wlyxh100", r.getString("appname"));
			assertEquals("1.0", r.getString("version"));
			assertTrue(r.getString("content").contains("</br>") && r.getString("content").contains(" * "));
			assertFalse(r.getString("content").contains("\n") || r.getString("content").contains("&"));
		}
	}
}
