/*
 * Stores app state in the default SharedPreferences through one process-wide instance. putValue
 * writes primitives and strings natively and serializes other Serializable objects to a string
 * with ObjectUtil. getObject reverses this and can fall back to a fresh instance of the requested
 * class. Several getters keep the decoded object in a field, so later reads return that same
 * object until the matching setter replaces it. setUser also clears the request base fields cached
 * in RequestUtil.
 */
package com.norviria.wlyxh100.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norviria.mquery.ObjectUtil;
import com.norviria.wlyxh100.vo.AppStatVO;
import com.norviria.wlyxh100.vo.AppVersionVO;
import com.norviria.wlyxh100.vo.GroundDymVo;
import com.norviria.wlyxh100.vo.LoginVO;
import com.norviria.wlyxh100.vo.UsedVO;
import com.norviria.wlyxh100.vo.UserVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Setting {
	private SharedPreferences sp;
	/**
	 * Static and shared by all calls; putValue reassigns it from sp.edit() inside the lock before
	 * every write.
	 */
	private static SharedPreferences.Editor editor;
	private static Setting settings;
	
	/**
	 * In-memory copies filled on first read or on set; they are not reloaded when preferences
	 * change elsewhere.
	 */
	private LoginVO loginvo;
	private UserVO uservo;
	private UsedVO usedvo;
	private AppStatVO appstat;
	private List<GroundDymVo> grounddymcache;
	
	
	/**
	 * 获取实例
	 * @param ctx
	 * @return
	 */
	public static synchronized Setting getInstance(Context ctx){
		if (settings == null) {
			settings = new Setting(ctx);
		}
		return settings;
	}
	
	/**
	 * Only the first Context passed to getInstance is used; later calls get the same instance
	 * whatever context they pass.
	 */
	private Setting(Context ctx){
		sp=PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	///==================================公用调用===========================//
	/**
	 * 获取登录页面是否保存密码
	 * @return
	 */
	public  boolean getIsSavePwd() {
		return sp.getBoolean("savepwd", false);
	}
	
	///==================================地面图标缓存===========================//
	/**
	 * 获取地面图标缓存
	 * @return
	 */
	public List<GroundDymVo> getGroundCache(){
		// Stored as a serialized ArrayList; a read with nothing decodable yields an empty list
		// from the no-arg constructor.
		if(grounddymcache==null)
			grounddymcache = getObject("grounddymcache", ArrayList.class);
		return grounddymcache;
	}
	
	/**
	 * 设置地面路图标缓存
	 * @return
	 */
	public boolean setGroundCache(List<GroundDymVo> grounddymcache) {
		this.grounddymcache = grounddymcache;
		return putValue("grounddymcache", grounddymcache);
	}
	
	///==================================版本控制===========================//
	/**
	 * 获取保存的switch_version_code值
	 * @return
	 */
	public String getVersionCode() {
		return sp.getString("switch_version_code", "");
	}

	/**
	 * 设置switch_version_code值
	 * @param versionCode
	 */
	public  void setVersionCode(String versionCode) {
		putValue("switch_version_code", versionCode);
	}
	public void setLastVersion(AppVersionVO version) {
		putValue("lastversion", version);
	}
	
	public AppVersionVO getLastVersion( ) {
		return getObject("lastversion",AppVersionVO.class);
	}
	
	///==================================系统配置===========================//
	/**
	 * 获取当前用户信息
	 * @return
	 */
	public UserVO getUser(){
		if (uservo == null) {
			uservo = getObject("user_vo", UserVO.class);
		}
		return uservo;
	}
	/**
	 * 设置当前用户信息
	 * @param uservo
	 */
	public void setUser(UserVO uservo){
		this.uservo = uservo;
		putValue("user_vo", uservo);
		// Clearing the base map makes the next RequestUtil.parse rebuild secretkey and mobile from
		// this user.
		RequestUtil.basemap = null;
	}
	/**
	 * 获得登录对象--登录后用户信息
	 * @return
	 */
	public LoginVO getLogin() {
		// loginvo is not assigned here, so until setLogin runs, each call decodes a new object
		// from storage.
		return loginvo==null?getObject("login_vo", LoginVO.class):loginvo;
	}
	/**
	 * 设置登录对象--登录后用户信息
	 * @param lloginvo
	 */
	public void setLogin(LoginVO lloginvo) {
		this.loginvo = lloginvo;
		putValue("login_vo", lloginvo);
	}

	/**
	 * 获取当前的选择件
	 * @return
	 */
	public UsedVO getUsedChooice(){
		if (usedvo == null) {
			usedvo = getObject("usedchooice", UsedVO.class);
		}
		return usedvo;
	}
	
	/**
	 * 设置当前选择件
	 * @return
	 */
	public boolean setUsedChooice(UsedVO uvo){
		usedvo = uvo;
		return putValue("usedchooice", uvo);
	}
	
	/**
	 * 获取我的机具
	 * @return
	 */
	public List<UsedVO> getMydevices(){
		// Not cached: each call decodes a new list from storage.
		return getObject("mydevices", ArrayList.class);
	}
	
	/**
	 * 设置我的机具
	 * @param data
	 * @return
	 */
	public boolean setMydevices(List<UsedVO> data){
		return putValue("mydevices", data);
	}
	
	/**
	 * 获取服务器的App状态值
	 * @return
	 */
	public AppStatVO getAppStat(){
		if (appstat == null) {
			appstat = getObject("appstat", AppStatVO.class);
		}
		return appstat;
	}
	
	/**
	 * 设置服务器的App状态值
	 * @param asvo
	 * @return
	 */
	public boolean setAppStat(AppStatVO asvo){
		this.appstat = asvo;
		return putValue("appstat", asvo);
	}
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * 放置对象到setting对象
	 * @param key 
	 * @param value 对象,为空时保存空字符串
	 */
	public  boolean putValue(String key,Object value){
		
		//根据传值类型的不同,传递给editor不同的值
		synchronized (sp) {
			// All writes and reads lock on sp, so one thread's edit-and-commit does not interleave
			// with another's.
			editor=sp.edit();
			if(value instanceof Boolean){
				editor.putBoolean(key, (Boolean)value);
			} else if(value instanceof Float){
				editor.putFloat(key, (Float)value);
			} else if(value instanceof Integer){
				editor.putInt(key, (Integer)value);
			} else if(value instanceof Long){
				editor.putLong(key, (Long)value);
			} else if(value instanceof String){
				editor.putString(key, (String)value);
			} else if(value instanceof Serializable){
				editor.putString(key, ObjectUtil.toString((Serializable)value));
			} else if(value == null) {
				// A value that is neither null nor of these types adds nothing, and the commit
				// below then writes no change.
				editor.putString(key, "");
			}
			// commit writes synchronously and returns whether the write succeeded; callers such as
			// setAppStat pass that result on.
			return editor.commit();
		}
		
	}
	
	
	
	/**
	 * 获取Object值
	 * @param key
	 * @return
	 */
	public Object getObject(String key) {
		synchronized (sp) {
			String str = sp.getString(key, "");
			return ObjectUtil.toObject(str);
		}
		
	}

	
	
	
	
	
	/**
	 * 获取object 数据值,没有保存值时返回新建的实例
	 * @param key 键值
	 * @param cls 类型
	 * @return
	 */
	public <T> T getObject(String key, Class<T> cls){
		synchronized (sp) {
			try {
				String str = sp.getString(key, "");
				// Unchecked cast: if the stored object is of another type, the ClassCastException
				// shows up at the caller's assignment, not here.
				T t = (T) ObjectUtil.toObject(str);
				if (t == null) {
					// Requires a public no-arg constructor; if creation fails, the exception is
					// caught and null is returned.
					t = cls.newInstance();
				}
				return t;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
	}

	
}
