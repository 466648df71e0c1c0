/*
 * Handles two push broadcasts. A custom message is dropped when the stored login says the user has
 * exited. Otherwise its extra JSON becomes a MsgPromptVO and is shown as a notification. Both the
 * notification id and the PendingIntent request code come from the type's hashCode, so a new alert
 * of the same type replaces the earlier notification instead of stacking beside it.
 */
package com.norviria.wlyxh100.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.activity.HomeActivity;
import com.norviria.wlyxh100.util.Setting;
import com.norviria.wlyxh100.vo.MsgPromptVO;

import java.util.HashMap;

/**
 * JPush 的广播：自定义消息的附加 JSON 是一条报警(MsgPromptVO: type, imei)，按报警类型发通知
 * (notiMap 计数，同类第2次起标题带次数)，点通知打开首页并带上这条报警("data")；
 * JPush 自己的通知被点开时也打开首页。
 */
public class JPushReceiver extends BroadcastReceiver {

	/**
	 * The map is static, so the counts last as long as the process and are shared by every
	 * receiver instance.
	 */
	public static HashMap<String, Integer> notiMap = new HashMap<String, Integer>();

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
			if (Setting.getInstance(context).getLogin().isIsexit())
				return;// 已退出登录
			String message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
			String extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
			MsgPromptVO vo = JSONObject.parseObject(extra, MsgPromptVO.class);
			// Extras that do not parse, or that carry no type, are skipped, so type.hashCode below
			// never sees null.
			if (vo == null || vo.getType() == null)
				return;
			// The raw JSON and the message text are stored on the VO, so HomeActivity receives
			// both through the "data" extra.
			vo.setContent(extra);
			vo.setTitle(message);
			String type = vo.getType();
			Integer count = notiMap.get(type);
			count = count == null ? 1 : count + 1;
			notiMap.put(type, count);
			// The first alert of a type has no suffix. The third alert of the same type gives
			// count 3 and the title 手表提示(3次).
			String title = "手表提示" + (count >= 2 ? "(" + count + "次)" : "");

			Intent notificationIntent = new Intent(context, HomeActivity.class);
			notificationIntent.putExtra("data", vo);
			int id = type.hashCode();
			// Because the request code is the same per type, FLAG_UPDATE_CURRENT makes the pending
			// intent carry the newest VO rather than the first one.
			PendingIntent contentIntent = PendingIntent.getActivity(context, id,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification notification = new Notification.Builder(context)
					.setSmallIcon(R.drawable.icon).setTicker("手表提示")
					.setContentTitle(title).setContentText(message)
					.setContentIntent(contentIntent).setAutoCancel(true)
					.setDefaults(Notification.DEFAULT_VIBRATE).build();
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
					.notify(id, notification);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
			Intent i = new Intent(context, HomeActivity.class);
			// This flag is needed because the activity is started from a receiver context, not
			// from an activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}
}
