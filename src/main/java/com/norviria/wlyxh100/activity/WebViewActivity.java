/*
 * Shows the page named by the intent's "url" extra under a title taken from the "title" extra.
 * JavaScript is on, an XH100JavaScriptInteface object is exposed to page scripts as xh100, and
 * tapping the title closes the activity.
 */
package com.norviria.wlyxh100.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norviria.mquery.MQuery;
import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.impl.BaseActivity;
import com.norviria.wlyxh100.subclass.XH100JavaScriptInteface;

/**
 * 网页界面,页面可通过 js 对象 xh100 调用 XH100JavaScriptInteface
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {
	private MQuery mq;
	private WebView webView;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_webview);
	}

	@Override
	public void initData() {
		mq = new MQuery(this, true);
	}

	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	@Override
	public void initView() {
		mq.id(R.id.title_text).text(getIntent().getStringExtra("title")).clicked(this);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// The interface is registered before loadUrl so that it is already present for the first
		// page's scripts.
		webView.addJavascriptInterface(new XH100JavaScriptInteface(this), "xh100");
		// Setting any WebViewClient keeps link navigation inside this WebView instead of handing
		// it to an external browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_text) {
			finish();
		}
	}
}
