/*
 * Keeps one long-lived MINA TCP connection to a push server for a mobile number and key, and turns
 * pushed commands into app data updates or Android notifications. Callers use the static
 * connectScoket and stopScoket helpers, which start the service with an intent whose "type" extra
 * chooses connect or stop. onStartCommand then creates, replaces or stops the single static
 * SocketLongConnect thread. That thread connects, writes an auth string once the session is
 * created, and writes a heartbeat every 60 seconds, reconnecting when the session is gone.
 * Received objects are posted to a Handler, which parses the JSON content and dispatches on the
 * protocol number.
 */
package com.norviria.wlyxh100.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;

import com.alibaba.fastjson.JSONObject;
import com.galrito.freight.service.AppCommandVO;
import com.galrito.freight.service.AppProtocol;
import com.galrito.freight.service.AppconntectService;
import com.galrito.freight.service.SimpleDecoder;
import com.galrito.freight.service.SimpleEncoder;
import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.activity.HomeActivity;
import com.norviria.wlyxh100.impl.ClassConcrete;
import com.norviria.wlyxh100.util.LogUtil;
import com.norviria.wlyxh100.util.Setting;
import com.norviria.wlyxh100.util.SoundUtil;
import com.norviria.wlyxh100.util.StringUtil;
import com.norviria.wlyxh100.vo.MsgPromptVO;
import com.norviria.wlyxh100.vo.PushData;
import com.norviria.wlyxh100.vo.PushLocationVO;

import java.net.InetSocketAddress;
import java.util.HashMap;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * 开启或关闭信息推送服务
 * 
 */
public class AppConnectService extends Service {
	/** 开启监听 **/
	private static final int TYPE_CONNECT = 1;
	/** 停止监听 **/
	private static final int TYPE_STOP = 2;
	/**
	 * The one active connection thread, shared by every call through the service and replaced or
	 * stopped in onStartCommand.
	 */
	public static SocketLongConnect sock;
	
	// 记录当前的手机号和校验码
	private static String currConnectMobile;
	/**
	 * Compared with an incoming connect request to decide whether the running thread can be kept
	 * as it is.
	 */
	private static String  currConnectKey;
	
	/**
	 * Per alarm type, how many notifications have been shown so far; this count feeds the "(n次)"
	 * suffix in the title.
	 */
	public static HashMap<String,Integer> notiMap;
	/**
	 * Per alarm type, the notification ID and PendingIntent request code, so each type has its own
	 * slot.
	 */
	static HashMap<String,Integer> notiID;
	/**
	 * A null mobile or key drops the request before any intent is sent; url and port travel as
	 * strings and are only parsed in connect.
	 */
	public static void connectScoket(Context content,String url,String port,String mobile,String secretKey){

		if(mobile == null || secretKey == null) return;
		Intent i = new Intent(content,AppConnectService.class);
		i.putExtra("type", TYPE_CONNECT);
		i.putExtra("url", url);
		i.putExtra("port", port);
		i.putExtra("mobile", mobile);
		i.putExtra("secretKey", secretKey);
		content.startService(i);
	}
	public static void stopScoket(Context content) {
		Intent i = new Intent(content,AppConnectService.class);
		i.putExtra("type", TYPE_STOP);
		content.startService(i);
	}


	/**
	 * Resets all four alarm counters to zero and gives each type the ID 1000 + 3*i, where i is the
	 * key's position in the HashMap's iteration order. The four IDs are 1000, 1003, 1006 and 1009,
	 * but which type gets which follows that order.
	 */
	static void initVar(){
		 notiMap = new HashMap<String, Integer>();
		 notiMap.put("pzbj",0);
		 notiMap.put("dlbz",0);
		 notiMap.put("lkzl",0);
		 notiMap.put("tlbj",0);

		 notiID =new HashMap<String, Integer>();

		String [] keys = notiMap.keySet().toArray(new String[notiMap.size()]);
		for(int i = 0; i < keys.length ; i ++){
			notiID.put(keys[i],1000 + i*3 );
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}
	
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent carries no type, so nothing is started or stopped.
		if(intent==null){
			return super.onStartCommand(intent, flags, startId);
		}
		
		int type = intent.getIntExtra("type", -1);
		
		
		String url = intent.getStringExtra("url");
		String port = intent.getStringExtra("port");
		String mobile = intent.getStringExtra("mobile");
		String secretKey = intent.getStringExtra("secretKey");
		LogUtil.showlog(String.format("启动服务:type=%s mobile=%s",type+"",mobile));
		switch (type) {
		case TYPE_CONNECT:  //开启连接
			// With a live thread and the same mobile and key, the existing connection is kept and
			// nothing happens.
			if(sock != null && mobile.equals(currConnectMobile) && secretKey.equals(currConnectKey)){

			}else{
				// The old thread is stopped before the static fields are overwritten, so two
				// connections don't run side by side.
				if(sock != null){
					sock.stopConnect();
					sock = null;
				}
				currConnectMobile = mobile;
				currConnectKey = secretKey;
				sock = new SocketLongConnect(this, url, port, mobile, secretKey);
				sock.start();
			}
			
			break;
			case TYPE_STOP:
				LogUtil.showlog("停止监听!!"+sock);
				if(sock!=null){
					sock.stopConnect();
					sock = null;
				}
				break;
		default:
			break;
		}

		
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Background thread that owns the connector and session; its run loop ends only after
	 * stopConnect sets stop.
	 */
	public static class SocketLongConnect extends Thread {

		Context mcontext;
		private boolean stop;
		private static final String TAG = "AppconntectService";
		private NioSocketConnector connector = null;
		private IoSession serverSession = null;
		
		/**
		 * The Handler is built when the thread object is constructed, which happens in
		 * onStartCommand on the main thread. It binds to that looper, so the command handling
		 * below runs there and not on MINA's I/O threads.
		 */
		private Handler dealHandler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				if( msg.obj instanceof AppCommandVO){
					// Counters are built lazily on the first command and then persist across
					// reconnections.
					if(notiMap == null || notiID == null){
						initVar();
					}
					AppCommandVO command = (AppCommandVO) msg.obj;
					String commandId = command.getProtocolNumber();
					String content = command.getContent();
					LogUtil.i(TAG, "[App服务端-服务]协议号："+commandId);
					LogUtil.i(TAG, "[App服务端-服务]内  容："+content);
					JSONObject contentJson = null;
					try {
						contentJson = JSONObject.parseObject(content);
					} catch (Exception e) {
					}
					// Content that fails to parse as JSON is dropped without notice, whatever its
					// protocol number.
					if(contentJson!= null){
						if("2".equals(commandId)){  //鉴权成功
							LogUtil.i(TAG, "鉴权成功!");
						}else if("0".equals(commandId)){ //心跳包
							LogUtil.i(TAG, "收到返回的心跳包");
						}else if("3".equals(commandId)){  //定位信息
							LogUtil.i(TAG, "定位信息");
							PushLocationVO pushLocationVO = JSONObject.parseObject(content, PushLocationVO.class);
							ClassConcrete.getInstance().postDataUpdate(pushLocationVO);
						}else if("4".equals(commandId)){
							JSONObject json = JSONObject.parseObject(content);
							PushData pd = JSONObject.parseObject(content, PushData.class);
							pd.setPushtype(json.getString("type"));
							ClassConcrete.getInstance().postDataUpdate(pd);
						}
						else{
							//其他消息

							boolean isexist = Setting.getInstance(mcontext).getLogin().isIsexit();
							if(!isexist){
								MsgPromptVO msgPromptVO = JSONObject.parseObject(content, MsgPromptVO.class);
								NotificationManager notificationMrg = (NotificationManager) mcontext.getSystemService(NOTIFICATION_SERVICE);
								Notification notification = new Notification(R.drawable.icon, "手表提示", System.currentTimeMillis());
								notification.defaults |= Notification.DEFAULT_VIBRATE;
								notification.flags |= Notification.FLAG_AUTO_CANCEL;
								CharSequence contentTitle = "手表提示";
								CharSequence contentText = null;
								String type = null;
								if("5".equals(commandId)){  													  //摔倒报警
									SoundUtil.playById(mcontext, R.raw.sound_tumble);
									contentText="您的孩子跌倒了!";
									type = "pzbj";
								}else if("6".equals(commandId)){  											//脱落报警
									SoundUtil.playById(mcontext, R.raw.sound_falloff);
									contentText="您孩子的手表脱落啦!";
									type = "tlbj";

									PushData pd = JSONObject.parseObject(content, PushData.class);
									pd.setPushtype("WATCH_OFF_STATIC");
									LogUtil.showlog("手表脱落推送:"+JSONObject.toJSONString(pd));
									ClassConcrete.getInstance().postDataUpdate(pd);
								}else if("7".equals(commandId)){         										//低电报警
									SoundUtil.playById(mcontext, R.raw.sound_lowpower);
									contentText="孩子手表的电量不足啦!";
									type = "dlbz";
								}else if("8".equals(commandId)){   	                                 //出离地报警
									SoundUtil.playById(mcontext, R.raw.sound_leave);
									contentText="您的孩子走出安全区域 !";
									type = "lkzl";
								}

								// Protocol numbers other than 5 to 8 reach this point with no type
								// and show nothing.
								if(type == null || contentText == null){
									return;
								}
								msgPromptVO.setType(type);
								msgPromptVO.setContent(content);
								msgPromptVO.setTitle(contentText.toString());

								Intent notificationIntent = new Intent(mcontext, HomeActivity.class);
								notificationIntent.putExtra("data", msgPromptVO);
								// For example, a third "pzbj" alarm raises the count from 2 to 3,
								// so the title becomes "手表提示(3次)".
								notiMap.put(type, notiMap.get(type)+1);
								String s = "";
								if(notiMap.get(type)>=2){
									s = "("+String.valueOf(notiMap.get(type))+"次)";
								}
								contentTitle = contentTitle + s;
								// FLAG_UPDATE_CURRENT with the per-type request code makes the
								// newest msgPromptVO replace the extras of that type's earlier
								// pending intent.
								PendingIntent contentIntent = PendingIntent.getActivity(mcontext, notiID.get(type), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
								notification.setLatestEventInfo(mcontext, contentTitle, contentText, contentIntent);
								LogUtil.showlog("notiMap:"+JSONObject.toJSONString(notiMap));
								LogUtil.showlog("notiID:"+JSONObject.toJSONString(notiID));
								// The ID is the same for every alarm of one type, so a new alarm
								// replaces the earlier notification instead of stacking.
								int id = notiID.get(type);
								notificationMrg.notify(id, notification);

							}

						}
					}
				}
			}
		};
		private String mobile;
		private String secretKey;
		private String url;
		private String port;

		public SocketLongConnect(Context context, String url, String port,
				String mobile, String secretKey) {
			mcontext = context;
			this.url = url;
			this.port = port;
			this.mobile = mobile;
			this.secretKey = secretKey;
		}

		@Override
		public void run() {
			PowerManager pm = (PowerManager) mcontext
					.getSystemService(Context.POWER_SERVICE);
			// A partial wake lock is held for the whole loop so heartbeats keep running with the
			// screen off; it is released only after the loop exits.
			PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					AppconntectService.class.getName());
			wakeLock.acquire();
			LogUtil.i(TAG, "进入循环!" + this.hashCode());

			// stop is checked once per pass, after the 60 second sleep, so the thread can outlive
			// stopConnect by up to a minute.
			while (!stop) {
				try {
					// serverSession is set later by sessionCreated. If an attempt hasn't completed
					// by the next pass, connect runs again.
					if (serverSession == null) { //连接没有建立
						LogUtil.i(TAG, "首次连接@");
						connect();
					} else {
						// 每60秒 向服务推送心跳包 但是同时 连接情况 需要检测!
						if (serverSession.isConnected()) {
							LogUtil.i(TAG, "发送心跳包");
							String param = AppProtocol.getHeard();// 这里是字符串
							// A write every 60 seconds also keeps the session from reaching the
							// 130 second both-idle time set in connect.
							serverSession.write(param);
						} else { //连接已断开
							LogUtil.i(TAG, "连接已断开!");
							connect();
						}
					}
				} catch (Exception e) {
					LogUtil.i(TAG, "Loop出错:" + e.getMessage());
					e.printStackTrace();
				}

				LogUtil.i(TAG, "休眠开始!" + this.hashCode());
				SystemClock.sleep(1000 * 60);
				LogUtil.i(TAG, "休眠结束!" + this.hashCode());
			}
			wakeLock.release();
			LogUtil.i(TAG, "连接已关闭!");
			LogUtil.i(TAG, "停止了循环!" + this.hashCode());

		}

		/**
		 * Tears down any previous session and connector before building a new one, so each thread
		 * has at most one live connector. connector.connect() returns without waiting, and the
		 * session arrives later through sessionCreated.
		 */
		private void connect() {
			if (serverSession != null) { //连接已建立,关闭后重新开始
				serverSession.close(true);

			}
			serverSession = null;
			LogUtil.i(TAG, "准备链接到服务器");
			String ip = this.url;
			Integer port = StringUtil.String2int(this.port, 8089);
			LogUtil.i(TAG, "链接的ip地址是:"+ip+"，端口是:"+ port);
			if (connector != null) {
				connector.dispose();
			}
			// The connector uses one more I/O processor than there are CPUs.
			connector = new NioSocketConnector(Runtime.getRuntime()
					.availableProcessors() + 1);
			connector.getSessionConfig().setTcpNoDelay(true);
			//读取的缓冲区为32K
			connector.getSessionConfig().setReceiveBufferSize(32767);
			//发送的缓冲区为32K
			connector.getSessionConfig().setSendBufferSize(32767);
			//心跳检测时间为130 秒
			connector.getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE, 130);
			// The codec filter turns strings written to the session into bytes, and incoming bytes
			// back into the objects handed to messageReceived.
			connector.getFilterChain().addLast(
					"codec",
					new ProtocolCodecFilter(new SimpleEncoder(),
							new SimpleDecoder()));
			connector.setHandler(new ServerSessionHandler());
			connector.setDefaultRemoteAddress(new InetSocketAddress(ip, port));
			connector.connect();
		}

		/**
		 * Closes the session and disposes the connector at once. run only notices stop after its
		 * current sleep ends.
		 */
		public void stopConnect() {
			LogUtil.i(TAG, "链接被手动终止!");
			stop = true;
			if (serverSession != null) {
				serverSession.close(true);
			}
			if (connector != null) {
				connector.dispose();
			}
		}

		class ServerSessionHandler extends IoHandlerAdapter {
			@Override
			public void exceptionCaught(IoSession sesion, Throwable throwable)
					throws Exception {
				LogUtil.i(TAG, throwable.getMessage());
			}

			@Override
			public void messageReceived(IoSession session, Object object)
					throws Exception {
				LogUtil.i(TAG, "[App服务端-服务]收到完整内容：" + object);
				// Each received object is passed to dealHandler instead of being processed on the
				// MINA I/O thread.
				android.os.Message msg = android.os.Message.obtain();
				msg.obj = object;
				dealHandler.sendMessage(msg);
			}

			@Override
			public void sessionClosed(IoSession session) throws Exception {
				// 通信管道断开!
				LogUtil.i(TAG, "链接被断开");
				// serverSession still points at this closed session, so the next loop pass sees
				// isConnected false and reconnects.
				try {
					if (session != null) {
						session.close(true);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public void sessionCreated(IoSession session) throws Exception {
				// Storing the session here is what moves run from reconnecting to sending
				// heartbeats.
				serverSession = session;
				LogUtil.i(TAG, "连接成功，准备发送鉴权包");
				String param = AppProtocol.getAuth(mobile, secretKey);
				LogUtil.i(TAG, "发送的鉴权信息是:"+param);
				session.write(param);

			}

			@Override
			public void sessionIdle(IoSession session, IdleStatus idleStatus)
					throws Exception {
				LogUtil.i(TAG, "链接超时");
				// Fires after 130 seconds with neither reads nor writes. connect closes this
				// session and builds a fresh connector.
				connect(); // 重新连接服务
			}
		}
	}
}
