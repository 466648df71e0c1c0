/*
 * Adding 0.5 before the int cast rounds positive values: 3dp at density 1.5 is 4.5, which gives 5.
 */
package com.norviria.wlyxh100.util;

import android.content.Context;

public class DensityUtil {

	/** dp 转 px */
	public static int dip2px(Context ctx, float dpValue) {
		return (int) (dpValue * ctx.getResources().getDisplayMetrics().density + 0.5f);
	}
}
