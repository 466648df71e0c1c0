/*
 * Drives the watch list end to end against ServerStandIn. A second watch is bound to the account,
 * and the list and details screens are checked against server data. The edit screen then saves a
 * new name, number and cropped photo, and delete unbinds the watch. Home and the list activity
 * stay alive for the whole test, so pausing and resuming the list controller is what makes it
 * reload after each change. Home's own list is watched to confirm that it learns of the deletion.
 */
package com.norviria.wlyxh100.jobs;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.activity.HomeActivity;
import com.norviria.wlyxh100.activity.ObjectListActivity;
import com.norviria.wlyxh100.activity.PersonalInfoActivity;
import com.norviria.wlyxh100.activity.PersonalInfoSettingActivity;
import com.norviria.wlyxh100.server.ServerStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Watches list, details, edit (name, sim, photo), delete. */
public class ObjectListTest extends WatchTestBase {

	/** Answers the activity's last startActivityForResult as the picker or cropper would. */
	private static void answer(Activity a, Intent result) {
		// getNextStartedActivityForResult takes the pending start off the queue, so two calls in a
		// row answer the picker first and then the cropper the edit screen starts next.
		// receiveResult matches the request code through that intent.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
	}

	@Test
	public void listShowEditDelete() throws Exception {
		login();
		// Owned by MOBILE, this watch adds one row to Home and to the object list. Its name and
		// number are checked as the second row below.
		ServerStandIn.watch("860000000000002").fluentPut("owner", MOBILE).fluentPut("name", "小红").fluentPut("mobile", "13900000003")
				.fluentPut("bdLat", 31.2).fluentPut("bdLng", 121.4);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView homeList = home.findViewById(R.id.content);
		// Home is expected to show three entries with both watches bound, and two once the first
		// watch is deleted at the end.
		waitFor(() -> homeList.getAdapter() != null && homeList.getAdapter().getCount() == 3);
		ActivityController<ObjectListActivity> c = Robolectric.buildActivity(ObjectListActivity.class).setup();
		ListView list = c.get().findViewById(R.id.listview);
		// Rows are child views, so this also needs layout. Row 0 is the base class's watch and row
		// 1 is the one added above.
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("小红 13900000003", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText() + " "
				+ ((TextView) list.getChildAt(1).findViewById(R.id.sim_num)).getText());
		list.performItemClick(list.getChildAt(0), 0, 0);
		PersonalInfoActivity info = follow(PersonalInfoActivity.class);
		assertEquals("小明 13900000002 " + MOBILE + " " + IMEI, text(info, R.id.name) + " " + text(info, R.id.sim_num) + " "
				+ text(info, R.id.mobile) + " " + text(info, R.id.imei));

		info.findViewById(R.id.btn_titlemenu).performClick();
		PersonalInfoSettingActivity edit = follow(PersonalInfoSettingActivity.class);
		// Opening the editor finishes the details screen, so later steps return to the list by
		// resuming its controller.
		assertTrue(info.isFinishing());
		// An empty name must be refused with a toast and no save, and the editor stays open for
		// the next attempt.
		text(edit, R.id.name_edit, "");
		edit.findViewById(R.id.btn_titlemenu).performClick();
		assertEquals("姓名不能给空!", ShadowToast.getTextOfLatestToast());
		text(edit, R.id.name_edit, "小明明");
		text(edit, R.id.sim_num, "13900000009");
		edit.findViewById(R.id.btn_change_head).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 相片
		// The first answer is the gallery pick, as a content URI. The second is the crop result,
		// carrying a bitmap in the data extra.
		answer(edit, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		answer(edit, new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		edit.findViewById(R.id.btn_titlemenu).performClick();
		// Saving runs asynchronously. The editor finishing marks it done, after which the base
		// watch record holds the new name and number.
		waitFor(edit::isFinishing);
		assertEquals("小明明 13900000009", watch.getString("name") + " " + watch.getString("mobile"));
		String img = watch.getString("topImg");
		// The photo URL stored on the watch must answer HTTP 200, which shows the upload reached
		// the server.
		assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(img).openConnection()).getResponseCode());

		c.pause().resume(); // back on the list
		waitFor(() -> "小明明".equals(((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString()));
		list.performItemClick(list.getChildAt(0), 0, 0);
		info = follow(PersonalInfoActivity.class);
		info.findViewById(R.id.delete).performClick();
		// Confirming the delete dialog removes the owner key from the server's watch record.
		press(BUTTON_POSITIVE);
		waitFor(info::isFinishing);
		assertFalse(watch.containsKey("owner"));
		waitFor(() -> homeList.getAdapter().getCount() == 2 && "小红".equals(text(home, R.id.tv_name))); // Home told: the deleted watch gone, another chosen
		// A second pause and resume reloads the list, which should now hold only the remaining
		// watch.
		c.pause().resume();
		waitFor(() -> list.getChildCount() == 1);
		assertEquals("小红", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
	}
}
