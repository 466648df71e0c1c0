/*
 * Runs one task off the main thread, with optional delays, and delivers its result and any
 * progress on the main thread through a UIThreadEvent. Settings are chained on a UiThread, and
 * start then schedules the work. runInThread receives a Publisher, whose publish calls reach
 * runInUi with isPublish true. The final result arrives with isPublish false and progress 0.
 */
package com.norviria.mquery;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 延迟 runDelay 后在工作线程执行 runInThread，再延迟 callBackDelay 后在主线程执行 runInUi(带上它的返回值)。
 */
public class UiThread {
	private String flag;
	private long runDelay;
	private long callBackDelay;
	private Object object;

	/**
	 * The Activity is not used; this is the same as new UiThread().
	 */
	public static UiThread init(Activity act) {
		return new UiThread();
	}

	public UiThread setFlag(String flag) {
		this.flag = flag;
		return this;
	}

	public UiThread setRunDelay(long runDelay) {
		this.runDelay = runDelay;
		return this;
	}

	public UiThread setCallBackDelay(long callBackDelay) {
		this.callBackDelay = callBackDelay;
		return this;
	}

	public UiThread setObject(Object object) {
		this.object = object;
		return this;
	}

	public void start(final UIThreadEvent event) {
		final Handler ui = new Handler(Looper.getMainLooper());
		// The delay is counted on the main looper, and the worker thread is created only after it.
		// flag, object and callBackDelay are read from the fields when they are used, not when
		// start is called.
		ui.postDelayed(new Runnable() {
			@Override
			public void run() {
				new Thread() {
					@Override
					public void run() {
						final Object result = event.runInThread(flag, object, new Publisher(ui, event));
						ui.postDelayed(new Runnable() {
							@Override
							public void run() {
								event.runInUi(flag, result, false, 0f);
							}
						}, callBackDelay);
					}
				}.start();
			}
		}, runDelay);
	}

	/** runInThread 用它发布进度：主线程收到 runInUi(flag, obj, true, progress) */
	public class Publisher {
		private Handler ui;
		private UIThreadEvent event;

		Publisher(Handler ui, UIThreadEvent event) {
			this.ui = ui;
			this.event = event;
		}

		public void publish(final Object obj, final float progress) {
			ui.post(new Runnable() {
				@Override
				public void run() {
					event.runInUi(flag, obj, true, progress);
				}
			});
		}
	}

	public interface UIThreadEvent {
		Object runInThread(String flag, Object object, Publisher publisher);

		void runInUi(String flag, Object object, boolean isPublish, float progress);
	}
}
