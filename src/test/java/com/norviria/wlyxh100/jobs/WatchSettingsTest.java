/*
 * Tests the chosen watch's settings screens: family numbers, silence periods, collision alarm,
 * alert switches, geofence and location mode. Each test logs in and writes the watch's set entry
 * or the account's tips on ServerStandIn. It then opens the screen and waits for the loaded
 * values. Finally it changes them through the views, saves, and reads the server record to check
 * what was stored.
 */
package com.norviria.wlyxh100.jobs;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.activity.*;
import com.norviria.wlyxh100.server.ServerStandIn;
import com.norviria.wlyxh100.util.Setting;
import com.norviria.wlyxh100.view.GuideView3;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The chosen watch's settings screens load from the server and save to it. */
public class WatchSettingsTest extends WatchTestBase {

	/**
	 * Fetches the kind's object from the watch's set on each call, so it reflects the server's
	 * latest save.
	 */
	private JSONObject set(String kind) {
		return watch.getJSONObject("set").getJSONObject(kind);
	}

	/**
	 * Family number fields are looked up by resource name, family_number1 to family_number8.
	 */
	private static TextView number(Activity a, int i) {
		return a.findViewById(a.getResources().getIdentifier("family_number" + i, "id", a.getPackageName()));
	}

	@Test
	public void familyNumbers() {
		login();
		// Only slots 1 and 8 are filled. Waiting on slot 8 confirms that the last field has
		// loaded.
		watch.getJSONObject("set").put("FmlMobile", new JSONObject().fluentPut("familyNumber1", "13500000001").fluentPut("familyNumber8", "13500000008"));
		SettingFamilyMobileActivity a = open(SettingFamilyMobileActivity.class);
		waitFor(() -> number(a, 8).getText().toString().equals("13500000008"));
		assertEquals("13500000001", number(a, 1).getText().toString());
		waitFor(() -> find(a.getWindow().getDecorView(), GuideView3.class) != null); // first time: the guide
		GuideView3 guide = find(a.getWindow().getDecorView(), GuideView3.class);
		assertEquals("呼出的主亲情号码", ((TextView) guide.findViewById(R.id.tv)).getText().toString());
		// Three presses on the guide's button hide it and store the read flag.
		for (int i = 0; i < 3; i++) guide.findViewById(R.id.btn).performClick();
		assertEquals(View.GONE, guide.getVisibility());
		assertTrue(Setting.getInstance(a).getAppStat().isHasReadFamilyNumber());

		// Clean empties all eight fields. Only field 2 is then set, so saving stores slot 2 and an
		// empty slot 1.
		a.findViewById(R.id.clean).performClick();
		for (int i = 1; i <= 8; i++) assertEquals("", number(a, i).getText().toString());
		number(a, 2).setText("13600000002");
		a.findViewById(R.id.btn_titlemenu).performClick();
		waitFor(() -> "13600000002".equals(set("FmlMobile").getString("familyNumber2")));
		assertEquals("", set("FmlMobile").getString("familyNumber1"));
		watch.remove("owner"); // unbound meanwhile: the refusal is told
		open(SettingFamilyMobileActivity.class);
		toast("设备不存在或未绑定");
	}

	private static View row(ListView list, int i) {
		return list.getChildAt(i);
	}

	/**
	 * Clicks a time view, sets the latest dialog to the given time, and confirms it.
	 */
	private static void pick(View v, int hour, int minute) {
		v.performClick();
		((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(hour, minute);
		press(BUTTON_POSITIVE);
	}

	private static String rowText(ListView list, int i, int id) {
		return ((TextView) row(list, i).findViewById(id)).getText().toString();
	}

	@Test
	public void silencePeriods() {
		login();
		// Slots 1 and 3 are set with slot 2 empty, so slot 3 loads as the second row, labelled as
		// period 2.
		watch.getJSONObject("set").put("Mute", new JSONObject().fluentPut("interval1", "12002130").fluentPut("openInterval1", true)
				.fluentPut("interval3", "06000700").fluentPut("openInterval3", false));
		SilenceTimeActivity a = open(SilenceTimeActivity.class);
		ListView list = a.findViewById(R.id.listview);
		waitFor(() -> list.getChildCount() == 2);
		// Intervals are HHMMHHMM strings shown as two times, so 12002130 is 12:00 to 21:30.
		assertEquals("12:00 21:30 已启用", rowText(list, 0, R.id.stime) + " " + rowText(list, 0, R.id.etime) + " " + rowText(list, 0, R.id.state));
		assertEquals("时段2 06:00 已禁用", rowText(list, 1, R.id.period) + " " + rowText(list, 1, R.id.stime) + " " + rowText(list, 1, R.id.state));
		// Add appends a third row, whose start and end times are then picked.
		a.findViewById(R.id.add).performClick();
		waitFor(() -> list.getChildCount() == 3);
		pick(row(list, 2).findViewById(R.id.stime), 9, 5);
		pick(row(list, 2).findViewById(R.id.etime), 22, 30);
		waitFor(() -> rowText(list, 2, R.id.stime).equals("09:05"));
		// Row 0 is toggled to disabled and row 1 is deleted, so the new row moves up to second
		// place.
		row(list, 0).findViewById(R.id.state).performClick();
		assertEquals("已禁用", rowText(list, 0, R.id.state));
		row(list, 1).findViewById(R.id.delete).performClick();
		press(BUTTON_POSITIVE);
		waitFor(() -> list.getChildCount() == 2);
		a.findViewById(R.id.btn_titlemenu).performClick();
		waitFor(() -> set("Mute").containsKey("interval2"));
		JSONObject m = set("Mute");
		// Rows save in slot order from 1. The first row keeps its interval with enabled false, the
		// picked row becomes interval2 as 09052230 and enabled, and slot 3 is no longer set.
		assertEquals("12002130 false 09052230 true null", m.get("interval1") + " " + m.get("openInterval1") + " " + m.get("interval2") + " "
				+ m.get("openInterval2") + " " + m.get("interval3"));
	}

	/** Rows load in slot order past empty slots; at most four rows; unpicked rows and cleared lists save no period. */
	@Test
	public void silenceRowsKeepToFourSlots() {
		login();
		watch.getJSONObject("set").put("Mute", new JSONObject().fluentPut("interval2", "07000800").fluentPut("openInterval2", true));
		SilenceTimeActivity a;
		synchronized (ServerStandIn.class) { // add and clear before the periods have loaded
			a = open(SilenceTimeActivity.class);
			a.findViewById(R.id.add).performClick();
			a.findViewById(R.id.clean).performClick();
		}
		// Cleaning the still-empty list shows the no-data toast. The slot 2 period then loads as
		// the only row.
		toast("没有数据");
		ListView list = a.findViewById(R.id.listview);
		waitFor(() -> list.getChildCount() == 1);
		// Five adds starting from one row must stop at four rows.
		for (int i = 0; i < 5; i++) a.findViewById(R.id.add).performClick();
		waitFor(() -> list.getChildCount() == 4);
		assertEquals(4, list.getAdapter().getCount());
		a.findViewById(R.id.btn_titlemenu).performClick();
		// The loaded slot 2 period saves as interval1. Added rows with no picked time save no
		// period.
		waitFor(() -> set("Mute").containsKey("interval1"));
		assertEquals("07000800", set("Mute").get("interval1"));
		assertFalse(set("Mute").containsKey("interval2"));
		// Cleaning and saving removes interval1, which leaves the adapter empty.
		a.findViewById(R.id.clean).performClick();
		a.findViewById(R.id.btn_titlemenu).performClick();
		waitFor(() -> !set("Mute").containsKey("interval1"));
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void collisionAlarm() {
		login();
		// Level 3 shows medium sensitivity, and choosing option 4 must show high and save level 4.
		watch.getJSONObject("set").put("Collide", new JSONObject().fluentPut("level", 3).fluentPut("state", true));
		CollisionTestActivity a = open(CollisionTestActivity.class);
		ToggleButton on = a.findViewById(R.id.mTogBtn);
		waitFor(on::isChecked);
		assertEquals("碰撞灵敏度：中等", text(a, R.id.tv_tip));
		a.findViewById(R.id.img_chooice_4).performClick();
		assertEquals("碰撞灵敏度：高", text(a, R.id.tv_tip));
		// Turning the switch off before saving stores state false.
		on.performClick();
		a.findViewById(R.id.btn_titlemenu).performClick();
		waitFor(() -> set("Collide").getIntValue("level") == 4);
		assertFalse(set("Collide").getBooleanValue("state"));
	}

	@Test
	public void alertSwitches() {
		login();
		// With dlbz and tlbj on, the low-power and watch-drop switches must load checked and the
		// fence and collision ones unchecked.
		ServerStandIn.account(MOBILE).getJSONObject("tips").fluentPut("dlbz", true).fluentPut("tlbj", true);
		MessSetActivity a = open(MessSetActivity.class);
		ToggleButton low = a.findViewById(R.id.mTogBtn_low_power), fence = a.findViewById(R.id.mTogBtn_geofence);
		waitFor(low::isChecked);
		assertTrue(((ToggleButton) a.findViewById(R.id.mTogBtn_watch_drop)).isChecked());
		assertFalse(fence.isChecked() || ((ToggleButton) a.findViewById(R.id.mTogBtn_collision)).isChecked());
		// Each switch saves on its own click: fence sets lkzl and low clears dlbz.
		fence.performClick();
		low.performClick();
		JSONObject tips = ServerStandIn.account(MOBILE).getJSONObject("tips");
		waitFor(() -> tips.getBooleanValue("lkzl") && !tips.getBooleanValue("dlbz"));
	}

	@Test
	public void geofence() {
		login();
		// The stored fence has centre 22.5, 113.9 and radius 800. Overlay 0 is the centre marker.
		watch.getJSONObject("set").put("Railings", new JSONObject().fluentPut("lat", 22.5).fluentPut("lng", 113.9).fluentPut("radius", 800));
		GeofenceActivity a = open(GeofenceActivity.class);
		BaiduMap map = ((MapView) a.findViewById(R.id.bmapView)).getMap();
		waitFor(() -> ((Marker) map.getOverlays().get(0)).getPosition().latitude == 22.5);
		// A map click moves the marker, and saving stores the new centre while keeping the radius.
		map.getOnMapClickListener().onMapClick(new LatLng(22.6, 114.1));
		assertEquals(114.1, ((Marker) map.getOverlays().get(0)).getPosition().longitude, 0);
		a.findViewById(R.id.change_btn).performClick();
		waitFor(() -> "22.6".equals(set("Railings").getString("lat")));
		assertEquals("114.1 800", set("Railings").getString("lng") + " " + set("Railings").getString("radius"));
	}

	/**
	 * An option counts as chosen when its image was created from the green background drawable.
	 */
	private static boolean chosen(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.bg_locsetting_green;
	}

	@Test
	public void locationMode() {
		login();
		// Type 2 and interval 10 must load as check2 and chooice_10 chosen.
		watch.getJSONObject("set").put("Work", new JSONObject().fluentPut("type", 2).fluentPut("interval", 10).fluentPut("stime", "22:00").fluentPut("etime", "06:30"));
		LocSettingActivity a = open(LocSettingActivity.class);
		waitFor(() -> text(a, R.id.stime).equals("22:00"));
		assertTrue(chosen(a, R.id.img_check2) && chosen(a, R.id.img_chooice_10) && !chosen(a, R.id.img_check1));
		assertEquals("06:30", text(a, R.id.etime));
		// Type 3, interval 30 and start 21:15 are chosen and saved, while the end time keeps its
		// loaded 06:30.
		a.findViewById(R.id.layout_loctype3).performClick();
		a.findViewById(R.id.img_chooice_30).performClick();
		pick(a.findViewById(R.id.stime), 21, 15);
		assertTrue(chosen(a, R.id.img_check3) && !chosen(a, R.id.img_check2) && chosen(a, R.id.img_chooice_30));
		a.findViewById(R.id.btn_set).performClick();
		waitFor(() -> set("Work").getIntValue("type") == 3);
		assertEquals("30 21:15 06:30", set("Work").get("interval") + " " + set("Work").get("stime") + " " + set("Work").get("etime"));
	}
}
