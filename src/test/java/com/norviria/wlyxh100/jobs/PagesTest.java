/*
 * Covers screens that mix web content and pictures. These are the about page's WebView and the
 * JavaScript bridge it exposes, and the picture viewer opened from the ground tab, with its disk
 * cache and download progress. Also covered are the photo view's fitting and the four tabs of the
 * tab host. Pictures are placed on ServerStandIn by writing its private static files map through
 * reflection, keyed by URL path. Progress is checked by sending to a page's private handler and
 * reading the wheel's private target field.
 */
package com.norviria.wlyxh100.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norviria.wlyxh100.Global;
import com.norviria.wlyxh100.MainActivity;
import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.activity.PicsShowActivity;
import com.norviria.wlyxh100.activity.SettingActivity;
import com.norviria.wlyxh100.activity.TabHomeActivity;
import com.norviria.wlyxh100.activity.WebViewActivity;
import com.norviria.wlyxh100.server.ServerStandIn;
import com.norviria.wlyxh100.subclass.XH100JavaScriptInteface;
import com.norviria.wlyxh100.util.Md5;
import com.norviria.wlyxh100.view.ADViewPager;
import com.norviria.wlyxh100.view.MySimplePhotoView;
import com.norviria.wlyxh100.view.PicShowView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

/** The web page and its JS bridge, the picture viewer, the tab screens. */
public class PagesTest extends WatchTestBase {
	/**
	 * Base of the ground tab's picture URLs. serve keys the stored bytes only by the path part.
	 */
	static final String PICS = "http://img0.bdstatic.com/img/image/shouye/xinshouye/";

	/** Serves a picture on the stand-in at the path of a picture URL (the proxy sends every host there). */
	@SuppressWarnings("unchecked")
	static byte[] serve(String url) throws Exception {
		// A 40 by 30 bitmap compressed to PNG at quality 100. The returned bytes are what a cache
		// file must equal after download.
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		// The files field is private and static, so it is made accessible and read with get(null).
		// The cast assumes a map from path to bytes.
		Field f = ServerStandIn.class.getDeclaredField("files");
		f.setAccessible(true);
		((Map<String, byte[]>) f.get(null)).put(new java.net.URL(url).getPath(), out.toByteArray());
		// A second toByteArray gives a separate array holding the same bytes as the stored one.
		return out.toByteArray();
	}

	@Test
	public void aboutPageWithItsBridge() {
		SettingActivity s = open(SettingActivity.class);
		s.findViewById(R.id.setting_about_us).performClick();
		WebViewActivity w = follow(WebViewActivity.class);
		WebView web = w.findViewById(R.id.webview);
		// The exact page loaded and JavaScript being enabled are both checked, since the bridge is
		// only reachable from script.
		assertEquals("http://www.watchapp.example/down.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		// The bridge is fetched under the name registered on the WebView, xh100.
		XH100JavaScriptInteface js = (XH100JavaScriptInteface) shadowOf(web).getJavascriptInterface("xh100");
		// The app's own package counts as installed and gives 1.
		assertEquals(1, js.isPackageInstalled(w.getPackageName()));
		// For an unknown package and an unknown app name, the three results sum to 0.
		assertEquals(0, js.isPackageInstalled("com.example.none") + js.startPackage("com.example.none") + js.isAppInstalled("无此应用"));
		js.toast("来自网页");
		assertEquals("来自网页", ShadowToast.getTextOfLatestToast());
		// The app is also found by its display name, and starting it by that name launches
		// MainActivity.
		assertEquals(1, js.isAppInstalled("儿童手表"));
		assertEquals(1, js.startApp("儿童手表"));
		assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
	}

	@Test
	public void groundPictureOpensTheViewer() throws Exception {
		new File(Global.CACHEPATH).mkdirs(); // as the app's start makes its folders
		byte[] jiaju = serve(PICS + "jiaju204.jpg"), chongwu = serve(PICS + "chongwu204.jpg"); // the third is not on the server
		TabHomeActivity t = open(TabHomeActivity.class);
		t.findViewById(R.id.tab_ground).performClick();
		waitFor(() -> find(t.findViewById(R.id.layout_fragm), ListView.class) != null);
		ListView list = find(t.findViewById(R.id.layout_fragm), ListView.class);
		list.setSelection(5); // entry 4, past the header
		waitFor(() -> list.getFirstVisiblePosition() == 5);
		// The first image of the row now at the top opens the viewer.
		list.getChildAt(0).findViewById(R.id.imageview_1).performClick();
		PicsShowActivity p = follow(PicsShowActivity.class);
		ViewPager pager = p.findViewById(R.id.viewPager);
		// The viewer opens at index 1 of the entry's three URLs.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(3, pager.getAdapter().getCount());
		// Cache files are named by the MD5 of the full URL plus .img, under CACHEPATH.
		File first = new File(Global.CACHEPATH, Md5.MD5(PICS + "jiaju204.jpg") + ".img"), second = new File(Global.CACHEPATH, Md5.MD5(PICS + "chongwu204.jpg") + ".img");
		// The third URL is not served, so its download ends in the IO-error toast. The two served
		// pictures must land in cache at full length.
		waitFor(() -> "io异常，下载失败!".equals(ShadowToast.getTextOfLatestToast()) && second.length() == chongwu.length && first.length() == jiaju.length);
		// Lengths could match by chance, so the bytes are compared as well.
		assertArrayEquals(chongwu, Files.readAllBytes(second.toPath()));
		// A BitmapDrawable and a hidden progress bar on the second child page show that its
		// picture finished loading.
		PicShowView shown = find(pager.getChildAt(1), PicShowView.class);
		assertTrue(find(shown, ImageView.class).getDrawable() instanceof BitmapDrawable);
		assertEquals(View.GONE, shown.findViewById(R.id.progressBar).getVisibility());

		// Opened on the first of the three, its pictures cached: each page measured before its picture, shown fitted.
		PicsShowActivity q = org.robolectric.Robolectric.buildActivity(PicsShowActivity.class,
				new android.content.Intent().putStringArrayListExtra("urls", p.getIntent().getStringArrayListExtra("urls"))).setup().get();
		// Only the urls extra is passed, so this viewer starts on page 0. A ViewPager keeps the
		// current page and its neighbour as children, hence two.
		ViewPager pager2 = q.findViewById(R.id.viewPager);
		// fitted needs a measured width, so each page must fit its cached picture once it has been
		// measured.
		waitFor(() -> pager2.getChildCount() == 2 && fitted(pager2.getChildAt(0)) && fitted(pager2.getChildAt(1)));
		View wheel = pager2.getChildAt(0).findViewById(R.id.progressBar);
		// The page's handler and the wheel's mTargetProgress are private and are reached by
		// reflection. This drives and observes progress without a real download.
		Field h = PicShowView.class.getDeclaredField("handler"), target = wheel.getClass().getDeclaredField("mTargetProgress");
		h.setAccessible(true);
		target.setAccessible(true);
		// The wheel was hidden after loading, so it is shown again to see whether the progress
		// message keeps it visible.
		wheel.setVisibility(View.VISIBLE);
		((android.os.Handler) h.get(pager2.getChildAt(0))).obtainMessage(0, 5000, 0).sendToTarget(); // half downloaded
		waitFor(() -> true);
		assertEquals(View.VISIBLE, wheel.getVisibility());
		// arg1 of 5000 is half, which maps to 180 of the wheel's 360 degrees.
		assertEquals(180f, target.getFloat(wheel), 0.01f);
	}

	@Test
	public void photoViewFitsOnceMeasuredAndKeepsItOnATap() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// icon never gets a picture and only has to survive a double tap with no drawable. photo
		// gets the fitting checks.
		MySimplePhotoView photo = new MySimplePhotoView(host), icon = new MySimplePhotoView(host);
		ControlsTest.touch(icon, MotionEvent.ACTION_DOWN, 5, 5);
		ControlsTest.touch(icon, MotionEvent.ACTION_DOWN, 5, 5); // a double tap before any picture
		photo.setImageBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)); // before the view is measured
		host.setContentView(photo);
		// A bitmap set before measuring must still be fitted once the view is laid out in the
		// activity.
		waitFor(() -> fitted(photo));
		// Copied, so that later changes to the view's matrix cannot alter the saved value.
		Matrix fit = new Matrix(photo.getImageMatrix());
		ControlsTest.touch(photo, MotionEvent.ACTION_DOWN, 5, 5);
		ControlsTest.touch(photo, MotionEvent.ACTION_UP, 5, 5);
		assertFalse(fit.isIdentity()); // centred
		// A single tap, down then up, must leave the fitted matrix unchanged.
		assertEquals(fit, photo.getImageMatrix());
	}

	/**
	 * True when the first ImageView under page shows a BitmapDrawable, has been laid out, and its
	 * bitmap is exactly as wide as the view.
	 */
	static boolean fitted(View page) {
		ImageView image = find(page, ImageView.class);
		return image.getDrawable() instanceof BitmapDrawable && image.getWidth() > 0
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == image.getWidth();
	}

	@Test
	public void tabsShowTheirFragments() {
		login();
		TabHomeActivity t = open(TabHomeActivity.class);
		View frame = t.findViewById(R.id.layout_fragm);
		// The home tab's title shows once the logged-in watch's data has loaded.
		waitFor(() -> ((TextView) frame.findViewById(R.id.tv_title)).getText().toString().equals("小明(?年?月)"));
		assertEquals(5, ((ADViewPager) frame.findViewById(R.id.viewpager)).getAdapter().getCount()); // 3 pictures and 2 loop pages
		t.findViewById(R.id.tab_ground).performClick();
		waitFor(() -> "广场".equals(((TextView) frame.findViewById(R.id.tv_title)).getText().toString()));
		assertEquals(50 + 2, find(frame, ListView.class).getAdapter().getCount()); // entries, header, footer
		t.findViewById(R.id.tab_message).performClick();
		// The message tab is expected to list a single row, whose content text is checked.
		waitFor(() -> find(frame, ListView.class) != null && find(frame, ListView.class).getChildCount() == 1);
		assertEquals("小宝中午吃了啥", ((TextView) find(frame, ListView.class).getChildAt(0).findViewById(R.id.content)).getText().toString());
		t.findViewById(R.id.tab_more).performClick();
		// The more tab is recognised by the presence of its clean-cache row.
		waitFor(() -> frame.findViewById(R.id.clean_cache) != null);
		assertEquals("更多", ((TextView) frame.findViewById(R.id.title_text)).getText().toString());
	}
}
