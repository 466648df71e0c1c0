/*
 * String helpers for emptiness, mobile-number format, safe int parsing and date text. ago and
 * dateFormat are handed on to DateUtil.
 */
package com.norviria.wlyxh100.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** 11位手机号 */
	public static boolean isMobileNumber(String s) {
		// The number must be exactly 11 digits starting with 1. "12345678901" passes, while
		// "2345678901" and "+12345678901" fail.
		return s != null && s.matches("^1\\d{10}$");
	}

	/** 转int，失败返回默认值 */
	public static int String2int(String s, int def) {
		try {
			// trim turns " 42 " into 42. Null or non-numeric input throws inside the try and
			// returns def.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** yyyy-MM-dd HH:mm:ss 转为“几分钟前”等 */
	public static String ago(String time) {
		return DateUtil.ago(time);
	}

	/** 格式化日期，date为null时返回"" */
	public static String dateFormat(Date date, String pattern) {
		return date == null ? "" : DateUtil.dateFormat(date.getTime(), pattern);
	}

	/** 按格式解析日期（pattern为null时用yyyy-MM-dd HH:mm:ss），失败返回null */
	public static Date getDate(String time, String pattern) {
		try {
			// A new SimpleDateFormat is built on each call, so no instance of that class is shared
			// between callers.
			return new SimpleDateFormat(pattern == null ? "yyyy-MM-dd HH:mm:ss" : pattern).parse(time);
		} catch (Exception e) {
			return null;
		}
	}

	/** 步数显示 */
	public static String getStands(int foots) {
		return String.valueOf(foots);
	}
}
