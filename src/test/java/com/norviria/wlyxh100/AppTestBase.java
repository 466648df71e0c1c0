package com.norviria.wlyxh100;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.norviria.wlyxh100.server.ServerStandIn;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the server stand-in and clears the app's singletons, which outlive Robolectric's per-test application. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Before
	public void startServer() throws Exception {
		ServerStandIn.start();
		ServerStandIn.reset();
		// Fields are looked up by name, so a renamed or missing field throws from getDeclaredField
		// and fails the setup before the test body runs.
		clear("com.norviria.wlyxh100.util.Setting", "settings");
		clear("com.norviria.wlyxh100.util.RequestUtil", "basemap");
		clear("com.norviria.wlyxh100.util.ResultUtil", "resultUtil");
		clear("com.norviria.wlyxh100.util.WindowsUtil", "windowsUtil");
		clear("com.norviria.wlyxh100.service.AppConnectService", "sock");
		clear("com.norviria.wlyxh100.service.AppConnectService", "notiMap");
		clear("com.norviria.wlyxh100.service.DownLoadService", "downmap");
		set("com.norviria.wlyxh100.util.ClickLimit", "lastClickTime", 0L);
		set("com.norviria.wlyxh100.impl.ActivityManager", "instance", newInstance("com.norviria.wlyxh100.impl.ActivityManager"));
		set("com.norviria.wlyxh100.impl.ClassConcrete", "instance", newInstance("com.norviria.wlyxh100.impl.ClassConcrete"));
		// Granting these up front makes the app's runtime permission checks succeed without any
		// dialog.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				"android.permission.READ_PHONE_STATE", "android.permission.RECORD_AUDIO",
				"android.permission.ACCESS_FINE_LOCATION", "android.permission.WRITE_EXTERNAL_STORAGE");
	}

	/** Runs the main looper, its clock keeping pace with real time, until the condition holds, at most 10 s. */
	protected static void waitFor(BooleanSupplier done) {
		// The deadline is measured in wall-clock time, not looper time.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Each pass advances the looper clock by 20 ms, then really sleeps 20 ms, so posted
			// delays and background work move at about the same pace; the condition is only
			// checked after idling, so waitFor(() -> true) is a single 20 ms step.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.getAsBoolean()) return;
			// Checked after the condition, so a condition that first holds on the final pass still
			// succeeds.
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The next activity that the app started, waited for, as Android would start it. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Class<T> cls) {
		// One-slot array, because the lambda cannot assign a local variable.
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each call consumes exactly one
		// start, and an earlier unexpected start fails the class check.
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		if (!next[0].getComponent().getClassName().equals(cls.getName()))
			throw new AssertionError("started " + next[0].getComponent().getClassName());
		return Robolectric.buildActivity(cls, next[0]).setup().get();
	}

	private static Object newInstance(String cls) throws Exception {
		java.lang.reflect.Constructor<?> c = Class.forName(cls).getDeclaredConstructor();
		// Lets private constructors of the singletons be called.
		c.setAccessible(true);
		return c.newInstance();
	}

	private static void clear(String cls, String field) throws Exception {
		set(cls, field, null);
	}

	private static void set(String cls, String field, Object value) throws Exception {
		Field f = Class.forName(cls).getDeclaredField(field);
		f.setAccessible(true);
		// A null target only works for static fields.
		f.set(null, value);
	}
}
