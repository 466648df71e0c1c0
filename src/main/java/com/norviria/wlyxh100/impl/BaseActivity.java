/*
 * Every screen extends this class, and onCreate also installs CrashHandler with the new activity.
 * Subclasses must set their layout in createActivity, because initData and initView run straight
 * after it. An observer registered here receives everything posted through postDataUpdate,
 * including its own posts. In onDestroy it is unregistered before it leaves ActivityManager.
 */
package com.norviria.wlyxh100.impl;

import android.app.Activity;
import android.os.Bundle;

import com.norviria.wlyxh100.CrashHandler;
import com.umeng.analytics.MobclickAgent;

/**
 * Activity基类：onCreate依次调用createActivity（设置布局）、initData、initView；
 * 存活期间登记在ActivityManager并注册为ClassConcrete的观察者。
 */
public abstract class BaseActivity extends Activity implements ClassObserver {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrashHandler.getInstance().init(this);
		ActivityManager.getInstance().addActivity(this);
		ClassConcrete.getInstance().register(this);
		createActivity(savedInstanceState);
		initData();
		initView();
	}

	public abstract void createActivity(Bundle savedInstanceState);

	public abstract void initData();

	public abstract void initView();

	@Override
	protected void onResume() {
		super.onResume();
		// Resume and pause are both reported to MobclickAgent, so each visible period of a screen
		// is paired.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		ClassConcrete.getInstance().unregister(this);
		ActivityManager.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/** 通知所有观察者 */
	public void postDataUpdate(Object data) {
		ClassConcrete.getInstance().postDataUpdate(data);
	}

	/** 未处理返回false */
	@Override
	public boolean onDataUpdate(Object data) {
		// By default every update is ignored. Subclasses override this to act on the object and
		// return true.
		return false;
	}
}
