/*
 * Exposes Android package and launcher queries to a web page as a JavaScript bridge, each callable
 * method returning 1 for success or found and 0 otherwise. The constructor takes one snapshot of
 * the activities that appear in the launcher. The name-based methods, isAppInstalled and startApp,
 * search only that snapshot, so apps installed later are not seen. The package-based methods ask
 * the PackageManager again on each call. Every launch goes through the Activity passed to the
 * constructor.
 */
package com.norviria.wlyxh100.subclass;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.webkit.JavascriptInterface;

import com.norviria.wlyxh100.util.LogUtil;
import com.norviria.wlyxh100.util.ToastUtil;

import java.util.List;

/**
 * 供网页调用的js接口
 */
public class XH100JavaScriptInteface {
	private Activity mactivtiy;
	private PackageManager pm;//得到pm对象   
	/**
	 * Filled once in the constructor and never refreshed; both name-based lookups scan it in its
	 * stored order.
	 */
	private List<ResolveInfo> resolveInfos;//启动器中的所有应用 

	public XH100JavaScriptInteface(Activity activtiy) {
		mactivtiy = activtiy;

		//得到pm对象   
		pm = activtiy.getPackageManager();

		// 获取所有可从启动器打开的应用程序   
		Intent mainintent = new Intent(Intent.ACTION_MAIN, null);
		// ACTION_MAIN plus CATEGORY_LAUNCHER selects exactly the activities that show an icon in
		// the launcher.
		mainintent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveInfos = pm.queryIntentActivities(mainintent, 0);
	}

	@JavascriptInterface
	public int isPackageInstalled(String packagename) {
		LogUtil.showlog("isPackageInstalled?" + packagename);
		PackageInfo packageInfo = null;

		try {
			// An unknown package name makes getPackageInfo throw; the exception is caught,
			// packageInfo stays null, and 0 is returned.
			packageInfo = pm.getPackageInfo(packagename, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return packageInfo != null ? 1 : 0;
	}
	/**
	 * 根据包名,直接启动对应的app
	 * @param packagename
	 * @return
	 */
	@JavascriptInterface
	public int startPackage(String packagename) {

		LogUtil.showlog("startPackage?" + packagename);
		// Null comes back when the package is not installed or has no launch activity; nothing is
		// started in that case.
		Intent appintent = pm.getLaunchIntentForPackage(packagename);   
		if (appintent == null) {
			return 0;
		}

		mactivtiy.startActivity(appintent);

		return 1;
	}

	/**
	 * 根据应用名称,判断应用是否安装
	 * @param appname
	 * @return
	 */
	@JavascriptInterface
	public int isAppInstalled(String appname) {
		LogUtil.showlog("isAppInstalled?" + appname);
		// Scans the snapshot in order and loads each label; the label must match appname exactly,
		// so case and spacing count.
		for(ResolveInfo ri:resolveInfos){   
			String pkgName=ri.activityInfo.packageName;   
			LogUtil.showlog("pkgName:"+pkgName);   
			String name = (String) ri.loadLabel(pm);//获取应用的名称   
			LogUtil.showlog("name:"+name);
			if (name.equals(appname)) {
				return 1;
			}
		}
		return 0;
	}

	/**
	 * 检测app应用是安装,如果安装,则自动启动,返回1
	 * 如果还未安装,则无操作,返回0
	 * @param appname
	 * @return
	 */
	@JavascriptInterface
	public int startApp(String appname) {

		LogUtil.showlog("startApp?" + appname);
		for(ResolveInfo ri:resolveInfos){  

			String name = (String) ri.loadLabel(pm);//获取应用的名称   
			LogUtil.showlog("ladName:"+name);
			if (name.equals(appname)) {
				// An explicit component starts the matched launcher activity itself; if two apps
				// share a label, only the first in the snapshot is launched.
				String activityName = ri.activityInfo.name;
				String pkgName=ri.activityInfo.packageName; 

				LogUtil.showlog("activityName:"+activityName);   
				LogUtil.showlog("pname:"+pkgName);   


				Intent intent = new Intent();
				ComponentName cn = new ComponentName(pkgName, activityName);
				intent.setComponent(cn);
				mactivtiy.startActivity(intent);

				return 1;
			}


		}


		return 0;
	}

	/**
	 * 显示文本
	 * @param string
	 */
	@JavascriptInterface
	public void toast(String string) {
		ToastUtil.showMessage(mactivtiy, string);
	}
}
