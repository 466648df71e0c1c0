/*
 * Implemented by BaseActivity. ClassConcrete.postDataUpdate discards the returned flag.
 */
package com.norviria.wlyxh100.impl;

/**
 * 观察者：收到数据更新，处理了返回true
 */
public interface ClassObserver {

	boolean onDataUpdate(Object data);
}
