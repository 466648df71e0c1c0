/*
 * Sends form-encoded POST requests through one Volley queue per application. The text body or the
 * error goes to a NetAccessListener together with the caller's flag, so one listener can tell
 * several requests apart. A request is set up by chaining setFlag, setParams and showDialog, then
 * sent with byPost. The optional progress dialog is closed on both outcomes. The class also owns
 * the bitmap LRU cache that MQuery reads and fills.
 */
package com.norviria.mquery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley POST 请求；结果在主线程交给 NetAccessListener。
 */
public class NetAccess {
	private static RequestQueue queue;
	private static Context queueContext;
	/** 图片缓存，由 MQuery.image(url) 填入 */
	static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private Context context;
	private String flag;
	private HashMap<String, String> params;
	private String dialogMsg;// 为 null 时不显示对话框
	private boolean cancelable;

	public NetAccess(Context context) {
		this.context = context;
	}

	public static NetAccess request(Activity act) {
		return new NetAccess(act);
	}

	/** 每个应用 Context 一个请求队列；HurlStack 走 HttpURLConnection，遵守 http.proxyHost/http.proxyPort */
	static synchronized RequestQueue queue(Context ctx) {
		Context app = ctx.getApplicationContext();
		// A new application Context replaces the queue, and the old queue is stopped first so its
		// dispatch threads end.
		if (queue == null || queueContext != app) {
			if (queue != null) {
				queue.stop();
			}
			queue = Volley.newRequestQueue(app, new HurlStack());
			queueContext = app;
		}
		return queue;
	}

	/** 取缓存的对象(图片缓存)，没有时返回 null */
	public static <T> T getCache(String url, Class<T> cls) {
		Object o = url == null ? null : cache.get(url);
		// Returns null when the cached value is not of the requested type, as well as on a miss.
		return cls.isInstance(o) ? cls.cast(o) : null;
	}

	public NetAccess setFlag(String flag) {
		this.flag = flag;
		return this;
	}

	public NetAccess setParams(HashMap<String, String> params) {
		this.params = params;
		return this;
	}

	/** 请求期间显示进度对话框，cancelable 为是否可取消 */
	public NetAccess showDialog(boolean cancelable) {
		return showDialog("加载中...", cancelable);
	}

	public NetAccess showDialog(String msg, boolean cancelable) {
		this.dialogMsg = msg;
		this.cancelable = cancelable;
		return this;
	}

	public void byPost(String url, final NetAccessListener listener) {
		final ProgressDialog dialog = dialogMsg != null && context instanceof Activity
				? ProgressDialog.show(context, null, dialogMsg, true, cancelable) : null;
		Request<String> request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String body) {
				if (dialog != null) {
					dialog.dismiss();
				}
				listener.onAccessComplete(true, body, null, flag);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (dialog != null) {
					dialog.dismiss();
				}
				listener.onAccessComplete(false, null, error, flag);
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				// 未登录时 secretkey 等为 null，Volley 不能编码 null：不发送
				Map<String, String> sent = new HashMap<String, String>(params);
				sent.values().removeAll(java.util.Collections.singleton((String) null));
				return sent;
			}

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				// 未声明字符集时按 UTF-8
				String body = new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
				return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
			}
		};
		// Turns off Volley's response cache so that each POST reaches the server. The policy gives
		// a 20 s timeout and no retries, so a failure is reported once and the POST is not
		// repeated.
		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		queue(context).add(request);
	}

	public interface NetAccessListener {
		void onAccessComplete(boolean success, String body, VolleyError error, String flag);
	}
}
