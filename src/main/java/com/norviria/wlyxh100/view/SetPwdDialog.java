/*
 * Shows an untitled dialog with a tip and a password field. Each call to show wires the two
 * buttons again, falling back to plain dismissal, and getPwd reads whatever is currently typed.
 */
package com.norviria.wlyxh100.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norviria.wlyxh100.R;

/**
 * 设置6位绑定密码的对话框：提示文字 + 6格密码输入(PassworldTextView)。
 * 确定/取消的监听可为 null，为 null 时按钮只关闭对话框。
 */
public class SetPwdDialog extends Dialog {

	private PassworldTextView pwdView;

	public SetPwdDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Removes the default dialog background so only the layout itself is drawn.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.dialog_setpwd);
		pwdView = (PassworldTextView) findViewById(R.id.edt_password);
	}

	public void show(String tip, View.OnClickListener ok, View.OnClickListener cancel) {
		((TextView) findViewById(R.id.tv_tip)).setText(tip);
		View.OnClickListener dismiss = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		// A supplied listener replaces dismissal entirely, so it must call dismiss itself to close
		// the dialog.
		findViewById(R.id.button_ok).setOnClickListener(ok != null ? ok : dismiss);
		findViewById(R.id.button_cancel).setOnClickListener(cancel != null ? cancel : dismiss);
		show();
	}

	/** 输入的密码，未输满时不足6位 */
	public String getPwd() {
		return pwdView.getText();
	}
}
