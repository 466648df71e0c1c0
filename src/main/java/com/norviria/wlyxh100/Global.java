/*
 * Collects the app's shared constants: directories on external storage, activity request codes,
 * flag key strings, socket connection settings, server endpoint URLs and broadcast action names.
 * Every directory path builds on SDCARDPATH and every endpoint on Urls.ROOT, so changing either
 * base moves everything derived from it.
 */
package com.norviria.wlyxh100;

import android.os.Environment;

public class Global {
	/**
	 * This is read from Environment once, when Global is first loaded. It is therefore not a
	 * compile-time constant, and the directory strings built on it stay fixed at that value for
	 * the life of the process.
	 */
	public final static String SDCARDPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	// 根目录
	public final static String APPPATH = SDCARDPATH + "/yunxun/xuehu100";
	// 缓存目录
	public final static String CACHEPATH = APPPATH + "/cache";
	// 异常目录
	public final static String CRASHPATH = APPPATH + "/crash";
	// 音频目录
	public final static String AUDIORECORDER = APPPATH + "/audio";
	// 日志目录
	public final static String LOGPATH = APPPATH + "/log";
	// 图片存放目录
	public final static String PICTURE = APPPATH + "/picture";

	// Activity跳转标识
	public static final int SCANNIN_GREQUEST_CODE = 101;
	// 选取照片或是拍照返回时回调标识
	public static final int IMAGE_ALBUMS_CODE = 102;
	// 选取本地图片返回时回调标识
	public static final int IMAGE_ADD_CODE = 103;
	// 图库
	public static final int NONE = 0;
	// 拍照
	public static final int PHOTOHRAPH = 1;
	// 缩放
	public static final int PHOTOZOOM = 2;
	// 剪切
	public static final int PHOTORESOULT = 3;
	// 关联类型
	public static final String IMAGE_UNSPECIFIED = "image/*";

	// 状态标志
	public class Flags {
		// 已提交过的列表
		public static final String savelist = "savelist";
		// 用户信息列表
		public static final String savedata = "savedata";
		// 手机号绑定
		public static final String bind = "bindcode";
		// 初始化
		public static final String init = "init";
		// 坐标未找到
		public static final String getloc = "waitgetloc";
		// 上线
		public static final String updataline = "upline";
		// 引导
		public static final String guide = "guide";
		// 是否需要重新获取到当前设备名称
		public static final String getname = "getname";
		// 孩子筛选器
		public static final String showPopChild = "showPopChild";
		// 选中孩子
		public static final String chooiceChild = "chooicechild";
	}

	/**
	 * Holds the socket protocol selectors, the server endpoint and the buffer sizes. Both buffers
	 * are 1024*32-1, which is 32767 bytes.
	 */
	public class SOCKET {

		// 指定连接协议类型
		public static final int CONNECT_KG = 0;
		/**
		 * Several selectors share values: CONNECT_KG and CONNECT_KG_GB are both 0, and
		 * LOCATE_TRACK_KG and LOCATE_TRACK_KG_KQ are both 1. They cannot be told apart by value
		 * alone.
		 */
		public static final int CONNECT_KG_KQ = 1;

		// 指定连接协议类型公共部分
		public static final int CONNECT_KG_GB = 0;

		public static final int LOCATE_TRACK_KG = 1;
		public static final int LOCATE_TRACK_KG_KQ = 1;

		public static final int LOCATE_TRACK_KG_GB = 0;

		// 服务器地址
		public static final String CONNECT_IP = "203.0.113.10";
		// 服务器端口
		public static final int CONNECT_PORT = 9530;
		// 接收缓冲
		public static final int READ_BUFFER_SIZE = 1024 * 32 - 1;
		// 发送缓冲
		public static final int WRTE_BUFFER_SIZE = 1024 * 32 - 1;
	}

	// 网络接口
	public class Urls {
		/**
		 * Every Urls entry is ROOT plus a path. As constant expressions they are inlined into the
		 * classes that use them, so a change to ROOT reaches only code that is recompiled.
		 */
		public static final String ROOT = "https://api.app-service.example";
		// 注册
		public static final String REG = ROOT + "/auth/reg";
		// 登入
		public static final String LOGIN = ROOT + "/auth/login";
		// 重置
		public static final String RESET = ROOT + "/app/reset";
		// 验证码校验
		public static final String VALID = ROOT + "/auth/valid";
		// 取孩子的列表
		public static final String LISTMYCHILD = ROOT + "/app/usedlist";
		// 版本校验
		public static final String UPDATE = ROOT + "/app/validVersion";
		// 监听
		public static final String GETLISTEN = ROOT + "/app/setMonitoring";
		// 听筒模式
		public static final String GETMUTE = ROOT + "/app/getMute";
		// 设置听筒模式
		public static final String SETMUTE = ROOT + "/app/setMute";
		// 设置监听号码
		public static final String SETFMLMOBILE = ROOT + "/app/setFmlMobile";
		// 监听号码列表
		public static final String FAMILYMOBILELIST = ROOT
				+ "/app/familyMobileList";
		// 立即定位
		public static final String GETLOCATE = ROOT + "/app/setLocate";
		// 获取绑定码列表
		public static final String GETBINDCODE = ROOT + "/app/getBindCode";
		// 绑定手机号进行授权
		public static final String BINDCODE = ROOT + "/app/bindCode";

		// 上下线提醒
		public static final String MSGTIPS = ROOT + "/app/msgtips";
		// 设置上下线
		public static final String SETTIPS = ROOT + "/app/settips";
		// 校准时间
		public static final String SETTIME = ROOT + "/app/setTime";
		// 删除绑定设备
		public static final String UNBINDUSED = ROOT + "/app/unbindused";
		// 1关联绑定提交手机链接
		public static final String SUBMITREGMOBILE = ROOT
				+ "/auth/submitRegmobile";
		// 2重置密码
		public static final String RESETPWD = ROOT + "/auth/setPswd";
		// 设置碰撞
		public static final String SETCOLLIDE = ROOT + "/app/setCollide";
		// 拉取碰撞报警
		public static final String GETCOLLIDE = ROOT + "/app/getCollide";
		// 设置硬件模块化
		public static final String SETUSED = ROOT + "/app/setUsed";
		// 设置围栏
		public static final String SETRAILINGS = ROOT + "/app/setRailings";
		// 获取围栏
		public static final String GETRAILINGS = ROOT + "/app/getRailings";
		// 围栏报警
		public static final String SETWARNNING = ROOT + "/app/setWarnning";
		// 重置运动轨迹
		public static final String SETFOOT = ROOT + "/app/setFoot";
		// 工作模式
		public static final String SETLOC = ROOT + "/app/setWork";
		/**
		 * SETLOC and GETLOC send to the setWork and getWork paths, so their names do not match the
		 * paths they use.
		 */
		public static final String GETLOC = ROOT + "/app/getWork";
		// 设置为丢失状态
		public static final String SETDROP = ROOT + "/app/setDrop";

	}

	/**
	 * Intent action strings. A sender and its receiver must use the same constant for the
	 * broadcast to match.
	 */
	public class BROADACTION {
		// socket连接状态
		public static final String SOCKET_CONNECT_STATE = "com.intent.action.socket.connect.state";
		public static final String SOCKET_SERVICE = "com.intent.action.socket.service";
	}

}
