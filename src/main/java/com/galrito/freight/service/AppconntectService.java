/*
 * Runs a background Android service that keeps one TCP connection to a server through Apache MINA,
 * authenticates on it, sends a heartbeat every 60 s and reports each step as a
 * "com.intent.action.socket.connect.state" broadcast with a "msg" extra. startServer must come
 * first: it supplies the mobile and secretKey used by the auth packet, and onCreate registers
 * ServiceReceiver, which startConnect and stopConnect reach by broadcast. Opening creates a
 * SocketLongconnect that starts the heartbeat thread and a connect attempt. ServerSessionHandler's
 * callbacks then set or clear the shared connector, serverSession and connected fields, which the
 * receiver, heartbeat thread, connect threads and MINA I/O threads all touch.
 */
package com.galrito.freight.service;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;

import com.norviria.wlyxh100.Global;
import com.norviria.wlyxh100.util.LogUtil;

import java.net.InetSocketAddress;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class AppconntectService extends Service {
    private static final String TAG = "test";
    /**
     * Replaced on every connect and disposed and set to null by closeConnect, sessionIdle and
     * sessionClosed.
     */
    private NioSocketConnector connector = null;
    /**
     * Set by sessionCreated and cleared whenever the connection is reset; the heartbeat writes
     * through it.
     */
    private IoSession serverSession = null;
    /**
     * Zero-length array used only as a monitor, so that connect threads tear down and build
     * connectors one at a time.
     */
    private byte[] lock = new byte[0];
    /**
     * True from sessionCreated until a reset; the heartbeat thread reconnects whenever it is
     * false.
     */
    private boolean connected = false;
    private ServiceReceiver serviceReceiver;
    /**
     * mobile and secretKey come from the start intent and stay null until a start carries them.
     */
    private String mobile;
    private String secretKey;
    private PowerManager.WakeLock wakeLock;
    /**
     * The heartbeat thread compares itself with this field and stops once the two differ, so
     * clearing it in onDestroy ends that thread.
     */
    private volatile SocketLongconnect cl;


    /**
     * The extras keys here must match the ones onStartCommand reads.
     */
    public static void startServer(Activity activity, String mobile, String secretKey) {
        LogUtil.showlog("start service");
        Intent intent = new Intent(activity, AppconntectService.class);
        Bundle bd = new Bundle();
        bd.putString("mobile",mobile);
        bd.putString("secretKey",secretKey);
        intent.putExtras(bd);
        activity.startService(intent);
    }

    /**
     * 开启长连接
     *
     * @param activity
     */
    public static void startConnect(Activity activity, int type, int value) {
        // Only reaches ServiceReceiver once the service's onCreate has registered it. Type 0 with
        // value 1 opens the connection.
        LogUtil.showlog("start connect");
        Intent socketConnectOpen = new Intent("com.intent.action.socket.service");
        Bundle bundleCo = new Bundle();
        bundleCo.putInt("type", type);
        bundleCo.putInt("value", value);
        socketConnectOpen.putExtras(bundleCo);
        activity.sendBroadcast(socketConnectOpen);
    }


    /**
     * 关闭长连接
     *
     * @param activity
     */
    public static void stopConnect(Activity activity, int type, int value) {
        // Builds the same intent as startConnect; only the values decide, and type 0 with value 0
        // closes.
        Intent socketConnectClose = new Intent("com.intent.action.socket.service");
        Bundle bundleCc = new Bundle();
        bundleCc.putInt("type", type);
        bundleCc.putInt("value", value);
        socketConnectClose.putExtras(bundleCc);
        activity.sendBroadcast(socketConnectClose);
    }

    /**
     * Each start with extras overwrites the credentials; the catch also covers a null intent,
     * whose getExtras call throws a NullPointerException.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Bundle bundle = intent.getExtras();
            if (bundle != null){
                mobile = bundle.getString("mobile");
                secretKey = bundle.getString("secretKey");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }


    @Override
    public void onCreate() {

        super.onCreate();
        // One Intent is reused for two broadcasts, with "msg" replaced before the second send.
        Intent socketState = new Intent("com.intent.action.socket.connect.state");
        socketState.putExtra("msg", "后台服务开启了");
        sendBroadcast(socketState);
        LogUtil.i(TAG, "后台服务器开启了...");
        serviceReceiver = new ServiceReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.intent.action.socket.service");
        // From here on, broadcasts from startConnect and stopConnect reach this service.
        registerReceiver(serviceReceiver, intentFilter);
        socketState.putExtra("msg", "后台服务中的广播注册完成");
        LogUtil.i(TAG, "后台服务中的广播注册完成了...");
        sendBroadcast(socketState);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Created here, but acquired only when the heartbeat thread starts, and released when it ends.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, AppconntectService.class.getName());

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        try {
            // Unregistering a receiver that is not registered throws, so the call is wrapped.
            unregisterReceiver(serviceReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
        // The heartbeat thread ends on its next pass and releases the wake lock.
        if (cl != null) {
            // Because cl becomes null, the heartbeat thread's identity check fails on its next
            // pass.
            cl.closeConnect();
            cl = null;
        }
    }

    public class ServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread; any exception, including one from a missing bundle, is
            // caught and printed.
            LogUtil.i(TAG, "收到广播");

            try {
                if (intent.getAction().equals("com.intent.action.socket.service")) {
                    Bundle bundle = intent.getExtras();
                    int type = bundle.getInt("type");
                    int value = bundle.getInt("value");
                    LogUtil.i(TAG, "类型是：" + type + "   值是：" + value);
                    switch (type) {
                        case 0:
                            // Value 1 reuses an existing instance, closing it first if connected,
                            // so the heartbeat thread is started only once per instance.
                            // closeConnect is synchronous while connect works on its own thread.
                            if (1 == value) {
                                if (cl != null){
                                    if (connected){
                                        cl.closeConnect();
                                    }
                                    cl.connect();
                                }else{
                                    cl = new SocketLongconnect(returnhandler);
                                    cl.openThread();
                                    cl.connect();
                                }
                            } else if (0 == value) {
                                if (cl != null) {
                                    cl.closeConnect();
                                }
                            }
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Owns the heartbeat loop and the connect and close steps; it shares the service's connector
     * and session fields instead of keeping its own.
     */
    public class SocketLongconnect implements Runnable {
        private Handler mhandler;

        public SocketLongconnect(Handler handler) {

            mhandler = handler;
        }

        public void openThread() {
            // The receiver calls this once, right after creating the instance.
            Thread thread = new Thread(this);
            thread.setName("scoket_thread");
            thread.start();
        }

        @Override
        public void run() {
            // The partial wake lock keeps the CPU running through the 60 s sleeps while the screen
            // is off.
            wakeLock.acquire();
            // This loop exits once the service is destroyed. Each 60 s pass reconnects if needed
            // and then sends a heartbeat. 60 s stays under the 130 s idle limit set in sessionCreated.
            while (true) {
                // The sleep comes first, so the first heartbeat goes out 60 s after start; the
                // receiver's own connect call makes the first connection.
                SystemClock.sleep(60000);
                // The loop also ends if cl refers to a different instance.
                if (cl != this) {
                    break;
                }

                try {
                    // connect returns before the session exists, so after a reconnect the check
                    // below usually fails, and the first heartbeat waits for the next pass.
                    if (!connected || serverSession == null) {
                        LogUtil.i(TAG, "当前未链接上,重新链接");
                        closeConnect();
                        connect();

                    }

                    // A session that was set but has since dropped gets no heartbeat;
                    // sessionClosed or sessionIdle then resets the state for the next pass.
                    if (serverSession != null && serverSession.isConnected()) {
                        String param = AppProtocol.getHeard();
                        serverSession.write(param);
                        Intent socketState = new Intent("com.intent.action.socket.connect.state");
                        socketState.putExtra("msg", "发送心跳包");
                        sendBroadcast(socketState);
                    } else {
                        LogUtil.i(TAG, "Session不处于连接状态,不发送心跳");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Reached only through the break above, which pairs this release with the acquire at
            // the top.
            wakeLock.release();
        }

        /**
         * 获取session实例
         */
        public IoSession getSession() {
            return serverSession;
        }

        /**
         * Each call connects on a fresh thread and builds a new connector with cores + 1 I/O
         * processors, disposing of the one before.
         */
        public void connect() {
            new Thread() {
                public void run() {
                    // Serializes concurrent connect threads, so one connector is disposed before
                    // the next is built.
                    synchronized (lock) {
                        LogUtil.i(TAG, "准备链接到服务器");
                        // Host and port can be overridden through system properties;
                        // Integer.getInteger falls back to the default when the property is
                        // missing or not a number.
                        String ip = System.getProperty("galrito.socket.host", Global.SOCKET.CONNECT_IP);
                        Integer port = Integer.getInteger("galrito.socket.port", Global.SOCKET.CONNECT_PORT);
                        LogUtil.i(TAG, "链接的ip地址是:" + ip + "，端口是:" + port);
                        Intent socketState = new Intent("com.intent.action.socket.connect.state");
                        socketState.putExtra("msg", "准备连接服务器");
                        sendBroadcast(socketState);
                        if (connector != null) {
                            connector.dispose();
                        }
                        // Uses cores plus one I/O processors: 4 cores give 5.
                        connector = new NioSocketConnector(Runtime.getRuntime().availableProcessors() + 1);
                        connector.getSessionConfig().setTcpNoDelay(true);
                        connector.getSessionConfig().setReceiveBufferSize(32767);
                        connector.getSessionConfig().setSendBufferSize(32767);
                        // Outgoing Strings go through SimpleEncoder, and incoming bytes come back
                        // as AppCommandVO objects from SimpleDecoder.
                        connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new SimpleEncoder(), new SimpleDecoder()));
                        connector.setHandler(new ServerSessionHandler());
                        connector.setDefaultRemoteAddress(new InetSocketAddress(ip, port));
                        // connect returns a pending future at once; success shows up later as
                        // sessionCreated on a MINA thread.
                        ConnectFuture future =connector.connect();
                        Message msg = Message.obtain();
                        msg.obj = future;
                        // mhandler is returnhandler, which only logs the future.
                        mhandler.sendMessage(msg);
                    }
                }
            }.start();
        }

        /**
         * Can be called with nothing open. close(true) closes at once without waiting for queued
         * writes, and it does not take the lock that connect holds.
         */
        public void closeConnect() {
            try {
                if (serverSession != null) {
                    serverSession.close(true);
                }
                serverSession = null;
                connected = false;
                if (connector != null) {
                    connector.dispose();
                }
                connector = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 自定义消息处理
         */
        class ServerSessionHandler extends IoHandlerAdapter {
            @Override
            public void exceptionCaught(IoSession sesion, Throwable throwable) throws Exception {

                // Only logs; the session stays open, so recovery relies on the idle timeout or on
                // the heartbeat loop's checks.
                LogUtil.i(TAG, throwable.getMessage());

            }

            @Override
            public void messageReceived(IoSession session, Object object) throws Exception {
                try {
                    if (object instanceof AppCommandVO) {

                        AppCommandVO command = (AppCommandVO) object;

                        final String commandId = command.getProtocolNumber();

                        final String content = command.getContent();

                        LogUtil.i(TAG, "[App服务端-服务]协议号：" + commandId);
                        LogUtil.i(TAG, "[App服务端-服务]内   容：" + content);
                        // Protocol "2" means auth succeeded, "0" is a heartbeat reply, "3"
                        // forwards the content as the message, and "4" or any other number does
                        // nothing.
                        if ("2".equals(commandId)) {
                            Intent socketState = new Intent("com.intent.action.socket.connect.state");
                            socketState.putExtra("msg", "鉴权成功");
                            sendBroadcast(socketState);
                        } else if ("0".equals(commandId)) {
                            Intent socketState = new Intent("com.intent.action.socket.connect.state");
                            socketState.putExtra("msg", "收到返回的心跳包");
                            sendBroadcast(socketState);
                        } else if ("3".equals(commandId)) {
                            Intent socketState = new Intent("com.intent.action.socket.connect.state");
                            socketState.putExtra("msg", content);
                            sendBroadcast(socketState);
                        } else if ("4".equals(commandId)){

                        }
                    }
                } catch (Exception e) {
                    // Resets the shared state so the heartbeat thread reconnects on its next pass;
                    // here the connector is only set to null.
                    e.printStackTrace();
                    if (serverSession != null) {
                        serverSession.close(true);
                    }
                    serverSession = null;
                    connected = false;
                    connector = null;

                }
            }

            @Override
            public void sessionClosed(IoSession session) throws Exception {
                LogUtil.i(TAG, "链接被断开");
                try {
                    // Same reset as closeConnect, for the current session only: a session that
                    // closeConnect or a reconnect has already let go is skipped.
                    if (session != serverSession) {
                        return;
                    }
                    if (serverSession != null) {
                        serverSession.close(true);
                    }
                    serverSession = null;
                    connected = false;
                    if (connector != null) {
                        connector.dispose();
                    }
                    connector = null;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void sessionCreated(IoSession session) throws Exception {
                // 将session传出来

                serverSession = session;
                // From here the heartbeat loop treats the link as up.
                connected = true;
                // Idle for both directions means neither a read nor a write for 130 s; heartbeats
                // every 60 s are writes, so this fires only when the loop stops sending.
                serverSession.getConfig().setIdleTime(IdleStatus.BOTH_IDLE, 65*2);
                serverSession.getConfig().setReadBufferSize(32767);
                LogUtil.i(TAG, "链接被创建");
                Intent socketState = new Intent("com.intent.action.socket.connect.state");
                socketState.putExtra("msg", "连接成功，准备发送鉴权包");
                sendBroadcast(socketState);
                // Each new session authenticates at once with the credentials from the latest
                // start intent, using protocol "1".
                String param = AppProtocol.getAuth(mobile,secretKey);
                LogUtil.i(TAG, "发送鉴权信息");
                session.write(param);

            }

            @Override
            public void sessionIdle(IoSession session, IdleStatus idleStatus) throws Exception {
                // Disposes the connector and resets the state; the heartbeat thread reconnects on
                // its next pass.
                LogUtil.i(TAG, "链接超时");
                closeConnect();
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the service, so
     * handleMessage runs there; it only logs each connect future.
     */
    private Handler returnhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ConnectFuture future = (ConnectFuture) msg.obj;
            LogUtil.i(TAG, "返回的:ConnectFuture:" + future);
        }
    };

}
