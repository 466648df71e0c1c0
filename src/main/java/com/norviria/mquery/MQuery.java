/*
 * Wraps a root view and an optional selected view so callers can chain lookups and setters. id(..)
 * picks a view and returns a fresh wrapper. Each setter acts only when the selected view has the
 * needed type, then returns the same wrapper for chaining. Network images go through NetAccess's
 * shared queue and bitmap cache. request(), uithread() and db() hand out NetAccess, UiThread and
 * Mdb objects bound to the same Context.
 */
package com.norviria.mquery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

/**
 * 链式操作视图。id(..) 返回一个选中该视图的新 MQuery，原对象不变；未选中视图时各设置方法不做任何事。
 */
public class MQuery {
	private Context context;
	private View root;// 查找范围
	private View view;// 选中的视图
	/**
	 * False only for the Activity constructors, whose view is null. getView then falls back to the
	 * root, while the setters, which test view itself, do nothing.
	 */
	private boolean selected;

	/** 以窗口的 decor view(屏幕原点处的 FrameLayout)为根 */
	public MQuery(Activity act) {
		this(act, false);
	}

	/** content 为 true 时以内容区 android.R.id.content 为根，否则以窗口的 decor view 为根 */
	public MQuery(Activity act, boolean content) {
		this(act, content ? act.findViewById(android.R.id.content) : act.getWindow().getDecorView(), null, false);
	}

	public MQuery(View view) {
		this(view.getContext(), view, view, true);
	}

	private MQuery(Context context, View root, View view, boolean selected) {
		this.context = context;
		this.root = root;
		this.view = view;
		this.selected = selected;
	}

	public MQuery id(int id) {
		// A missing id or a null root yields a wrapper whose view is null, so later setters are
		// skipped. The root is kept so that further id() calls search the same tree.
		return new MQuery(context, root, root == null ? null : root.findViewById(id), true);
	}

	public MQuery id(View v) {
		return new MQuery(context, root, v, true);
	}

	/** 选中的视图；在 Activity 上未选中时返回根视图 */
	public View getView() {
		return selected ? view : root;
	}

	/** 选中视图的截图，未完成布局时为 null */
	public Bitmap getViewbitmap() {
		View v = getView();
		if (v == null || v.getWidth() <= 0 || v.getHeight() <= 0) {
			return null;
		}
		// ARGB_8888 uses 4 bytes per pixel, so a 200×100 view costs 80,000 bytes.
		Bitmap bm = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bm));
		return bm;
	}

	public MQuery text(int resid) {
		if (view instanceof TextView) {
			((TextView) view).setText(resid);
		}
		return this;
	}

	public MQuery text(CharSequence text) {
		if (view instanceof TextView) {
			((TextView) view).setText(text);
		}
		return this;
	}

	public String getText() {
		// Returns null, not an empty string, when the selected view is not a TextView.
		return view instanceof TextView ? ((TextView) view).getText().toString() : null;
	}

	public MQuery textColor(int color) {
		if (view instanceof TextView) {
			((TextView) view).setTextColor(color);
		}
		return this;
	}

	public MQuery textChanged(TextWatcher watcher) {
		if (view instanceof TextView) {
			((TextView) view).addTextChangedListener(watcher);
		}
		return this;
	}

	public MQuery image(int resid) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageResource(resid);
		}
		return this;
	}

	public MQuery image(Bitmap bm) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bm);
		}
		return this;
	}

	public MQuery image(String url) {
		return image(url, R.drawable.bg_loading_image, R.drawable.bg_error_image);
	}

	/** 后台加载网络图片，加载中显示 loadingRes，失败显示 errorRes；成功的图片存入 NetAccess 的图片缓存 */
	public MQuery image(final String url, int loadingRes, final int errorRes) {
		if (!(view instanceof ImageView)) {
			return this;
		}
		final ImageView iv = (ImageView) view;
		// A cache hit is shown at once and no request is made; the cache is keyed by the exact url
		// string.
		Bitmap cached = NetAccess.getCache(url, Bitmap.class);
		if (cached != null) {
			iv.setImageBitmap(cached);
		} else if (TextUtils.isEmpty(url)) {
			iv.setImageResource(errorRes);
		} else {
			iv.setImageResource(loadingRes);
			// A maxWidth and maxHeight of 0 ask Volley to decode at full size. The listener
			// captures iv, so the result lands in the view that was selected when this call was
			// made.
			NetAccess.queue(context).add(new ImageRequest(url, new Response.Listener<Bitmap>() {
				@Override
				public void onResponse(Bitmap bm) {
					// The bitmap is stored before it is displayed, so any later image(url) for the
					// same url is served from the cache.
					NetAccess.cache.put(url, bm);
					iv.setImageBitmap(bm);
				}
			}, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					iv.setImageResource(errorRes);
				}
			}));
		}
		return this;
	}

	/**
	 * Unlike the text and image setters, this one and the listener, enabled and visibility setters
	 * apply to any View type.
	 */
	public MQuery background(int resid) {
		if (view != null) {
			view.setBackgroundResource(resid);
		}
		return this;
	}

	public MQuery clicked(View.OnClickListener listener) {
		if (view != null) {
			view.setOnClickListener(listener);
		}
		return this;
	}

	public MQuery longclicked(View.OnLongClickListener listener) {
		if (view != null) {
			view.setOnLongClickListener(listener);
		}
		return this;
	}

	public MQuery itemClicked(AdapterView.OnItemClickListener listener) {
		if (view instanceof AdapterView) {
			((AdapterView<?>) view).setOnItemClickListener(listener);
		}
		return this;
	}

	public MQuery adapter(ListAdapter adapter) {
		if (view instanceof AbsListView) {
			((AbsListView) view).setAdapter(adapter);
		}
		return this;
	}

	public MQuery enabled(boolean enabled) {
		if (view != null) {
			view.setEnabled(enabled);
		}
		return this;
	}

	public MQuery visibility(int visibility) {
		if (view != null) {
			view.setVisibility(visibility);
		}
		return this;
	}

	/**
	 * Each call makes a new NetAccess, so the flag, params and dialog settings never carry over
	 * between requests.
	 */
	public NetAccess request() {
		return new NetAccess(context);
	}

	public UiThread uithread() {
		return new UiThread();
	}

	public Mdb db() {
		return new Mdb(context);
	}
}
