/*
 * Controls for ending and enabling pull-to-refresh and load-more.
 */
package com.norviria.wlyxh100.view;

public interface ScaleListViewInterface {
	void stopRefresh();

	void stopLoadMore();

	// 控制刷新事件
	void setRefreshEnable(boolean enable);

	// 控制加载更多事件
	void setLoadMoreEnable(boolean enable);
}
