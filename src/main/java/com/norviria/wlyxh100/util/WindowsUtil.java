/*
 * Central navigation helper: each method builds an explicit Intent for one screen, attaches any
 * payload as extras under fixed keys, and starts it from the caller's context. The keys used here
 * ("data", "add", "title", "url", "list_data", "reg_info_vo", "urls", "index") must match what
 * each target screen reads back. The class holds no state besides the shared instance from
 * getInstance, so its calls can come in any order.
 */
package com.norviria.wlyxh100.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.activity.BindingActivity;
import com.norviria.wlyxh100.activity.GeofenceActivity;
import com.norviria.wlyxh100.activity.HomeActivity;
import com.norviria.wlyxh100.activity.LoginActivity;
import com.norviria.wlyxh100.activity.ObjectListActivity;
import com.norviria.wlyxh100.activity.PersonalInfoActivity;
import com.norviria.wlyxh100.activity.PersonalInfoSettingActivity;
import com.norviria.wlyxh100.activity.PicsShowActivity;
import com.norviria.wlyxh100.activity.RegisterActivity;
import com.norviria.wlyxh100.activity.SettingActivity;
import com.norviria.wlyxh100.activity.SettingFamilyMobileActivity;
import com.norviria.wlyxh100.activity.SilenceTimeActivity;
import com.norviria.wlyxh100.activity.TalkActivity;
import com.norviria.wlyxh100.activity.WebViewActivity;
import com.norviria.wlyxh100.activity.WelcomeActivity;
import com.norviria.wlyxh100.impl.ActivityManager;
import com.norviria.wlyxh100.vo.MsgPromptVO;
import com.norviria.wlyxh100.vo.RegisterVO;
import com.norviria.wlyxh100.vo.UsedVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WindowsUtil {
	/**
	 * Lazily created singleton, written only inside the synchronized getInstance.
	 */
	private static WindowsUtil windowsUtil;

	/**
	 * Synchronized so that two threads making the first call at the same moment still get the same
	 * instance.
	 */
	public static synchronized WindowsUtil getInstance() {
		if (windowsUtil == null) {
			windowsUtil = new WindowsUtil();
		}
		return windowsUtil;
	}

	public void goMainActivity(Context ctx) {
		Intent i = new Intent(ctx, WelcomeActivity.class);
		ctx.startActivity(i);
	}

	/**
	 * The prompt object goes under "data", while the one-argument overload below opens the same
	 * screen without that extra.
	 */
	public void goHomeActivity(Context ctx, MsgPromptVO vo) {
		Intent i = new Intent(ctx, HomeActivity.class);
		i.putExtra("data", vo);
		ctx.startActivity(i);
	}

	/**
	 * Unlike the other methods, this one wraps the payload in a Bundle under "reg_info_vo", and
	 * its parameter type means only the binding screen can call it.
	 */
	public void goRegisterActivity(BindingActivity ctx, RegisterVO vo) {
		Intent i = new Intent(ctx, RegisterActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("reg_info_vo", vo);
		i.putExtras(bundle);
		ctx.startActivity(i);
	}

	/**
	 * The string is passed unchanged under "add", and a null value is stored as a null extra.
	 */
	public void goBindingActivity(Context ctx, String add) {
		Intent i = new Intent(ctx, BindingActivity.class);
		i.putExtra("add", add);
		ctx.startActivity(i);
	}

	public void goHomeActivity(Context content) {
		content.startActivity(new Intent(content, HomeActivity.class));
	}

	public void goWebViewActivity(Context context, String title, String url) {
		Intent i = new Intent(context, WebViewActivity.class);
		i.putExtra("title", title);
		i.putExtra("url", url);
		context.startActivity(i);
	}

	public void goLoginActivity(Context context) {
		Intent i = new Intent(context, LoginActivity.class);
		context.startActivity(i);
	}

	public void goSettingActivity(Context context) {
		Intent i = new Intent(context, SettingActivity.class);
		context.startActivity(i);
	}

	/**
	 * The cast throws ClassCastException unless the list implementation is Serializable; ArrayList
	 * is. The overload below opens the same screen with no "list_data" extra.
	 */
	public void goObjectListActivity(Context context, List<UsedVO> data) {
		Intent i = new Intent(context, ObjectListActivity.class);
		i.putExtra("list_data", (Serializable) data);
		context.startActivity(i);
	}

	public void goObjectListActivity(Context context) {
		Intent i = new Intent(context, ObjectListActivity.class);
		context.startActivity(i);
	}

	public void goSettingFamilyMobileActivity(Context context) {
		Intent i = new Intent(context, SettingFamilyMobileActivity.class);
		context.startActivity(i);
	}

	/**
	 * Takes Object so any value object fits, but the cast fails at runtime unless vo is
	 * Serializable. A null vo passes the cast.
	 */
	public void goPersonalInformationActivity(Context context, Object vo) {
		Intent i = new Intent(context, PersonalInfoActivity.class);
		i.putExtra("data", (Serializable) vo);
		context.startActivity(i);
	}

	/**
	 * Uses the same "data" key and Serializable cast as goPersonalInformationActivity.
	 */
	public void goPersonalInformationSettingActivity(Context context, Object vo) {
		Intent i = new Intent(context, PersonalInfoSettingActivity.class);
		i.putExtra("data", (Serializable) vo);
		context.startActivity(i);
	}

	public void goGeofenceActivity(Context context) {
		Intent i = new Intent(context, GeofenceActivity.class);
		context.startActivity(i);
	}

	public void goSilenceTimeActivity(Context context) {
		Intent i = new Intent(context, SilenceTimeActivity.class);
		context.startActivity(i);
	}

	public void goTalkActivity(Context context, UsedVO vo) {
		Intent i = new Intent(context, TalkActivity.class);
		i.putExtra("data", vo);
		context.startActivity(i);
	}

	/**
	 * Requires an Activity because overridePendingTransition is an Activity method, and it has to
	 * follow startActivity to affect this transition. "index" is the position in urls to show
	 * first, and exit animation 0 gives the current screen no animation.
	 */
	public void goPicShowActivity(Activity context, ArrayList<String> urls,
			int currIndex) {
		Intent i = new Intent(context, PicsShowActivity.class);
		i.putStringArrayListExtra("urls", urls);
		i.putExtra("index", currIndex);
		context.startActivity(i);
		context.overridePendingTransition(R.dimen.activity_horizontal_margin, 0);
	}

	/**
	 * Opens the login screen first, then asks ActivityManager to finish every activity it tracks.
	 */
	public void destroyUser(Context context) {
		goLoginActivity(context);
		ActivityManager.getInstance().finishAllActivity();
	}
}
