/*
 * Debounces clicks globally: one static timestamp is shared by all callers, so an accepted click
 * on any button blocks the others for the interval.
 */
package com.norviria.wlyxh100.util;

public class ClickLimit {

	
	
	private static long lastClickTime = 0;
	
	/**
	 * 按钮点击防止两次
	 * @return
	 */
	public static boolean canClick(){
		return canClick(300);
	}
	
	public static long getLastClickTime(){
		return lastClickTime;
	}
	
	public static boolean canClick(int mintime){
		
		
		// The gap must be strictly greater than mintime; a click exactly 300 ms after the last is
		// rejected.
		if ((System.currentTimeMillis() - lastClickTime) > mintime) {
			lastClickTime = System.currentTimeMillis();
			return true;
		} else {
			return false;
		}
		
	}
}
