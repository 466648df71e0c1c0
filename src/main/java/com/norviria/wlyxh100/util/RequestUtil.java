/*
 * Builds the form map for a server request by wrapping the caller's parameters as one fastjson
 * string under "param". Three base fields taken from the stored user and the app version code are
 * added beside it.
 */
package com.norviria.wlyxh100.util;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.norviria.wlyxh100.vo.UserVO;

import java.util.HashMap;

public class RequestUtil {

	
	/**
	 * Lazily built and kept across calls; Setting.setUser resets it to null so the next parse
	 * rebuilds it for the new user.
	 */
	public static HashMap<String,String> basemap;
	
	
	public static  HashMap<String,String> parse(Context ctx,HashMap<String,String> map){
		
		

		if (basemap == null) {
			basemap = new HashMap<>();
			
			///初始化基本参数
			UserVO user = Setting.getInstance(ctx).getUser();
			
			basemap.put("secretkey",user.getSecret_key());
			basemap.put("mobile",user.getMobile());
			basemap.put("code",String.valueOf(AppUtil.getselfVersionCode(ctx)));
		}
		
	
		HashMap<String, String> rermap = new HashMap<String, String>();
		rermap.put("param", JSONObject.toJSONString(map));
		// The base keys (secretkey, mobile, code) never collide with "param", so both parts
		// survive the merge.
		rermap.putAll(basemap);
		
		return rermap;
		
	}
}
