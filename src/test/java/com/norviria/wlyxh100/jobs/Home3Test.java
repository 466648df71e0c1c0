/*
 * Runs HomeActivity3 against ServerStandIn using HomeBase's seeded account and watch. It checks
 * the chosen watch's details and map marker, the locate timeout, the listen reply, and the
 * activities that talk and settings open. It also checks what listen and talk do when no watch is
 * bound. No push service is started, so locate can only end by timing out.
 */
package com.norviria.wlyxh100.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.activity.HomeActivity3;
import com.norviria.wlyxh100.activity.SettingActivity;
import com.norviria.wlyxh100.activity.TalkActivity;
import com.norviria.wlyxh100.server.ServerStandIn;
import com.norviria.wlyxh100.vo.UsedVO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class Home3Test extends HomeBase {

	/** HomeActivity3 (started by intent) lists the watches, shows the first with marker and info window; locate gives up after 30 s; listen, talk, settings. */
	@Test
	public void homeVariant() {
		seed();
		login();
		// Built with an empty Intent; the intent that login returns is not used here.
		HomeActivity3 home = Robolectric.buildActivity(HomeActivity3.class, new Intent()).setup().get();
		waitFor(() -> "Tom".equals(text(home, R.id.tv_name)));
		assertEquals("Tom(在线)", row(home, 0));
		assertEquals("武汉市", text(home, R.id.tv_addr));
		assertEquals("80%", text(home, R.id.tv_power));
		assertEquals("30.5,114.3", marker(home));
		assertNotNull(map(home).getInfoWindow());

		home.findViewById(R.id.btn_locate).performClick();
		ProgressDialog dialog = locating();
		assertTrue(dialog.isShowing());
		// Each poll moves the clock by one second until the 30 s locate timeout closes the dialog
		// and shows its toast.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return !dialog.isShowing();
		});
		assertEquals("获取定位数据超时，请将设备开机后重试！", ShadowToast.getTextOfLatestToast());

		home.findViewById(R.id.btn_listen).performClick();
		waitFor(() -> "监听成功,请等候电话!".equals(ShadowToast.getTextOfLatestToast()));
		home.findViewById(R.id.btn_talk).performClick();
		// Talk receives the chosen watch as the serializable "data" extra.
		Intent talk = shadowOf(home).getNextStartedActivity();
		assertEquals(TalkActivity.class.getName(), talk.getComponent().getClassName());
		assertEquals("Tom", ((UsedVO) talk.getSerializableExtra("data")).getName());
		home.findViewById(R.id.btn_setting).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/** With no watch bound, listen and talk ask to choose one. */
	@Test
	public void noWatch() {
		// Only the account is created, so it owns no watch and there is nothing to choose.
		ServerStandIn.addAccount(MOBILE, "123456");
		login();
		HomeActivity3 home = Robolectric.buildActivity(HomeActivity3.class, new Intent()).setup().get();
		for (int id : new int[] {R.id.btn_listen, R.id.btn_talk}) {
			// Reset so that each check sees only the toast from its own click, not the one left by
			// the previous button.
			ShadowToast.reset();
			home.findViewById(id).performClick();
			assertEquals("请选择设备!", ShadowToast.getTextOfLatestToast());
		}
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
