/*
 * Runs a registration screen that binds a phone number to the device described by the RegisterVO
 * passed in the launch extras. A validation code is requested first; when the server accepts that
 * request, an SMS receiver is registered to fill the code in automatically and a 60-step countdown
 * locks the send button. Submitting checks the form and posts the number, password, code and the
 * device fields. The register response is then saved through Setting as the login record. A
 * delayed background task loads the app state so that a one-time guide overlay can be shown over
 * the mobile field.
 */
package com.norviria.wlyxh100.activity;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;

import com.android.http.LoadControler;
import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.mquery.UiThread;
import com.norviria.wlyxh100.Global;
import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.impl.ActivityManager;
import com.norviria.wlyxh100.impl.BaseActivity;
import com.norviria.wlyxh100.receiver.SMSBroadcastReceiver;
import com.norviria.wlyxh100.util.LogUtil;
import com.norviria.wlyxh100.util.RequestUtil;
import com.norviria.wlyxh100.util.ResultUtil;
import com.norviria.wlyxh100.util.Setting;
import com.norviria.wlyxh100.util.ToastUtil;
import com.norviria.wlyxh100.util.ValidateUtil;
import com.norviria.wlyxh100.view.GuideView3;
import com.norviria.wlyxh100.vo.AppStatVO;
import com.norviria.wlyxh100.vo.LoginVO;
import com.norviria.wlyxh100.vo.RegisterVO;

import java.util.HashMap;

//用户注册
public class RegisterActivity extends BaseActivity implements android.view.View.OnClickListener, NetAccess.NetAccessListener,
		UiThread.UIThreadEvent {

	ImageButton title_left;

	private LoadControler getvalidLoadcontroler;
	private LoadControler registerLoadcontroler;

	private String mobile;
	private String pwd;

	private RegisterVO regvo;

	private MQuery mq;

	private SMSBroadcastReceiver mSMSBroadcastReceiver;

	/**
	 * Intent action for incoming SMS broadcasts, used to filter what the receiver in
	 * setShortMessage gets.
	 */
	private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
	private Handler handler = new Handler();
	/**
	 * Countdown value shared by onAccessComplete, which resets it to 60, and runnable, which
	 * decrements it once per second.
	 */
	private int count = 60;
	private AppStatVO appstatvo;

	@Override
	public void initData() {
		// mq is created here and every view and network call in initView and later relies on it,
		// so this must run before initView.
		mq = new MQuery(this,true);
		try {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				regvo = (RegisterVO) extras.getSerializable("reg_info_vo");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void initView() {
		mq.id(R.id.sendvalid_btn).clicked(this);
		mq.id(R.id.title_text).clicked(this);
		mq.id(R.id.submitBtn).clicked(this);
		mq.id(R.id.sim_num).clicked(this);
		mq.id(R.id.mobile_edit).textChanged(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}

				// Keeps the send-code button enabled and white only while the typed text passes
				// the mobile check, so getValid is normally reached with a plausible number.
				@Override
				public void afterTextChanged(Editable s) {
					String mob = mq.id(R.id.mobile_edit).getText().toString();
					if (ValidateUtil.getInstance().isMobile(mob)) {
						mq.id(R.id.sendvalid_btn).enabled(true);
						mq.id(R.id.sendvalid_btn).textColor(getResources().getColor(R.color.white));
	                 }else{
	                	 mq.id(R.id.sendvalid_btn).enabled(false);
	                	 mq.id(R.id.sendvalid_btn).textColor(getResources().getColor(R.color.reg_remarkcolor));
	                 }
				} 
	            
	        });
		// Schedules the "guide" task one second later; runInThread loads the app state and runInUi
		// shows the overlay.
		mq.uithread().setRunDelay(1000).setFlag("guide").start(this);
	}

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.binding_account);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_text:
			this.finish();
			break;
		case R.id.sendvalid_btn:
			getValid();
			break;
		case R.id.submitBtn:
			submit();
			break;
		}
	}

	//注册
	private void submit() {
		try {

			mobile = mq.id(R.id.mobile_edit).getText().toString();
			String validcode = mq.id(R.id.valid_edit).getText().toString();
			pwd = mq.id(R.id.pwd_edit).getText().toString();
			String okpwd = mq.id(R.id.okpwd_edit).getText().toString();

			// Rejects the number stored in regvo's SIM field before the emptiness and format
			// checks; regvo comes only from the launch extras, and any exception in this method is
			// caught and printed below.
			if (regvo.getSim().equals(mobile)) {
				ToastUtil.showMessage(this, "请您填写当前手机号码，而不是手表中手机号码！");
				return;
			}
			if (TextUtils.isEmpty(mobile)) {
				ToastUtil.showMessage(this, "手机号码必填");
				return;
			} else if (!ValidateUtil.getInstance().isMobile(mobile)) {
				ToastUtil.showMessage(this, "填写正确格式的手机号码");
				return;
			} else if (TextUtils.isEmpty(validcode)) {
				ToastUtil.showMessage(this, "验证码必须填写");
				return;
			} else if(pwd.length()<6 || pwd.length()>20){
				ToastUtil.showMessage(this, "请输入6-20位的密码!");
				return;
			}

			if (TextUtils.isEmpty(pwd)) {
				ToastUtil.showMessage(this, "密码必须填写");
				return;
			} else if (TextUtils.isEmpty(okpwd)) {
				ToastUtil.showMessage(this, "确认密码必须填写");
				return;
			} else if (!okpwd.equals(pwd)) {
				ToastUtil.showMessage(this, "两次密码输入不相同");
				return;
			} else {
				HashMap<String, String> params = new HashMap<String, String>();
				
				params.put("reg_mobile", mobile);
				params.put("reg_password", pwd);
				params.put("reg_valid_number", validcode);
				params.put("reg_os_type", "Android");
				params.put("reg_imei", regvo.getDeviceImei());
				params.put("reg_name", regvo.getDeviceName());
				params.put("reg_sim", regvo.getSim());
				
				// RequestUtil.parse may rewrite the map, so the returned map replaces the local
				// one before posting.
				params = RequestUtil.parse(this, params);

				// The "post_register" flag is what onAccessComplete uses to tell this response
				// from the code request.
				mq.request().setFlag("post_register").showDialog(false).setParams(params)
						.byPost(Global.Urls.REG, this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	//获取验证码
	private void getValid() {

		try {
			String mb = mq.id(R.id.mobile_edit).getText().toString();
			if (TextUtils.isEmpty(mb)) {
				ToastUtil.showMessage(this, "手机号码必填");
				return;
			}

			if (!ValidateUtil.getInstance().isMobile(mb)) {
				ToastUtil.showMessage(this, "填写正确格式的手机号码");
				return;
			}

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("reg_mobile", mb + "");
			params = RequestUtil.parse(this, params);
			
			mq.request().setFlag("post_valid_code").showDialog(false).setParams(params)
					.byPost(Global.Urls.SUBMITREGMOBILE, this);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 在 activity销毁的时候取消网络请求任务
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (getvalidLoadcontroler != null) {
			getvalidLoadcontroler.cancel();
		}
		if (registerLoadcontroler != null) {
			registerLoadcontroler.cancel();
		}
		handler.removeCallbacks(runnable);
		if (mSMSBroadcastReceiver != null) {
			unregisterReceiver(mSMSBroadcastReceiver);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onAccessComplete(boolean success, String result, VolleyError error, String flag) {

		// Empty results and failed checks leave the countdown unstarted, so the user can ask for a
		// code again at once.
		if(flag.equals("post_valid_code")){
			LogUtil.showlog("注册绑定设备返回的结果是:"+result);
			if(TextUtils.isEmpty(result)){
				return;
			}
			if (ResultUtil.getInstance().checkResult(result, this)) {
				try {
					setShortMessage();
					count = 60;
					// A zero delay starts the first tick right away, showing the count 60 before
					// the first one-second wait.
					handler.postDelayed(runnable, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if(flag.equals("post_register")){
			LogUtil.showlog("mob:"+mobile);
			LogUtil.showlog("注册绑定设备返回的结果是:"+result);
			// The login record is saved in both branches; on failure only the account and password
			// are cleared, while the remember and exit flags stay true.
			LoginVO loginvo = new LoginVO();
			loginvo.setAccount(mobile);
			loginvo.setPassword(pwd);
			loginvo.setIsremberpwd(true);
			loginvo.setIsexit(true);
			
			if (ResultUtil.getInstance().checkLoginResult(result, this)) {
				LogUtil.showlog("success");
				// Closes BindingActivity through the shared activity manager as well as this
				// screen after a successful registration.
				ActivityManager.getInstance().finishActivity(BindingActivity.class);
				this.finish();
			}else{
				LogUtil.showlog("false");
				loginvo.setAccount("");
				loginvo.setPassword("");
			}
			Setting.getInstance(this).setLogin(loginvo);
		}
	}

	public void setShortMessage() {
		// Unregisters any earlier receiver first, so repeated code requests leave only one
		// receiver registered.
		if (mSMSBroadcastReceiver != null) {
			unregisterReceiver(mSMSBroadcastReceiver);
		}
		mSMSBroadcastReceiver = new SMSBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(ACTION);
		// 优先级加最高优先级
		intentFilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(mSMSBroadcastReceiver, intentFilter);
		mSMSBroadcastReceiver.setOnReceivedMessageListener(new SMSBroadcastReceiver.MessageListener() {

			@Override
			public void onReceived(String message) {
				// Takes the text between the first 为 character and the first full-width opening
				// parenthesis, e.g. with 为 at index 3 and （ at index 10 it fills in substring(4,
				// 10), six characters. If （ is absent, end is -1 and nothing is filled in.
				int start = message.indexOf("为") + 1;
				int end = message.indexOf("（");
				// 短信格式不符时不填写验证码
				if (end >= start) {
					mq.id(R.id.valid_edit).text(message.substring(start, end));
				}
			}

		});
	}

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// With count reset to 60, ticks show 60 down to 1 one second apart, and the tick at 0
			// restores the button, so the lock lasts about 60 seconds.
			if (count > 0) {
				mq.id(R.id.sendvalid_btn).enabled(false);
				mq.id(R.id.sendvalid_btn).text(getResources().getString(R.string.binding_sendvalid_text) + "(" + count + ")");
				mq.id(R.id.sendvalid_btn).textColor(getResources().getColor(R.color.reg_remarkcolor));
				count--;
				handler.postDelayed(this, 1000);
			} else {
				mq.id(R.id.sendvalid_btn).enabled(true);
				mq.id(R.id.sendvalid_btn).text(getResources().getString(R.string.binding_sendvalid_text));
				mq.id(R.id.sendvalid_btn).textColor(getResources().getColor(R.color.white));
				// No new post is made in this branch, so this only clears any pending copy and the
				// countdown stops.
				handler.removeCallbacks(runnable);
			}
		}

	};

	@Override
	public Object runInThread(String flag, Object params, UiThread.Publisher publisher) {
		if(flag.equals("guide")){
			// The app state is read off the UI thread and kept in appstatvo for runInUi.
			appstatvo = Setting.getInstance(this).getAppStat();
		}
		return null;
	}

	@Override
	public void runInUi(String flag, Object result, boolean isComplete, float progress) {
		// Relies on runInThread having set appstatvo for the same "guide" flag before this
		// callback runs.
		if(flag.equals("guide") && !appstatvo.isHasReadRegister()){
			LogUtil.showlog("显示介绍页面");
			int[] viewids = new int[]{R.id.mobile_edit};
			String[] contents = new String[]{"请您填写当前手机号码，而不是手表中手机号码！"};
			final GuideView3 guiview = new GuideView3(this);
			guiview.showInActivity(this, viewids, contents, new GuideView3.GuideEvent() {
				
				@Override
				public void onGuideFinish(View view) {
					LogUtil.showlog("view:"+view);
					view.setVisibility(View.GONE);
					// Storing the read flag keeps the overlay from being shown again on later
					// visits.
					appstatvo.setHasReadRegister(true);
					Setting.getInstance(RegisterActivity.this).setAppStat(appstatvo);
				}
			});
		}
	}
}
