/*
 * Logs the user in and remembers the login choices. onResume refills the form from the stored
 * login data each time the screen returns. The login button gathers the form and device details
 * into one POST. A successful reply stores the user, updates the stored login data and moves on to
 * HomeActivity; on any other reply this class does nothing further.
 */
package com.norviria.wlyxh100.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.wlyxh100.Global;
import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.impl.BaseActivity;
import com.norviria.wlyxh100.util.AppUtil;
import com.norviria.wlyxh100.util.RequestUtil;
import com.norviria.wlyxh100.util.ResultUtil;
import com.norviria.wlyxh100.util.Setting;
import com.norviria.wlyxh100.vo.LoginVO;
import com.norviria.wlyxh100.vo.UserVO;

import java.util.HashMap;

/**
 * 登录界面
 **/
public class LoginActivity extends BaseActivity implements View.OnClickListener, NetAccess.NetAccessListener {
	private MQuery mq;
	private LoginVO logindata;
	private CheckBox savepwdBox, autologinBox;
	/**
	 * Captured when the button is pressed, so edits made while the request runs do not change what
	 * gets saved.
	 */
	private String account, password;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
	}

	@Override
	public void initData() {
		mq = new MQuery(this, true);
	}

	@Override
	public void initView() {
		savepwdBox = (CheckBox) findViewById(R.id.savepwd_checkbox);
		autologinBox = (CheckBox) findViewById(R.id.autologin_checkbox);
		mq.id(R.id.loginBtn).clicked(this);
		mq.id(R.id.forget_pwd_text).clicked(this);
		mq.id(R.id.binding_text).clicked(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		//填入登录缓存(注册后回到此界面时也重新填入)
		logindata = Setting.getInstance(this).getLogin();
		mq.id(R.id.mobileText).text(logindata.getAccount());
		savepwdBox.setChecked(logindata.isIsremberpwd());
		// The password field is filled only when remembering is on, even though autologin alone
		// also stores the password.
		mq.id(R.id.passwordText).text(savepwdBox.isChecked() ? logindata.getPassword() : "");
		autologinBox.setChecked(logindata.getIsAutologin());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginBtn:
			// Read again at every press, so a retry after a failed login sends the current form
			// contents.
			account = mq.id(R.id.mobileText).getText();
			password = mq.id(R.id.passwordText).getText();
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("account", account);
			param.put("password", password);
			TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			param.put("dev_version", android.os.Build.MODEL);
			param.put("dev_imei", mTelephonyMgr.getDeviceId());
			param.put("dev_os_type", "Android");
			param.put("dev_kernel_version", android.os.Build.VERSION.RELEASE);
			param.put("app_version", AppUtil.getselfVersionName(this));
			param = RequestUtil.parse(this, param);
			mq.request().setFlag("login").showDialog(true).setParams(param).byPost(Global.Urls.LOGIN, this);
			break;
		case R.id.forget_pwd_text:
			startActivity(new Intent(this, FindPwdActivity.class));
			break;
		case R.id.binding_text:
			startActivity(new Intent(this, BindingActivity.class));
			break;
		}
	}

	@Override
	public void onAccessComplete(boolean success, String jsonString, VolleyError error, String flag) {
		if (flag.equals("login") && ResultUtil.getInstance().checkResult(jsonString, this, false)) {
			// The data field is parsed separately into a UserVO. The mobile is taken from the
			// typed account, not from the reply.
			UserVO vo = JSONObject.parseObject(JSONObject.parseObject(jsonString).getString("data"), UserVO.class);
			vo.setMobile(account);
			Setting.getInstance(this).setUser(vo);
			//保存登录缓存,自动登录也需要密码
			boolean savepwd = savepwdBox.isChecked();
			logindata.setAccount(account);
			// Example: with remember off and autologin on, the password is still stored because
			// autologin needs it; with both off, an empty string is stored.
			logindata.setPassword(savepwd || autologinBox.isChecked() ? password : "");
			logindata.setIsremberpwd(savepwd);
			logindata.setAutologin(autologinBox.isChecked());
			logindata.setIsexit(false);
			Setting.getInstance(this).setLogin(logindata);
			// finish removes the login screen, so Back from HomeActivity does not return here.
			startActivity(new Intent(this, HomeActivity.class));
			finish();
		}
	}
}
