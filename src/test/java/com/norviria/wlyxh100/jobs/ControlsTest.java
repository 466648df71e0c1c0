/*
 * Exercises the app's custom views by moving the paused main looper clock with idle, and by
 * drawing views into bitmaps to finish scrolls or read pixels. Views the app places are reached
 * through TabHomeActivity and HomeActivity. GuideView, DrawEraser and MyPhotoView are put into a
 * bare Activity. The two NATIVE graphics tests need real pixel values for their assertions.
 */
package com.norviria.wlyxh100.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norviria.wlyxh100.Global;
import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.activity.HomeActivity;
import com.norviria.wlyxh100.activity.TabHomeActivity;
import com.norviria.wlyxh100.view.*;
import com.norviria.wlyxh100.vo.GuideData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

/** The controls where the app places them (the banner, the password boxes, the ground list, Home's buttons), the unplaced ones in a plain screen. */
public class ControlsTest extends WatchTestBase {

	/**
	 * Builds a single-pointer event with its down time and event time both set to now and no meta
	 * state. The event goes through dispatchTouchEvent, so the view's own touch handling runs.
	 */
	static void touch(View v, int action, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
	}

	/**
	 * Advances the paused main looper by ms and runs every message due by then. This is how
	 * delayed carousel moves and animations are reached.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * A dot is focused when its background drawable was created from page_indicator_focused.
	 */
	private static boolean focused(View frame, int dot) {
		return shadowOf(frame.findViewById(dot).getBackground()).getCreatedFromResId() == R.drawable.page_indicator_focused;
	}

	@Test
	public void homeBannerLoopsWithItsDotsAndPasswordBoxesFillInOrder() {
		TabHomeActivity t = open(TabHomeActivity.class);
		View frame = t.findViewById(R.id.layout_fragm);
		waitFor(() -> ((TextView) frame.findViewById(R.id.tv_title)).getText().length() > 0);
		ADViewPager banner = frame.findViewById(R.id.viewpager);
		assertEquals(1, banner.getCurrentItem()); // opens on the first picture
		assertTrue(focused(frame, R.id.rbtn_1));
		banner.setCurrentItem(3, false); // the third picture
		assertTrue(focused(frame, R.id.rbtn_3) && !focused(frame, R.id.rbtn_1));
		// From item 3, the next move lands on item 4, the twin of the first picture, and the pager
		// then settles on item 1.
		idle(6000); // the carousel moves on to the first picture's twin, then to the first picture itself
		// Drawing runs the pager's scroll computation; without these frames the smooth scroll
		// would not finish and the item would not settle.
		draw(frame);
		idle(1000);
		draw(frame); // a frame ends the scroll
		idle(100);
		assertEquals(1, banner.getCurrentItem());
		assertTrue(focused(frame, R.id.rbtn_1) && !focused(frame, R.id.rbtn_3));

		frame.findViewById(R.id.tv_eat2).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("test", ((TextView) d.findViewById(R.id.tv_tip)).getText().toString());
		PassworldTextView pwd = d.findViewById(R.id.edt_password);
		// The boxes below come from pwd, which belongs to the first dialog, so that dialog's boxes
		// must keep working after another one opens.
		frame.findViewById(R.id.tv_eat2).performClick(); // a second dialog, with boxes of its own
		EditText[] box = new EditText[6];
		for (int i = 0; i < 6; i++) box[i] = (EditText) pwd.getChildAt(i);
		assertFalse(box[1].isEnabled());
		box[0].setText("1");
		assertTrue(box[1].isEnabled() && box[1].isFocused());
		// Five characters typed into box 1 fill boxes 1 to 5 one digit each. With the "1" in box
		// 0, the whole reads 123456 and focus ends on box 5.
		box[1].setText("23456"); // pasted: spread over the boxes after it
		assertEquals("123456", pwd.getText());
		assertTrue(box[5].isFocused());
		// Emptying the last box moves focus back one box.
		box[5].setText("");
		assertTrue(box[4].isFocused());
		// d is the first dialog; its OK button closes it.
		d.findViewById(R.id.button_ok).performClick();
		assertFalse(d.isShowing());
	}

	@Test
	public void groundHeaderStretchesAndSpringsBack() {
		TabHomeActivity t = open(TabHomeActivity.class);
		t.findViewById(R.id.tab_ground).performClick();
		waitFor(() -> find(t.findViewById(R.id.layout_fragm), ScaleHeaderListView.class) != null);
		ScaleHeaderListView list = find(t.findViewById(R.id.layout_fragm), ScaleHeaderListView.class);
		ImageView header = list.getHeaderView().findViewById(R.id.imageView);
		int h = header.getLayoutParams().height;
		// A drag of 100 px, from y 50 to 150, grows the header by half that, 50 px, give or take
		// 1.
		touch(list, MotionEvent.ACTION_DOWN, 100, 50);
		touch(list, MotionEvent.ACTION_MOVE, 100, 150);
		assertEquals(h + 50, header.getLayoutParams().height, 1);
		touch(list, MotionEvent.ACTION_UP, 100, 150);
		// After release the height animates back; one second of looper time is enough for it to
		// return to h.
		idle(1000);
		assertEquals(h, header.getLayoutParams().height);
	}

	@Test
	public void homeButtonsScaleAndStillClick() {
		login();
		HomeActivity home = open(HomeActivity.class);
		View call = home.findViewById(R.id.btn_call);
		assertTrue(call instanceof GeneralButton);
		// Pressing starts a scale animation; releasing replaces it with another, and the click
		// still fires.
		touch(call, MotionEvent.ACTION_DOWN, 5, 5);
		Animation in = call.getAnimation();
		assertNotNull(in);
		touch(call, MotionEvent.ACTION_UP, 5, 5);
		idle(100);
		assertNotSame(in, call.getAnimation());
		// Other activities may be started first, so intents without a data URI are skipped until
		// the dial intent is reached.
		Intent dial = nextActivity();
		while (dial != null && dial.getData() == null) dial = nextActivity();
		assertEquals("tel:13900000002", String.valueOf(dial.getData()));
	}

	@Test
	public void photoViewShowsTheDownloadOrFallsBack() throws Exception {
		new File(Global.CACHEPATH).mkdirs();
		// The served picture is 40 px wide, which the wait below uses to tell it from any
		// placeholder.
		PagesTest.serve(PagesTest.PICS + "jiaju204.jpg");
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		MyPhotoView photo = new MyPhotoView(host);
		host.setContentView(photo);
		photo.setImageUrl(PagesTest.PICS + "jiaju204.jpg");
		waitFor(() -> photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 40);
		// Nothing is served at this URL, so the download fails: a toast appears and the view falls
		// back to the app icon.
		photo.setImageUrl(PagesTest.PICS + "none.jpg");
		waitFor(() -> "io异常，下载失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.icon, shadowOf(photo.getDrawable()).getCreatedFromResId());
	}

	/**
	 * Needs a laid-out view, because createBitmap rejects a zero width or height.
	 */
	private static Bitmap draw(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void guideCutsAHoleAndEndsOnTouch() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		GuideView guide = new GuideView(host);
		GuideData d = new GuideData();
		// The hole spans x 40 to 160 and y 40 to 120, so (100, 80) lies inside it and (5, 5) lies
		// outside.
		d.x = 40;
		d.y = 40;
		d.width = 120;
		d.height = 80;
		d.conent = "这里是定位";
		guide.setData(Arrays.asList(d));
		host.setContentView(guide);
		idle(10);
		Bitmap shown = draw(guide), bare = Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888);
		// bare holds only the background, so any difference from shown comes from the guide's
		// overlay.
		guide.getBackground().draw(new Canvas(bare));
		assertEquals(bare.getPixel(100, 80), shown.getPixel(100, 80)); // inside the hole
		assertNotEquals(bare.getPixel(5, 5), shown.getPixel(5, 5)); // dimmed
		// A touch outside the hole, followed by a frame, finishes the host activity.
		touch(guide, MotionEvent.ACTION_DOWN, 1, 1);
		draw(guide);
		assertTrue(host.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void eraserClearsWhereTouched() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		DrawEraser eraser = new DrawEraser(host);
		host.setContentView(eraser);
		idle(10);
		touch(eraser, MotionEvent.ACTION_DOWN, 10, 12);
		draw(eraser);
		// Reads the private "bitmap" layer by reflection, because the test checks pixels on that
		// layer rather than on the screen.
		java.lang.reflect.Field f = DrawEraser.class.getDeclaredField("bitmap");
		f.setAccessible(true);
		Bitmap layer = (Bitmap) f.get(eraser);
		// Shifting right by 24 leaves the alpha: 0 at the touched point, and 255 at (30, 46),
		// which is 20 px right and 34 px down from it.
		assertEquals(0, layer.getPixel(10, 12) >>> 24);
		assertEquals(255, layer.getPixel(30, 46) >>> 24);
	}
}
