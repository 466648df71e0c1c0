/*
 * Requests go from handle, which decodes the form, to answer, which dispatches on the last path
 * segment through three switches. The first needs no login, the second needs a secretkey that
 * matches an account, and the third also needs the named watch to be owned by that account. State
 * is static and read or changed under the class lock, except the push session map, which uses
 * concurrent collections. start must run before httpPort, socketPort, push or any request, and
 * reset clears the data while the servers keep running. Each setX call stores its parameters under
 * set[X] of the watch, and the matching getX call returns them.
 */
package com.norviria.wlyxh100.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galrito.freight.service.AppCommandVO;
import com.galrito.freight.service.AppProtocol;
import com.galrito.freight.service.SimpleDecoder;
import com.galrito.freight.service.SimpleEncoder;
import com.norviria.wlyxh100.Global;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stands in for the app's back-end server, the server that commands the watches. Runs in-process on 127.0.0.1 with
 * free ports: HTTPS (every Global.Urls path, reached through a CONNECT proxy, with a key pair made at start for
 * ROOT's host that the app's connections trust), HTTP for other hosts and /postapperror (form field "param" holds
 * the fields as JSON, plus "secretkey" and "mobile") and the push socket (MINA with the app's own SimpleEncoder/SimpleDecoder frames).
 * It keeps accounts, SMS codes (no SMS goes out: read them with smsCode), watches and their settings in memory,
 * stores what the set… calls send and returns it from the get… calls.
 */
public final class ServerStandIn {
	/**
	 * Every server binds here, and login sends it as the push socket's url.
	 */
	static final String HOST = "127.0.0.1";
	static HttpServer http;
	static HttpsServer https;
	static SSLContext tls;
	static ServerSocket tunnel;
	static NioSocketAcceptor socket;
	/**
	 * accounts are keyed by mobile and watches by imei; insertion order makes usedlist list
	 * watches in the order they were created.
	 */
	static final Map<String, JSONObject> accounts = new LinkedHashMap<>(), watches = new LinkedHashMap<>();
	/**
	 * Holds one six-digit code per mobile: a new submitRegmobile replaces it and a successful
	 * check removes it.
	 */
	static final Map<String, String> codes = new HashMap<>();
	/**
	 * Keyed by request path and checked before the API routes, on both HTTP and HTTPS: apks from
	 * version and photos from setUsed.
	 */
	static final Map<String, byte[]> files = new HashMap<>();
	/**
	 * A later valid socket login for the same mobile replaces the earlier session.
	 */
	static final Map<String, IoSession> sessions = new ConcurrentHashMap<>();
	/** Frames received on the socket, as "number:content". */
	public static final List<String> received = new CopyOnWriteArrayList<>();
	/** Crash reports posted to /postapperror (appname, version, device, content). */
	public static final List<JSONObject> crashReports = new CopyOnWriteArrayList<>();
	static JSONObject version;
	/**
	 * Shared by watch ids and photo paths, so each photo gets its own path.
	 */
	static int ids;

	/** Starts the servers once and points the app at them (proxy, trust and galrito socket properties), at each call: each sandbox has its own. */
	public static synchronized void start() throws IOException {
		// http is the only started flag and stop clears only it, so the next start rebuilds every
		// server and the TLS context.
		if (http == null) {
			// Port 0 lets the OS pick a free port; httpPort and socketPort read the chosen ports
			// back.
			http = HttpServer.create(new InetSocketAddress(HOST, 0), 0);
			http.createContext("/", ServerStandIn::handle);
			http.start();
			tls = tls();
			https = HttpsServer.create(new InetSocketAddress(HOST, 0), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(tls));
			https.createContext("/", ServerStandIn::handle);
			https.start();
			// The HTTPS proxy: clients send CONNECT here, and each accepted socket gets its own
			// daemon thread.
			tunnel = new ServerSocket(0, 50, InetAddress.getByName(HOST));
			daemon(() -> {
				// Once stop closes tunnel, accept throws and the loop ends on isClosed.
				while (!tunnel.isClosed()) {
					try {
						Socket c = tunnel.accept();
						daemon(() -> connect(c));
					} catch (IOException e) {
						// closed
					}
				}
			});
			socket = new NioSocketAcceptor();
			socket.getFilterChain().addLast("codec", new ProtocolCodecFilter(new SimpleEncoder(), new SimpleDecoder()));
			socket.setHandler(new IoHandlerAdapter() {
				@Override
				public void messageReceived(IoSession s, Object o) {
					AppCommandVO c = (AppCommandVO) o;
					received.add(c.getProtocolNumber() + ":" + c.getContent());
					// Protocol 0 is answered with AppProtocol.getHeard(). Protocol 1 carries
					// "mobile&secretKey", and split limit 2 keeps any further "&" in the key part:
					// a matching "13800000001&key" stores the session and writes frame(2, "{}"),
					// while anything else closes the session. Other numbers are only recorded in
					// received.
					if ("0".equals(c.getProtocolNumber())) {
						s.write(AppProtocol.getHeard());
					} else if ("1".equals(c.getProtocolNumber())) {
						String[] a = c.getContent().split("&", 2);
						JSONObject acc = account(a[0]);
						if (acc != null && a.length == 2 && a[1].equals(acc.getString("secretKey"))) {
							sessions.put(a[0], s);
							s.write(frame(2, "{}"));
						} else {
							s.closeNow();
						}
					}
				}
			});
			socket.bind(new InetSocketAddress(HOST, 0));
			// Fills version so validVersion has an answer before any call sets one.
			reset();
		}
		// Plain HTTP to any host goes to the HTTP server, HTTPS goes through tunnel, and the
		// default socket factory lets HttpsURLConnection accept the certificate from tls(). The
		// galrito properties publish the MINA acceptor's address.
		System.setProperty("http.proxyHost", HOST);
		System.setProperty("http.proxyPort", String.valueOf(httpPort()));
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		System.setProperty("https.proxyHost", HOST);
		System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
		System.setProperty("galrito.socket.host", HOST);
		System.setProperty("galrito.socket.port", String.valueOf(socketPort()));
	}

	public static synchronized void stop() {
		if (http != null) {
			http.stop(0);
			https.stop(0);
			try {
				tunnel.close();
			} catch (IOException e) {
				// already closed
			}
			socket.dispose();
			http = null;
		}
	}

	/** A key pair for ROOT's host, made by the JDK's keytool; its certificate is the only one trusted. */
	static SSLContext tls() throws IOException {
		try {
			// Only the unique name is kept: the empty file is deleted so keytool creates the
			// keystore itself.
			File f = File.createTempFile("standin", ".p12");
			f.delete();
			f.deleteOnExit();
			// The certificate's CN and SAN use ROOT's host, so hostname checks pass for URLs built
			// from ROOT.
			String host = URI.create(Global.Urls.ROOT).getHost();
			// inheritIO sends keytool's output to the run's output, and waitFor blocks until
			// keytool exits, before the store is loaded.
			new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-keyalg", "RSA",
					"-alias", "standin", "-dname", "CN=" + host, "-ext", "san=dns:" + host, "-validity", "3650", "-storetype", "PKCS12",
					"-keystore", f.getPath(), "-storepass", "standin").inheritIO().start().waitFor();
			KeyStore k = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(f)) {
				k.load(in, "standin".toCharArray());
			}
			KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			km.init(k, "standin".toCharArray());
			TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// The trust managers are built from the same store, so the context's client side
			// accepts only this generated certificate.
			tm.init(k);
			SSLContext c = SSLContext.getInstance("TLS");
			c.init(km.getKeyManagers(), tm.getTrustManagers(), null);
			return c;
		} catch (GeneralSecurityException | InterruptedException e) {
			// Checked security and interrupt errors are wrapped, so callers deal only with
			// IOException.
			throw new IOException(e);
		}
	}

	/** One proxy CONNECT: answered at once, then piped both ways to the HTTPS server, whatever host it names. */
	static void connect(Socket c) {
		// Try-with-resources closes both sockets once the server-to-client copy ends.
		try (c; Socket s = new Socket(HOST, https.getAddress().getPort())) {
			InputStream in = c.getInputStream();
			String end = "\r\n\r\n";
			for (int m = 0; m < end.length(); ) {
				int b = in.read();
				if (b < 0) return;
				// m counts the matched chars of "\r\n\r\n", and a mismatching '\r' restarts it at
				// 1. For "\r\n\r\r\n\r\n" m runs 1, 2, 3, 1, 2, 3, 4. Reading byte by byte
				// consumes nothing past the header end, so no TLS bytes are lost.
				m = b == end.charAt(m) ? m + 1 : b == '\r' ? 1 : 0;
			}
			c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			// The client-to-server copy runs on its own thread; shutdownOutput tells the HTTPS
			// server the client is done while its reply still flows back.
			daemon(() -> {
				try {
					in.transferTo(s.getOutputStream());
					s.shutdownOutput();
				} catch (IOException e) {
					// either end closed
				}
			});
			s.getInputStream().transferTo(c.getOutputStream());
		} catch (IOException e) {
			// either end closed
		}
	}

	/**
	 * Daemon threads keep open tunnels and the accept loop from holding the JVM alive.
	 */
	static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	public static int httpPort() {
		return http.getAddress().getPort();
	}

	public static int socketPort() {
		return socket.getLocalAddress().getPort();
	}

	/** Forgets every account, code, watch, file, report and session; the version goes back to 0 (never newer). */
	public static synchronized void reset() {
		accounts.clear();
		watches.clear();
		codes.clear();
		files.clear();
		received.clear();
		crashReports.clear();
		// Closing the sessions makes connected clients see the push socket drop.
		for (IoSession s : sessions.values()) s.closeNow();
		sessions.clear();
		// The first watch created after a reset gets id 1.
		ids = 0;
		// A null apk stores no file, so validVersion answers number 0 with an empty updateUri.
		version(0, "", false, "", null);
	}

	/** The account, live (mobile, password, secretKey, tips, warnning), or null. */
	public static synchronized JSONObject account(String mobile) {
		return mobile == null ? null : accounts.get(mobile);
	}

	/** Creates the account (or sets its password) and returns it. */
	public static synchronized JSONObject addAccount(String mobile, String password) {
		// An existing account keeps its secretKey, tips and warnning, and only its password
		// changes; each new account gets a random UUID as its key.
		JSONObject a = accounts.computeIfAbsent(mobile, m -> new JSONObject().fluentPut("mobile", m)
				.fluentPut("secretKey", UUID.randomUUID().toString()).fluentPut("tips", new JSONObject())
				.fluentPut("warnning", new JSONObject()));
		return a.fluentPut("password", password);
	}

	/**
	 * The watch, live, created when unknown. Its fields are UsedVO's (id, imei, name, mobile = sim, bindcode, bdLat,
	 * bdLng, lastLocateAddress, lastLocateDate, locateType, battery, foots, isOnline, topImg, foot, full, fallState)
	 * plus owner (the account's mobile) and set (the settings by kind: Mute, Collide, Railings, Work, FmlMobile).
	 */
	public static synchronized JSONObject watch(String imei) {
		// The id is given only on creation. New watches start offline, with no fall, battery 0 and
		// no settings.
		return watches.computeIfAbsent(imei, i -> new JSONObject().fluentPut("id", ++ids).fluentPut("imei", i)
				.fluentPut("isOnline", false).fluentPut("fallState", false).fluentPut("foot", false)
				.fluentPut("full", false).fluentPut("battery", 0).fluentPut("foots", 0).fluentPut("set", new JSONObject()));
	}

	public static synchronized String smsCode(String mobile) {
		return codes.get(mobile);
	}

	/** The version validVersion answers; apk (or null) is served at its updateUri with Range support. */
	public static synchronized void version(int number, String code, boolean must, String remark, byte[] apk) {
		// The path is built from code alone, so versions with the same code share one file; a null
		// apk leaves any earlier file in place.
		String path = "/download/XH100_" + code + ".apk";
		if (apk != null) files.put(path, apk);
		version = new JSONObject().fluentPut("versionNumber", number).fluentPut("versionCode", code)
				.fluentPut("isMust", must).fluentPut("remark", remark).fluentPut("updateUri", apk == null ? "" : Global.Urls.ROOT + path);
	}

	public static boolean connected(String mobile) {
		IoSession s = sessions.get(mobile);
		return s != null && s.isConnected();
	}

	/**
	 * Pushes frame n (3–8) with the JSON content to the account's session, as the watch's message would come;
	 * 4 ({"imei","type":"DEVICE_ON_LINE"|"DEVICE_OFF_LINE"}) and 6 also mark the watch online/offline or strap off.
	 */
	public static boolean push(String mobile, int n, String content) {
		// The watch state changes under the lock, but the write to the session happens after it.
		// Content without a known imei is only forwarded. For 4, any type but "DEVICE_ON_LINE"
		// sets isOnline false; 6 sets fallState true.
		synchronized (ServerStandIn.class) {
			JSONObject j = JSON.parseObject(content), w = watches.get(j.getString("imei"));
			if (w != null && n == 4) w.put("isOnline", "DEVICE_ON_LINE".equals(j.getString("type")));
			if (w != null && n == 6) w.put("fallState", true);
		}
		// The watch state above is updated even when the account has no session, and false is
		// returned then.
		if (!connected(mobile)) return false;
		sessions.get(mobile).write(frame(n, content));
		return true;
	}

	static String frame(int n, String content) {
		// The length field counts the content's chars plus one for the digit n: frame(2, "{}")
		// gives "YXKJ00032{}ED".
		return "YXKJ" + String.format("%04d", content.length() + 1) + n + content + "ED";
	}

	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] file;
		synchronized (ServerStandIn.class) {
			file = files.get(path);
		}
		// A stored file wins over every route. On HTTPS only /app/<word> and /auth/<word> are API
		// calls, and on HTTP only /postapperror is; anything else gets a 404 with no body.
		if (file != null || !path.matches(ex instanceof HttpsExchange ? "/(app|auth)/\\w+" : "/postapperror")) {
			if (file == null) send(ex, 404, new byte[0]);
			else serve(ex, file);
			return;
		}
		Map<String, String> f = new HashMap<>();
		// Pairs without '=' or with an empty name are dropped, and a later duplicate replaces an
		// earlier one.
		for (String kv : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) f.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		// With a "param" field, its JSON is the parameters and the outer fields such as secretkey
		// and mobile stay in f; without it, the form fields themselves are the parameters.
		JSONObject p = f.containsKey("param") ? JSON.parseObject(f.get("param")) : new JSONObject(new HashMap<>(f));
		JSONObject reply;
		synchronized (ServerStandIn.class) {
			// Only the last segment is used, so /app/login and /auth/login reach the same case.
			reply = answer(path.substring(path.lastIndexOf('/') + 1), p, f);
		}
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
		send(ex, reply == null ? 404 : 200, reply == null ? new byte[0] : reply.toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	static JSONObject answer(String name, JSONObject p, Map<String, String> f) {
		String imei = null;
		// Any key containing "imei" counts, such as reg_imei; if several do, the one the key set
		// yields last wins.
		for (String k : p.keySet()) if (k.contains("imei")) imei = p.getString(k);
		switch (name) {
		case "postapperror":
			crashReports.add(p);
			return ok(null, null);
		case "validVersion":
			return ok(null, version);
		case "getBindCode":
			// Needs no login: an unknown watch or one without a bindcode gives "".
			return ok(null, new JSONObject().fluentPut("bindcode", Objects.toString(watches.getOrDefault(imei, new JSONObject()).get("bindcode"), "")));
		case "submitRegmobile": {
			String m = p.getString("reg_mobile");
			boolean known = accounts.containsKey(m);
			// valid_type "P" requires an account for the number and any other value requires none.
			// The code is a random number from 000000 to 999999, zero-padded.
			if ("P".equals(p.getString("valid_type")) != known) return fail(known ? "该手机号已注册" : "该手机号未注册");
			codes.put(m, String.format("%06d", new Random().nextInt(1000000)));
			return ok("验证码已发送", null);
		}
		case "reg": {
			String m = p.getString("reg_mobile");
			if (accounts.containsKey(m)) return fail("该手机号已注册");
			if (!code(m, p.getString("reg_valid_number"))) return fail("验证码错误");
			addAccount(m, p.getString("reg_password"));
			// Binds the watch named by the imei key to the new account, using reg_name and
			// reg_sim.
			bind(imei, p, m);
			return ok("注册成功", null);
		}
		case "valid":
			// Binds to reg_mobile without looking for an account; an empty or missing reg_mobile
			// still answers success and changes nothing.
			if (p.getString("reg_mobile") != null && !p.getString("reg_mobile").isEmpty()) bind(imei, p, p.getString("reg_mobile"));
			return ok("绑定成功", null);
		case "login": {
			JSONObject a = account(p.getString("account"));
			if (a == null || !a.getString("password").equals(p.getString("password"))) return fail("账号或密码错误");
			// Later calls send the returned secret_key as form field secretkey, and socket login
			// frame 1 sends it after "&".
			return ok("登录成功", new JSONObject().fluentPut("secret_key", a.getString("secretKey")).fluentPut("mobile", a.getString("mobile"))
					.fluentPut("url", HOST).fluentPut("port", String.valueOf(socketPort())));
		}
		case "setPswd": {
			// The mobile is read from the outer form field, not from param.
			JSONObject a = account(f.get("mobile"));
			if (a == null) return fail("该手机号未注册");
			if (!code(a.getString("mobile"), p.getString("set_valid_number"))) return fail("验证码错误");
			// The code is used up before the passwords are compared, so after a mismatch the next
			// attempt needs a new code.
			if (!p.getString("set_pswd1").equals(p.getString("set_pswd2"))) return fail("两次密码输入不相同");
			a.put("password", p.getString("set_pswd1"));
			return ok("密码已重置", null);
		}
		}
		JSONObject a = null;
		for (JSONObject x : accounts.values()) if (x.getString("secretKey").equals(f.get("secretkey"))) a = x;
		// Every call below this point fails here unless secretkey matches an account.
		if (a == null) return fail("登录已失效,请重新登录").fluentPut("isBacklogin", true);
		switch (name) {
		case "usedlist": {
			JSONArray list = new JSONArray();
			for (JSONObject w : watches.values()) {
				if (!a.getString("mobile").equals(w.getString("owner"))) continue;
				JSONObject c = (JSONObject) w.clone();
				c.remove("owner");
				c.remove("set");
				list.add(c);
			}
			return ok(null, list);
		}
		case "msgtips":
			return ok(null, a.getJSONObject("tips"));
		case "settips":
			// tips keep type to boolean, and warnning keeps type to interval string, both inside
			// the account.
			a.getJSONObject("tips").put(p.getString("type"), p.getBooleanValue("open"));
			return ok("设置成功", null);
		case "setWarnning":
			a.getJSONObject("warnning").put(p.getString("type"), p.getString("interval"));
			return ok(null, null);
		}
		JSONObject w = watches.get(imei);
		// Watch calls need the watch to exist and be owned by the caller; after unbindused it
		// fails here.
		if (w == null || !a.getString("mobile").equals(w.getString("owner"))) return fail("设备不存在或未绑定");
		JSONObject v = new JSONObject(), set = w.getJSONObject("set");
		// v is the parameters minus the imei keys, and the setter cases store it.
		for (String k : p.keySet()) if (!k.contains("imei")) v.put(k, p.get(k));
		switch (name) {
		case "unbindused":
			// Removing owner ends access, but the watch and its settings stay.
			w.remove("owner");
			return ok("删除成功", null);
		case "setLocate":
			// Frame 3 with the last location goes out only when the watch is online, has a bdLat
			// and its owner is connected; the answer is success either way.
			if (w.getBooleanValue("isOnline") && w.containsKey("bdLat")) {
				String loc = new JSONObject().fluentPut("bd_lat", w.get("bdLat")).fluentPut("bd_lng", w.get("bdLng"))
						.fluentPut("address", w.get("lastLocateAddress")).fluentPut("locate_date", w.get("lastLocateDate"))
						.fluentPut("locate_type", w.get("locateType")).toJSONString();
				if (connected(w.getString("owner"))) sessions.get(w.getString("owner")).write(frame(3, loc));
			}
			return ok("定位指令已发送", null);
		case "setMonitoring":
			return ok(null, null);
		case "setTime":
			return ok("校时指令已发送", null);
		case "reset":
			// Only the stored settings are cleared; name, sim and the location stay.
			set.clear();
			return ok("恢复出厂设置指令已发送", null);
		case "bindCode":
			w.put("bindcode", p.getString("bindcode"));
			return ok(null, null);
		case "setFoot":
		case "setDrop":
			w.put(name.equals("setFoot") ? "foot" : "full", p.getBooleanValue("open"));
			return ok("设置成功", null);
		case "setUsed": {
			w.put("name", p.getString("used_name"));
			w.put("mobile", p.getString("sim_number"));
			String img = p.getString("used_topimg");
			if (img != null && !img.isEmpty()) {
				// The MIME decoder accepts base64 with line breaks. Without an image, the answer
				// carries the current topImg, which may be null.
				String path = "/img/" + imei + "-" + (++ids) + ".jpg";
				files.put(path, Base64.getMimeDecoder().decode(img));
				w.put("topImg", Global.Urls.ROOT + path);
			}
			return ok("保存成功", new JSONObject().fluentPut("topimg", w.getString("topImg")));
		}
		case "setMute":
			// open1 to open4 become boolean openInterval1 to openInterval4: only the string "true"
			// gives true, and a missing key gives false.
			for (int i = 1; i <= 4; i++) v.put("openInterval" + i, "true".equals(v.remove("open" + i)));
			break;
		case "setCollide":
			// "one" to "four" become 1 to 4 and any other value becomes 0; state is true only for
			// "kq".
			v.put("level", Arrays.asList("one", "two", "three", "four").indexOf(v.getString("level")) + 1);
			v.put("state", "kq".equals(v.get("state")));
			break;
		case "setFmlMobile":
			// Absent fml_mob keys are stored as null familyNumber values.
			for (int i = 1; i <= 8; i++) v.put("familyNumber" + i, v.remove("fml_mob" + i));
			break;
		case "setRailings":
		case "setWork":
			break;
		case "getMute":
		case "getCollide":
		case "getRailings":
		case "getWork":
			// substring(3) maps "getMute" to "Mute"; a kind never set gives an empty object.
			return ok(null, set.getOrDefault(name.substring(3), new JSONObject()));
		case "familyMobileList":
			return ok(null, set.getOrDefault("FmlMobile", new JSONObject()));
		default:
			// The null makes handle answer 404.
			return null;
		}
		// The stored settings of that kind are replaced whole, never merged.
		set.put(name.substring(3), v);
		return ok("设置成功", null);
	}

	static void bind(String imei, JSONObject p, String owner) {
		// Creates the watch if unknown and overwrites name, sim and owner, so the watch moves away
		// from any earlier owner.
		watch(imei).fluentPut("name", p.getString("reg_name")).fluentPut("mobile", p.getString("reg_sim")).fluentPut("owner", owner);
	}

	static boolean code(String mobile, String code) {
		// A matching code is removed and so works only once; a null or wrong code leaves it in
		// place.
		return code != null && code.equals(codes.get(mobile)) && codes.remove(mobile) != null;
	}

	static JSONObject ok(String msg, Object data) {
		return new JSONObject().fluentPut("result", "success").fluentPut("msg", msg).fluentPut("data", data);
	}

	static JSONObject fail(String msg) {
		return new JSONObject().fluentPut("result", "fail").fluentPut("msg", msg);
	}

	static void serve(HttpExchange ex, byte[] b) throws IOException {
		String r = ex.getRequestHeaders().getFirst("Range");
		// Without a Range header the whole file goes out with 200. "bytes=a-" runs to the end, and
		// "bytes=a-b" has b clipped to the last byte: for 10 bytes, "bytes=4-" gives 206 with
		// "bytes 4-9/10".
		int s = 0, e = b.length - 1;
		if (r != null && r.startsWith("bytes=")) {
			String[] a = r.substring(6).split("-", 2);
			s = Integer.parseInt(a[0]);
			if (a.length > 1 && !a[1].isEmpty()) e = Math.min(e, Integer.parseInt(a[1]));
		}
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (s > e) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
			send(ex, 416, new byte[0]);
			return;
		}
		if (r != null) ex.getResponseHeaders().set("Content-Range", "bytes " + s + "-" + e + "/" + b.length);
		send(ex, r == null ? 200 : 206, Arrays.copyOfRange(b, s, e + 1));
	}

	static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		// An empty body is sent with length -1, which HttpServer takes as no body.
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(body);
		}
	}
}
