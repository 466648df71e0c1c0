/*
 * Walks every row and switch of SettingActivity against ServerStandIn. Nine rows each start their
 * screen, and two command rows confirm and toast. Three switches confirm through dialogs and
 * either change server flags or start a service. The update row offers a newer version for
 * download, and quit stops the push service and returns to login. A second test checks that
 * switches revert when the server refuses or the dialog is cancelled.
 */
package com.norviria.wlyxh100.jobs;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;
import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.activity.*;
import com.norviria.wlyxh100.server.ServerStandIn;
import com.norviria.wlyxh100.service.AppConnectService;
import com.norviria.wlyxh100.service.BluetoothService;
import com.norviria.wlyxh100.service.DownLoadService;
import com.norviria.wlyxh100.util.Setting;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings menu, from Home's settings button. */
public class SettingActivityTest extends WatchTestBase {

	@Test
	public void eachRowAndSwitchDoesItsWork() {
		login();
		// A Mute entry is added so that the restore command's effect, an emptied set object, can
		// be seen.
		watch.getJSONObject("set").put("Mute", new JSONObject().fluentPut("interval1", "08001200"));
		SettingActivity s = open(SettingActivity.class);
		// rows and screens are parallel arrays, so clicking rows[i] must start screens[i].
		int[] rows = {R.id.setting_love_num, R.id.setting_geofence, R.id.setting_silence, R.id.setting_collision, R.id.setting_location,
				R.id.setting_message, R.id.setting_object_manager, R.id.setting_information, R.id.setting_about_us};
		Class<?>[] screens = {SettingFamilyMobileActivity.class, GeofenceActivity.class, SilenceTimeActivity.class, CollisionTestActivity.class,
				LocSettingActivity.class, MessSetActivity.class, ObjectListActivity.class, FindPwdActivity.class, WebViewActivity.class};
		for (int i = 0; i < rows.length; i++) {
			s.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), nextActivity().getComponent().getClassName());
		}
		s.findViewById(R.id.setting_time).performClick();
		press(BUTTON_POSITIVE);
		toast("校时指令已发送");
		s.findViewById(R.id.setting_restore).performClick();
		press(BUTTON_POSITIVE);
		toast("恢复出厂设置指令已发送");
		// Restoring factory settings empties the watch's whole set object on the server.
		assertTrue(watch.getJSONObject("set").isEmpty());

		s.findViewById(R.id.mTogBtn_step).performClick();
		press(BUTTON_POSITIVE);
		// The step and drop switches set the watch's foot and full flags once confirmed.
		waitFor(() -> watch.getBooleanValue("foot"));
		s.findViewById(R.id.mTogBtn_drop).performClick();
		press(BUTTON_POSITIVE);
		waitFor(() -> watch.getBooleanValue("full"));
		s.findViewById(R.id.mTogBtn_bt).performClick();
		press(BUTTON_POSITIVE);
		Intent bt = nextService();
		assertEquals(BluetoothService.class.getName(), bt.getComponent().getClassName());
		// Confirming the Bluetooth switch starts BluetoothService with direction star.
		assertEquals("star", bt.getStringExtra("direction"));

		// Publishes version 2, named 2.0, so the update row finds a newer build. The download URL
		// must end in that version's file name.
		ServerStandIn.version(2, "2.0", false, "修复", new byte[8]);
		s.findViewById(R.id.setting_update).performClick();
		waitFor(() -> "更新到最新版本?".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		press(BUTTON_POSITIVE);
		Intent down = nextService();
		assertEquals(DownLoadService.class.getName(), down.getComponent().getClassName());
		assertTrue(down.getStringExtra("url").endsWith("/download/XH100_2.0.apk"));

		s.findViewById(R.id.setting_quit).performClick();
		press(BUTTON_POSITIVE);
		// Quit sends an intent to AppConnectService, opens LoginActivity, finishes settings and
		// turns auto-login off.
		assertEquals(AppConnectService.class.getName(), nextService().getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
		assertTrue(s.isFinishing());
		assertFalse(Setting.getInstance(s).getLogin().getIsAutologin());
	}

	/** A switch the server refuses, or the user cancels, turns back. */
	@Test
	public void refusedOrCancelledSwitchTurnsBack() {
		login();
		SettingActivity s = open(SettingActivity.class);
		ToggleButton step = s.findViewById(R.id.mTogBtn_step), drop = s.findViewById(R.id.mTogBtn_drop), bt = s.findViewById(R.id.mTogBtn_bt);
		// With owner removed, the server refuses the step switch.
		watch.remove("owner"); // unbound meanwhile
		step.performClick();
		// The switch shows checked while the dialog waits, then turns back off after the refusal
		// toast.
		assertTrue(step.isChecked());
		press(BUTTON_POSITIVE);
		toast("设备不存在或未绑定");
		assertFalse(step.isChecked());
		assertFalse(((ToggleButton) open(SettingActivity.class).findViewById(R.id.mTogBtn_step)).isChecked()); // opened again
		drop.performClick();
		// Cancelling reverts drop and bt, and bt then starts no service.
		press(BUTTON_NEGATIVE);
		assertFalse(drop.isChecked());
		bt.performClick();
		press(BUTTON_NEGATIVE);
		assertFalse(bt.isChecked());
		assertNull(nextService());
	}
}
