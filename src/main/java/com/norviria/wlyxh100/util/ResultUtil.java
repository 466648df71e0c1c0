/*
 * Interprets server responses for screens and turns them into a boolean plus user feedback. Most
 * checks read the "result" and "msg" fields through JsonUtils and show msg as a toast. An empty or
 * null response counts as a connection failure. checkResult also looks at "isBacklogin" first and,
 * when it is set, opens a dialog through setShowbox. That dialog's confirm button ends the session
 * through the shared alertListener, which reads the Context that setShowbox last stored.
 */
package com.norviria.wlyxh100.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.norviria.wlyxh100.vo.LoginVO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultUtil {

	/**
	 * Lazily created on first getInstance call; the method is synchronized so concurrent first
	 * calls build only one instance.
	 */
	private static ResultUtil resultUtil;
	
	/**
	 * Written by setShowbox and read later by alertListener when a dialog button is pressed, so it
	 * always holds the context of the most recent dialog.
	 */
	private Context ctx;
	
	
	
	public static synchronized  ResultUtil getInstance(){
		
		if (resultUtil == null) {
			resultUtil = new ResultUtil();
		}
		
		return resultUtil;
		
	}
	
	
	
	/**
	 * 获取Json对象
	 * @param name 键值
	 * @param param json格式数据
	 * @return
	 */
	public  JSONObject getJSONObject(String name, String param){
		JSONObject j = null;
		try {
			JSONObject jsons = new JSONObject(param);
			if (!jsons.isNull(name)) {
				j = jsons.getJSONObject(name);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return j;
	}
	
	/**
	 * 获取Json数组
	 * @param name
	 * @param param
	 * @return
	 */
	public  JSONArray getJSONArray(String name, String param){
		JSONArray ja = null;
		try {
			JSONObject j = new JSONObject(param);
			if (!j.isNull(name)) {
				ja = j.getJSONArray(name);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ja;
	}
	
	
	
	
	public boolean checkResultSendMsg(String submitResult,Context ctx,String msgOk,String msgError){
		boolean  rel = false;
		try {
			
			// Compares raw status strings: "500" or null gives the network toast, "200" the ok
			// toast and true, "403" the error toast. Any other value shows nothing and returns
			// false.
			if ("500".equals(submitResult) || submitResult == null) {
				ToastUtil.showMessage(ctx, "服务器连接失败,请确认您的网络连接是否正常!");
			} else if ("200".equals(submitResult)) {
				ToastUtil.showMessage(ctx, msgOk);
				rel =true;
			}else if ("403".equals(submitResult)) {
				ToastUtil.showMessage(ctx, msgError);
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return rel;
	}
	
	
	
	
	
	/**
	 * 判断是否成功,不显示提示
	 * @param submitResult
	 * @param ctx
	 * @return
	 */
	public boolean checkResultOnStart(String submitResult,Context ctx){
		boolean  rel = false;
		try {
			
			// Only "success" in the result field, case-insensitive, counts; missing fields or bad
			// JSON give false without any message.
			if (!"".equals(submitResult) && submitResult != null) {
				String result = JsonUtils.getString("result", submitResult);
				
				if ("success".equalsIgnoreCase(result)) {
					rel =true;
				}
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return rel;
	}
	
	
	
	
	/**
	 * 判断是否登录成功,并显示登录成功的提示
	 * @param submitResult
	 * @param ctx
	 * @return
	 */
	public boolean checkLoginResult(String submitResult,Context ctx){
		boolean  rel = false;
		try {
			
			if (!"".equals(submitResult) && submitResult != null) {
				String result = JsonUtils.getString("result", submitResult);
				String msg = JsonUtils.getString("msg", submitResult);
				
				if ("success".equalsIgnoreCase(result)) {
					// msg is shown on success and on failure alike, but only when non-empty.
					if (!TextUtils.isEmpty(msg)) {
						ToastUtil.showMessage(ctx, msg);
					}
					rel =true;
				} else {
					if (!TextUtils.isEmpty(msg)) {
						ToastUtil.showMessage(ctx, msg);
					}
				}
			}else {
				ToastUtil.showMessage(ctx, "服务器连接失败,请确认您的网络连接是否正常!");
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return rel;
	}
	
	
	/**
	 * 判断是否登录成功
	 * @param submitResult
	 * @param ctx
	 * @return
	 */
	public boolean checkLoginResultNoMessage(String submitResult,Context ctx){
		boolean  rel = false;
		try {
			
			// Unlike checkLoginResult, a non-empty reply never shows msg; only an empty reply
			// produces the network toast.
			if (!"".equals(submitResult) && submitResult != null) {
				String result = JsonUtils.getString("result", submitResult);
				
				if ("success".equalsIgnoreCase(result)) {
					rel =true;
				}
			}else {
				ToastUtil.showMessage(ctx, "服务器连接失败,请确认您的网络连接是否正常!");
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return rel;
	}
	

	/**
	 * Shared by both dialog styles in setShowbox; it uses the ctx field rather than the dialog's
	 * own context.
	 */
	DialogInterface.OnClickListener alertListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			WindowsUtil.getInstance().destroyUser(ctx);
		}
	};
	
	
	private void setShowbox(Context context,String msg){
		this.ctx = context;
		if (msg == null) {
			msg = "未知消息";
		}
		
		
		// A message containing 登录 is treated as a forced re-login: it logs a "relogin" analytics
		// event, sets isexit on the login object and shows a single-button dialog. Any other text
		// gets a confirm/cancel dialog where only confirm ends the session.
		if (msg.indexOf("登录") != -1) {
			MobclickAgent.onEvent(context, "relogin");
			LoginVO vo = Setting.getInstance(context).getLogin();
			vo.setIsexit(true);
			// The cast requires the caller's Context to be an Activity; any other Context throws
			// ClassCastException, which checkResult's catch absorbs.
			DialogUtil.showOKDialog((Activity)context, "温馨提示", msg, alertListener);
		}else {
			AlertDialog alertDialog = new AlertDialog.Builder(context)
			.setTitle("温馨提示")
			.setPositiveButton("确定", alertListener )
			.setNegativeButton("取消", null).create();
			alertDialog.setMessage(msg);
			alertDialog.show();	
		}
		
	}
	
	
	/**
	 * 校验返回结果,成功时显示提示
	 * @param submitResult
	 * @param ctx
	 * @return
	 */
	public boolean checkResult(String submitResult,Context ctx){
		return checkResult(submitResult, ctx, true);
	}
	
	/**
	 * 校验返回结果,可以选择成功时是否显示提示
	 * @param submitResult
	 * @param ctx
	 * @param showMessage
	 * @return
	 */
	public boolean checkResult(String submitResult,Context ctx,Boolean showMessage){
		boolean  rel = false;
		try {
			
			if (!"".equals(submitResult) && submitResult != null) {
				String result = JsonUtils.getString("result", submitResult);
				String msg = JsonUtils.getString("msg", submitResult);
				String isBacklogin = JsonUtils.getString("isBacklogin", submitResult);
				
				
				// isBacklogin is checked before result, so a reply with isBacklogin "true" returns
				// false and shows the dialog even if result is "success".
				if ("true".equalsIgnoreCase(isBacklogin)) {
					setShowbox(ctx, msg);
					
				}else if ("success".equalsIgnoreCase(result)) {
					// showMessage silences the toast only on success; failure messages are always
					// shown when non-empty.
					if (!TextUtils.isEmpty(msg)&&showMessage) {
						ToastUtil.showMessage(ctx, msg);
					}
					rel =true;
				} else {
					if (!TextUtils.isEmpty(msg)) {
						ToastUtil.showMessage(ctx, msg);
					}
				}
			}else {
				ToastUtil.showMessage(ctx, "服务器连接失败,请确认您的网络连接是否正常!");
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return rel;
	}
	
	
	
}
