/*
 * Base class for the Robolectric app tests. Before each test it resets private static fields of
 * app classes by reflection and clears JPushInterface's tags and alias, so that nothing from an
 * earlier test leaks in. The static helpers let tests drive views by id and follow activity
 * launches. click idles the main looper, while waitFor also sleeps so background threads can
 * finish.
 */
package com.garsaza;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.StubServer;

/** Starts the stub server once, points the proxy at it and clears the app's static state. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void startServer() throws Exception {
		StubServer.start();
		set("com.garsaza.LinphoneManager", "instance", null);
		set("com.garsaza.tang.db.MSG", "instance", null);
		set("com.garsaza.tang.db.MSG", "ver", "");
		set("com.garsaza.tang.db.MSG", "update_addr", "");
		set("com.garsaza.tang.set.UserConfig", "instance", null);
		set("com.garsaza.tang.db.ContactDB", "instance", null);
		set("com.garsaza.setup.SetupActivity", "instance", null);
		set("com.garsaza.LinphoneActivity", "instance", null);
		set("com.garsaza.LinphoneActivity", "kefu", "");
		set("com.garsaza.tang.set.source.ActMonthlyRecharge", "sicon", null);
		set("com.garsaza.tang.set.source.ActMonthlyRecharge", "downpic", false);
		JPushInterface.tags = null;
		JPushInterface.alias = null;
		idle();
	}

	private static void set(String cls, String name, Object value) throws Exception {
		// getDeclaredField finds private fields and setAccessible lifts the access check. The null
		// target works only because every field named here is static.
		Field f = Class.forName(cls).getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Runs the main looper until done holds; background work takes real time. */
	public static void waitFor(BooleanSupplier done) {
		// A ten-second real-time deadline, in nanoseconds.
		long end = System.nanoTime() + 10_000_000_000L;
		while (true) {
			// Idling before the check lets results posted by background threads, such as AsyncTask
			// callbacks, run first.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			if (System.nanoTime() > end)
				fail("timed out");
			try {
				// A short real-time sleep gives worker threads and StubServer time to progress
				// between checks.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity the app started, created and shown as Android would. */
	public static <T extends Activity> T next(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// A null intent also fails here, and the message then reports null as the started
		// activity.
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName()))
			fail("expected " + type.getName() + ", started " + intent);
		// setup() takes the activity through create, start, resume and visible, with the intent so
		// that its extras reach it.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Sets the text directly, without key events.
	 */
	public static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	public static void click(View root, int id) {
		// Idling runs whatever the click posted to the main looper before the next step.
		root.findViewById(id).performClick();
		idle();
	}
}
