/*
 * Process-wide dispatcher. register adds an observer only once, and unregister removes it.
 * postDataUpdate calls onDataUpdate on each observer registered at the moment of posting, in
 * registration order.
 */
package com.norviria.wlyxh100.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * 被观察者（单例）：把数据分发给所有注册的观察者
 */
public class ClassConcrete {

	private static ClassConcrete instance = new ClassConcrete();
	private List<ClassObserver> observers = new ArrayList<ClassObserver>();

	public static ClassConcrete getInstance() {
		return instance;
	}

	public void register(ClassObserver observer) {
		if (!observers.contains(observer))
			observers.add(observer);
	}

	public void unregister(ClassObserver observer) {
		observers.remove(observer);
	}

	/** 通知所有观察者（遍历副本，回调中可注册/注销） */
	public void postDataUpdate(Object data) {
		for (ClassObserver observer : new ArrayList<ClassObserver>(observers)) {
			// The returned flag is discarded, so one observer handling the data does not stop the
			// others.
			observer.onDataUpdate(data);
		}
	}
}
