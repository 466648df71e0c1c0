/*
 * Reads this app's PackageInfo and builds a plain-text crash report from it, plus device build
 * fields and the throwable's stack trace.
 */
package com.norviria.wlyxh100.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

public class AppUtil {

	/** 本应用的包信息 */
	public static PackageInfo getPackageInfo(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 本应用的versionCode */
	public static int getselfVersionCode(Context ctx) {
		return getPackageInfo(ctx).versionCode;
	}

	/** 本应用的versionName */
	public static String getselfVersionName(Context ctx) {
		return getPackageInfo(ctx).versionName;
	}

	/** 异常报告：设备信息、版本及堆栈 */
	public static String getCrashReport(Context ctx, Throwable ex) {
		StringWriter sw = new StringWriter();
		// The full stack trace, including any causes, is captured into sw and appended at the end
		// of the report.
		ex.printStackTrace(new PrintWriter(sw));
		PackageInfo pi = getPackageInfo(ctx);
		// Each line pairs a name with a number in brackets, for example "Version: name(code)" and
		// "Android: release(SDK level)".
		return "Package: " + pi.packageName + "\n"
				+ "Version: " + pi.versionName + "(" + pi.versionCode + ")\n"
				+ "Android: " + Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")\n"
				+ "Device: " + Build.MANUFACTURER + " " + Build.MODEL + "\n"
				+ "Exception: " + ex + "\n" + sw;
	}
}
