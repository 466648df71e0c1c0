/*
 * Passes hashing straight to BluetoothService.md5 and adds nothing beyond that call.
 */
package com.norviria.wlyxh100.util;

import com.norviria.wlyxh100.service.BluetoothService;

public class Md5 {

	/** 32位小写十六进制MD5 */
	public static String MD5(String string) {
		return BluetoothService.md5(string);
	}
}
