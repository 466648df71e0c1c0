/*
 * Eagerly created singleton whose isMobile applies the 11-digit rule from StringUtil.
 */
package com.norviria.wlyxh100.util;

public class ValidateUtil {

	private static ValidateUtil instance = new ValidateUtil();

	public static ValidateUtil getInstance() {
		return instance;
	}

	/** 手机号校验 */
	public boolean isMobile(String s) {
		return StringUtil.isMobileNumber(s);
	}
}
