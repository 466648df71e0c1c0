/*
 * Keeps a process-wide list of live activities so other code can finish them by class or all at
 * once. BaseActivity adds each activity in onCreate and removes it in onDestroy. addActivity
 * ignores an activity that is already listed.
 */
package com.norviria.wlyxh100.impl;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity栈（单例）
 */
public class ActivityManager {

	private static ActivityManager instance = new ActivityManager();
	private List<Activity> activities = new ArrayList<Activity>();

	public static ActivityManager getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		if (!activities.contains(activity))
			activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/** 结束该类的所有Activity */
	public void finishActivity(Class<?> cls) {
		// The loop walks a copy because matching entries are removed from activities inside it.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			// The class must match exactly, so instances of subclasses of cls keep running.
			if (activity.getClass().equals(cls)) {
				activities.remove(activity);
				activity.finish();
			}
		}
	}

	/** 结束所有Activity */
	public void finishAllActivity() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}
}
