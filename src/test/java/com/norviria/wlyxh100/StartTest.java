package com.norviria.wlyxh100;

import static com.norviria.wlyxh100.AccountTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.norviria.wlyxh100.activity.*;
import com.norviria.wlyxh100.server.ServerStandIn;
import com.norviria.wlyxh100.service.DownLoadService;
import com.norviria.wlyxh100.util.Setting;
import com.norviria.wlyxh100.vo.LoginVO;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** Intro pages, Welcome's version check and auto-login, and its cached-version variant. */
public class StartTest extends AppTestBase {

	/** Waits for a new alert dialog, other than the one given. */
	static AlertDialog dialog(AlertDialog old) {
		// With an old dialog given, a null latest would pass the first test alone, so the second
		// keeps waiting until a dialog really exists.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != old && ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// One looper step lets the work the click posts, such as a dismissal or the next start,
		// run before the caller asserts.
		waitFor(() -> true);
	}

	@Test
	public void intro() {
		MainActivity m = build(MainActivity.class);
		ViewGroup pages = m.findViewById(R.id.switchLayoutID), dots = m.findViewById(R.id.linerLayoutID);
		View go = m.findViewById(R.id.btn_experience);
		assertEquals(4, pages.getChildCount());
		assertEquals(4, dots.getChildCount());
		// The disabled dot marks the current page, here the first.
		assertFalse(dots.getChildAt(0).isEnabled());
		dots.getChildAt(2).performClick();
		// Clicking dot 2 scrolls to page 2, e.g. a width of 480 gives a scrollX of 960.
		waitFor(() -> pages.getScrollX() == 2 * pages.getWidth());
		// The positive width rules out the wait above having passed as 0 == 0.
		assertTrue(pages.getWidth() > 0 && dots.getChildAt(0).isEnabled() && !dots.getChildAt(2).isEnabled());
		assertNotEquals(View.VISIBLE, go.getVisibility());
		dots.getChildAt(3).performClick();
		// Jumping to the last page shows the button at once, without waiting for the scroll.
		assertEquals(View.VISIBLE, go.getVisibility());
		go.performClick();
		assertEquals(WelcomeActivity.class.getName(), started());
		assertTrue(m.isFinishing());
		// A second build finishes straight away, because of whatever the first run saved.
		assertTrue(build(MainActivity.class).isFinishing()); // the next start skips the intro
		assertEquals(WelcomeActivity.class.getName(), started());
	}

	@Test
	public void welcomeLogsIn() {
		ServerStandIn.addAccount(PHONE, "abc123");
		LoginVO l = new LoginVO();
		l.setAccount(PHONE);
		l.setPassword("abc123");
		l.setAutologin(true);
		// A saved login flagged for autologin makes Welcome sign in without the login screen.
		Setting.getInstance(app()).setLogin(l);
		build(WelcomeActivity.class);
		assertEquals(HomeActivity.class.getName(), started());
		assertTrue(new File(Global.CACHEPATH).isDirectory() && new File(Global.AUDIORECORDER).isDirectory());
		// The user stored after login carries the server account's secret key.
		assertEquals(ServerStandIn.account(PHONE).getString("secretKey"), Setting.getInstance(app()).getUser().getSecret_key());
	}

	@Test
	public void welcomeBranches() {
		build(WelcomeActivity.class); // no saved login
		assertEquals(LoginActivity.class.getName(), started());
		ServerStandIn.version(2, "2.0", false, "新功能", new byte[10]);
		build(WelcomeActivity.class);
		AlertDialog d = dialog(null);
		// The optional update's message is the release notes after a fixed heading line.
		assertEquals("更新说明:\n新功能", shadowOf(d).getMessage().toString());
		press(d, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(LoginActivity.class.getName(), started());
		// Declining an optional update starts no download service.
		assertNull(shadowOf(app()).getNextStartedService());
		ServerStandIn.version(3, "3.0", true, "必须", null); // no file to download
		Activity w = build(WelcomeActivity.class);
		// Passing the previous dialog keeps it from being taken again.
		AlertDialog must = dialog(d);
		assertEquals("必须更新版本才能使用!", shadowOf(must).getTitle().toString());
		assertFalse(shadowOf(must).isCancelable());
		assertEquals(View.GONE, must.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		press(must, DialogInterface.BUTTON_POSITIVE);
		// With no file served, accepting the forced update shows a URL error, goes on to login and
		// leaves Welcome running.
		toast("url错误!");
		assertEquals(LoginActivity.class.getName(), started());
		assertFalse(w.isFinishing());
	}

	@Test
	public void welcomeCachedVersion() {
		ServerStandIn.version(2, "2.0", false, "新功能", new byte[10]);
		build(WelcomeActivity.class); // the earlier check saves the version
		press(dialog(null), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(LoginActivity.class.getName(), started());
		ServerStandIn.version(0, "", false, "", null);
		Activity w = build(WelcomeActivity2.class);
		// Passing the current latest dialog means only a dialog shown by WelcomeActivity2 counts,
		// even though the server now reports version 0.
		press(dialog(ShadowAlertDialog.getLatestAlertDialog()), DialogInterface.BUTTON_POSITIVE);
		Intent s = shadowOf(app()).getNextStartedService();
		assertEquals(DownLoadService.class.getName(), s.getComponent().getClassName());
		// The download URL is built from the cached version name, 2.0 here.
		assertEquals(Global.Urls.ROOT + "/download/XH100_2.0.apk", s.getStringExtra("url"));
		assertTrue(w.isFinishing());
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		ServerStandIn.version(3, "3.0", false, "", null);
		build(WelcomeActivity2.class); // the cached version was cleared
		assertEquals(LoginActivity.class.getName(), started());
		// No new dialog appeared, since the cached version was cleared.
		assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
		// The version from this check, 3, is stored in the background, so the test waits for it.
		waitFor(() -> Setting.getInstance(app()).getLastVersion() != null && Setting.getInstance(app()).getLastVersion().getVersionNumber() == 3); // kept for the next start
	}
}
