/*
 * Builds standard alert dialogs. createDialog returns a two-button dialog that the caller must
 * show, and showOKDialog shows a single-button dialog at once.
 */
package com.norviria.wlyxh100.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtil {

	/**
	 * 两个按钮的对话框（由调用者show）
	 * @param cancelText 取消按钮，绑定cancelListener（可为null）
	 * @param okText 确定按钮，绑定okListener
	 */
	public static AlertDialog createDialog(Context ctx, String title, String message, String cancelText, String okText,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		return new AlertDialog.Builder(ctx).setTitle(title).setMessage(message)
				.setPositiveButton(okText, okListener)
				.setNegativeButton(cancelText, cancelListener).create();
	}

	/** 只有确定按钮的对话框（如强制更新），不可取消 */
	public static void showOKDialog(Activity act, String title, String message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(act).setTitle(title).setMessage(message)
				.setPositiveButton("确定", okListener).setCancelable(false).show();
	}
}
