/*
 * Sets up a parent logged in with one bound watch and offers small helpers for activity tests.
 * login registers an account and a watch owned by it on ServerStandIn, types the credentials into
 * LoginActivity, clicks login and passes isFinishing to waitFor. It then drains the Home start
 * intent and stores the watch, shaped as one usedlist entry, as the chosen UsedVO in Setting. The
 * other helpers build activities through their full lifecycle, set and read TextViews, click
 * dialog buttons, match toasts, search view trees and pop the intents of started activities and
 * services.
 */
package com.norviria.wlyxh100.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norviria.wlyxh100.AppTestBase;
import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.activity.LoginActivity;
import com.norviria.wlyxh100.server.ServerStandIn;
import com.norviria.wlyxh100.util.Setting;
import com.norviria.wlyxh100.vo.UsedVO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A parent with one bound watch, logged in through LoginActivity, the watch chosen as Home's list chooses it. */
public abstract class WatchTestBase extends AppTestBase {
	/**
	 * The password "123456" typed in login must match the one given to addAccount.
	 */
	protected static final String MOBILE = "13800000001", IMEI = "860000000000001";
	protected JSONObject watch;

	protected UsedVO login() {
		ServerStandIn.addAccount(MOBILE, "123456");
		// watch(IMEI) returns the server's live object, so owner, name and sim set here are what
		// the server's later calls see.
		watch = ServerStandIn.watch(IMEI).fluentPut("owner", MOBILE).fluentPut("name", "小明").fluentPut("mobile", "13900000002");
		LoginActivity l = open(LoginActivity.class);
		text(l, R.id.mobileText, MOBILE);
		text(l, R.id.passwordText, "123456");
		l.findViewById(R.id.loginBtn).performClick();
		waitFor(l::isFinishing);
		// Popping the Home intent here leaves nextActivity with only the starts a test triggers
		// itself.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // Home
		// Works on a clone so removing owner and set leaves the server's record whole; what
		// remains matches one usedlist entry.
		JSONObject c = (JSONObject) watch.clone();
		c.remove("owner");
		c.remove("set");
		UsedVO vo = JSON.parseObject(c.toJSONString(), UsedVO.class);
		Setting.getInstance(RuntimeEnvironment.getApplication()).setUsedChooice(vo);
		return vo;
	}

	protected static <T extends Activity> T open(Class<T> c) {
		return Robolectric.buildActivity(c).setup().get();
	}

	protected static void text(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Presses a button of the dialog on top. */
	protected static void press(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
		// Runs whatever the click posted to the main looper before the caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for this toast. */
	protected static void toast(String s) {
		waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The first view of this class under root, or null. */
	protected static <V extends View> V find(View root, Class<V> c) {
		// Depth-first and pre-order: root itself wins, then each child's subtree in index order.
		if (c.isInstance(root)) return c.cast(root);
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			V v = find(((ViewGroup) root).getChildAt(i), c);
			if (v != null) return v;
		}
		return null;
	}

	protected static Intent nextActivity() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static Intent nextService() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
	}
}
