/*
 * Opens a file with the system installer view, by file URI and APK MIME type. NEW_TASK lets a
 * non-activity context make this call.
 */
package com.norviria.wlyxh100.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class OpenFileUtil {

	/** 打开（安装）下载的apk */
	public static void openFile(Context ctx, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		ctx.startActivity(intent);
	}
}
