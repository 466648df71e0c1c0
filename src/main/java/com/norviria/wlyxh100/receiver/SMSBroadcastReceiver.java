/*
 * Joins the bodies of all PDUs in one SMS broadcast, in order, and passes the text to the listener
 * set through setOnReceivedMessageListener. If no listener is set, the text is discarded.
 */
package com.norviria.wlyxh100.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

/**
 * 收到短信(android.provider.Telephony.SMS_RECEIVED)时把短信正文交给 MessageListener。
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {

	private MessageListener mMessageListener;

	public interface MessageListener {
		void onReceived(String message);
	}

	public void setOnReceivedMessageListener(MessageListener messageListener) {
		mMessageListener = messageListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Object[] pdus = (Object[]) intent.getExtras().get("pdus");
		StringBuilder body = new StringBuilder();
		// A long message can arrive split across several PDUs, and joining them in order restores
		// the full body.
		for (Object pdu : pdus) {
			body.append(SmsMessage.createFromPdu((byte[]) pdu).getMessageBody());
		}
		if (mMessageListener != null)
			mMessageListener.onReceived(body.toString());
	}
}
