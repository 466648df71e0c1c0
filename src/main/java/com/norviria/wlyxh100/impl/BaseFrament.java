/*
 * Fixes the fragment setup order. Subclasses that keep the view returned by createView can use it
 * in initData and initView, and that same view goes back to the framework. The sequence runs again
 * each time the fragment's view is created.
 */
package com.norviria.wlyxh100.impl;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment基类：onCreateView依次调用createView、initData、initView
 */
public abstract class BaseFrament extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = createView(inflater, container, savedInstanceState);
		initData();
		initView();
		return view;
	}

	public abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	public abstract void initData();

	public abstract void initView();
}
