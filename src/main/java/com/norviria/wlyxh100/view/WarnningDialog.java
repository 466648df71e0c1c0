/*
 * Fills an alarm dialog with a watch name plus an icon and text chosen from the alarm type, and
 * lets the user pick a reminder interval. Each change of the radio choice posts the chosen
 * button's label through ClassConcrete. The buttons are rewired on every show, with dismissal as
 * the fallback.
 */
package com.norviria.wlyxh100.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.impl.ClassConcrete;

/**
 * 手表报警对话框：手表名、报警类型(pzbj碰撞 / tlbj摘下 / dlbz低电 / lkzl离开围栏)的图标和说明，
 * 以及再次提醒的间隔(10/30/60分钟)。选中的间隔文字(如"30分钟")经 ClassConcrete 发给观察者，
 * 首页收到后在确定时提交。
 */
public class WarnningDialog extends Dialog {

	public WarnningDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.dialog_warnning);
		RadioGroup group = (RadioGroup) findViewById(R.id.time);
		// The default is set before the listener is attached, so it is not posted; observers only
		// hear later changes.
		group.check(group.getChildAt(0).getId());// 默认10分钟
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton button = (RadioButton) group.findViewById(checkedId);
				ClassConcrete.getInstance().postDataUpdate(button.getText().toString());
			}
		});
	}

	public void show(String name, String type, View.OnClickListener ok, View.OnClickListener cancel) {
		// Any type not matched below, including pzbj and null, keeps this collision icon and text.
		int icon = R.drawable.icon_warnning_drop, text = R.string.collision_warinning;
		if ("tlbj".equals(type)) {
			icon = R.drawable.icon_warnning_watch;
			text = R.string.watch_drop_warinning;
		} else if ("dlbz".equals(type)) {
			icon = R.drawable.icon_warnning_power;
			text = R.string.low_power_warnning;
		} else if ("lkzl".equals(type)) {
			icon = R.drawable.icon_warnning_geofece;
			text = R.string.geofence_warnning;
		}
		((ImageView) findViewById(R.id.icon_warnning)).setImageResource(icon);
		((TextView) findViewById(R.id.name)).setText(name);
		((TextView) findViewById(R.id.tv_tip)).setText(text);
		View.OnClickListener dismiss = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		// A supplied listener replaces dismissal, so it has to close the dialog itself.
		findViewById(R.id.button_ok).setOnClickListener(ok != null ? ok : dismiss);
		findViewById(R.id.button_cancel).setOnClickListener(cancel != null ? cancel : dismiss);
		show();
	}
}
