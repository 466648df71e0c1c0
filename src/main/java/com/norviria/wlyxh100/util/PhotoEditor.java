/*
 * Bitmap helpers: download an image over HTTP, make a grayscale copy, and encode a bitmap as
 * single-line Base64 JPEG.
 */
package com.norviria.wlyxh100.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PhotoEditor {

	/** 下载网络图片（阻塞，在子线程调用），失败返回null */
	public static Bitmap getNetBitmap(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and each read give up after 10 s. A timeout lands in the catch and
			// returns null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			conn.disconnect();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 灰度图（离线设备头像） */
	public static Bitmap bitmap2Gray(Bitmap bmp) {
		Bitmap gray = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		ColorMatrix cm = new ColorMatrix();
		// Saturation 0 turns each pixel into a gray of matching brightness and keeps alpha. The
		// source bitmap is left unchanged.
		cm.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		new Canvas(gray).drawBitmap(bmp, 0, 0, paint);
		return gray;
	}

	/** 图片转Base64字符串（JPEG） */
	public static String bitmaptoString(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		// NO_WRAP keeps the result on one line, with no line breaks inserted. Quality 100 gives
		// the largest JPEG.
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
