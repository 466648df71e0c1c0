/*
 * Runs the startup screen, but it decides on updates from the version info cached at the previous
 * launch instead of waiting for the server. The delayed background task does the same setup and
 * returns the cached version. runInUi then posts a fresh update check and either shows an update
 * dialog from the cached data or goes to centerApp. The "update" reply only refreshes the cache
 * for the next launch, while the "login" reply routes to HomeActivity or LoginActivity. The mq
 * field, the appversion field and logindata are shared across these callbacks.
 */
package com.norviria.wlyxh100.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.Mdb;
import com.norviria.mquery.NetAccess;
import com.norviria.mquery.UiThread;
import com.norviria.wlyxh100.Global;
import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.impl.BaseActivity;
import com.norviria.wlyxh100.receiver.BaiduMapReceiver;
import com.norviria.wlyxh100.service.DownLoadService;
import com.norviria.wlyxh100.util.AppUtil;
import com.norviria.wlyxh100.util.DialogUtil;
import com.norviria.wlyxh100.util.LogUtil;
import com.norviria.wlyxh100.util.RequestUtil;
import com.norviria.wlyxh100.util.ResultUtil;
import com.norviria.wlyxh100.util.Setting;
import com.norviria.wlyxh100.util.ToastUtil;
import com.norviria.wlyxh100.vo.AppVersionVO;
import com.norviria.wlyxh100.vo.LoginVO;
import com.norviria.wlyxh100.vo.TalkVO;
import com.norviria.wlyxh100.vo.UserVO;

import java.io.File;
import java.util.HashMap;

/**
 * 欢迎界面
 **/
public class WelcomeActivity2 extends BaseActivity implements UiThread.UIThreadEvent,NetAccess.NetAccessListener{
	/**
	 * Holds the version from the cache, then whatever the "update" reply parsed.
	 */
	private AppVersionVO appversion;
	/**
	 * Filled by centerApp, and read when the login reply arrives.
	 */
	private LoginVO logindata;
	/**
	 * Null if setup failed before registration.
	 */
	private BaiduMapReceiver mReceiver;
	private MQuery mq;
	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);
	}
	@Override
	public void initData() {
		mq = new MQuery(this, true);
	}
	@Override
	public void initView() {
		// The "init" flag ties this delayed task to runInThread and runInUi.
		mq.uithread().setRunDelay(1000).setFlag("init").start(this);
	}

	@Override
	public Object runInThread(String flag, Object data, UiThread.Publisher puber) {
		if(flag.equals("init")){
			// Any failure skips the remaining setup and returns null. The UI step then treats that
			// as no cached version.
			try {
				//创建文件夹
				new File(Global.APPPATH).mkdirs(); 
				new File(Global.CACHEPATH).mkdirs(); 
				new File(Global.AUDIORECORDER).mkdirs(); 
				new File(Global.LOGPATH).mkdirs(); 
				JPushInterface.setDebugMode(LogUtil.isDebug); 	// 按调试开关设置 JPush 日志
		        JPushInterface.init(this.getApplicationContext());     		// 初始化 JPush
		        Mdb db = new Mdb(this);
		        db.updataTable(TalkVO.class);
		        //注册广播
				IntentFilter iFilter = new IntentFilter();
				iFilter.addAction("permission check error");
				iFilter.addAction("network error");
				mReceiver = new BaiduMapReceiver();
				registerReceiver(mReceiver, iFilter);	//注册上
		        //读取本地缓存的版本信息
		        appversion = Setting.getInstance(this).getLastVersion();
				LogUtil.showlog("localversion:"+JSONObject.toJSONString(appversion));
				// Null on first launch, when nothing is cached.
				return appversion;
			} catch (Exception e) {
			}
		}
		return null;
	}

	@Override
	public void runInUi(String flag, Object data, boolean isPublish, float rate) {
		if(flag.equals("init")){
			//检测更新,结果存入缓存供下次启动使用
			HashMap<String, String> param = new HashMap<String, String>();
			param = RequestUtil.parse(this, param);
			// This reply is only cached. It does not change what this launch shows.
			mq.request().setFlag("update").setParams(param).byPost(Global.Urls.UPDATE, this);
			//按本地缓存的版本信息检查更新
			if(data!=null){
				// runInThread set this field to the object it returned, so it matches data.
				final AppVersionVO lastversion = appversion;
				//比较版本
				int locVersionCode = AppUtil.getselfVersionCode(this);
				// Cached server version number against the installed version code. For example, 7
				// against 6 prompts, while 6 against 6 falls through to login.
				if(lastversion.getVersionNumber()>locVersionCode){
					//强制更新
					if(lastversion.getIsMust()!=null&&lastversion.getIsMust()){
						DialogUtil.showOKDialog(this, "必须更新版本才能使用!","更新说明:\n"+lastversion.getRemark(), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								updateApp(lastversion);
							}
						});
						// Stops here so login does not start behind the forced dialog.
						return;
					}else{
						//提示更新
						DialogUtil.createDialog(this, "更新到最新版本?", "更新说明:\n"+lastversion.getRemark(), "取消","立即更新", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								updateApp(lastversion);
							}
						},new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								//登陆
								centerApp();
							}
						}).show();
						// Login starts only if the user cancels.
						return;
					}
				}
			}
			//登陆
			centerApp();
		}
	}

	/**
	 * 自动登录,无登录缓存时进入登录界面
	 **/
	private void centerApp(){
		//获取登录缓存
		logindata = Setting.getInstance(this).getLogin();
		//检查登录缓存
		if(logindata.getIsAutologin()&&logindata.getPassword()!=null){
			//登陆
			mq.id(R.id.tv_loading).text("正在验证登陆...");
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("account", logindata.getAccount());
			param.put("password",logindata.getPassword());
			TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService( Context.TELEPHONY_SERVICE );
			// Device details are sent with the credentials.
			String imei = mTelephonyMgr.getDeviceId();
			param.put("dev_version", android.os.Build.MODEL);
			param.put("dev_imei",imei);
			param.put("dev_os_type","Android");
			param.put("dev_kernel_version", android.os.Build.VERSION.RELEASE);
			param.put("app_version",AppUtil.getselfVersionName(this));
			param = RequestUtil.parse(this, param);
			mq.request().setParams(param).setFlag("login").byPost(Global.Urls.LOGIN, this);
		}else{
			if(!isFinishing()){
				startActivity(new Intent(this,LoginActivity.class));
			}
		}
	}
	
	/**
	 * 更新软件
	 **/
	private void updateApp(AppVersionVO lastversion){
		//获取更新路径
		String url = lastversion.getUpdateUri();
		// For example, version code 9 at time 4321 gives APPPATH/XH100_9_4321.apk.
		String filapath = Global.APPPATH + "/XH100_"+lastversion.getVersionCode()+"_"+System.currentTimeMillis()+".apk";
		//检查更新路径,启动服务
		if(TextUtils.isEmpty(url)){
			ToastUtil.showMessage(this, "url错误!");
			centerApp();
		}else{
			DownLoadService.startDown(this, url,filapath);
			// Clearing the cache stops the same prompt from showing on the next launch.
			Setting.getInstance(this).setLastVersion(null);
			finish();
		}
	}
	//网络请求返回
	@Override
	public void onAccessComplete(boolean success, String jsonString, VolleyError error, String flag) {
		// Replies to a closing screen are ignored.
		if(!isFinishing()){
			if(flag.equals("login")){//登陆
				if(ResultUtil.getInstance().checkResult(jsonString, this,false)){
					// The user comes from "data", and its mobile from the cached account.
					UserVO vo = JSONObject.parseObject(JSONObject.parseObject(jsonString).getString("data"), UserVO.class);
					vo.setMobile(logindata.getAccount());
					Setting.getInstance(this).setUser(vo);
					startActivity(new Intent(this,HomeActivity.class));
				}else{
					startActivity(new Intent(this,LoginActivity.class));
				}
			}else if(flag.equals("update")){
				// Unlike the login branch, ResultUtil does not check this reply. Parse errors are
				// swallowed and leave the previous cache in place.
				try {
					appversion = JSONObject.parseObject(JSONObject.parseObject(jsonString).getString("data"), AppVersionVO.class);
					Setting.getInstance(this).setLastVersion(appversion);
				} catch (Exception e) {
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guards against a receiver that was never registered.
		if(mReceiver!=null){
			unregisterReceiver(mReceiver);	
		}
	}

}
