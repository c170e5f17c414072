package com.brirerex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brirerex.db.LedDBManager;
import com.brirerex.standin.LedControllers;
import com.brirerex.utility.ToastUtil;
import com.brirerex.utility.Utility;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Runs the app in Robolectric against two simulated controllers, started before the app so that
 * its start-up traffic reaches them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Static, so all tests in a class share one pair of controllers, started before the first test
	 * and stopped after the last.
	 */
	protected static LedControllers controllers;

	@BeforeClass
	public static void startControllers() throws Exception {
		controllers = new LedControllers(2);
		controllers.start();
	}

	@AfterClass
	public static void stopControllers() {
		controllers.stop();
	}

	/** Static state outlives a test in the same sandbox: start each test from a clean app. */
	@Before
	public void resetState() {
		// Cleared so the next getLedDBManager call and the next toast build fresh instances, not
		// ones left over from the previous test's app.
		ReflectionHelpers.setStaticField(LedDBManager.class, "ledDBManager", null);
		ReflectionHelpers.setStaticField(ToastUtil.class, "mToast", null);
		Utility.isOn = new boolean[0];
		Utility.onLineLedList = new ArrayList<>();
		Utility.PREVIEW = false;
		Utility.discolorPosition = 0;
		// Empty, so no test inherits the controller address that another test set.
		Utility.DEVICEIP = "";
		// Without this, line() could match a request caused by a previous test.
		controllers.received.clear();
	}

	/** Runs the main looper until the condition holds, while the app's threads talk to the controllers. */
	public static void waitUntil(BooleanSupplier condition) {
		// A 20-second cap, so a missing reply fails the test instead of hanging it.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Idling the main looper delivers the messages that the app's threads post. Sleeping
			// alone would never update the UI.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One last idle, so work posted alongside the condition change has run before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until a controller has printed a line containing the text. */
	public static String waitForLine(String text) {
		waitUntil(() -> line(text) != null);
		// Returns the first match, so the text must be specific enough to pick out a single line.
		return line(text);
	}

	public static String line(String text) {
		// Locked on the list so the scan does not race additions made by other threads.
		synchronized (controllers.received) {
			for (String line : controllers.received) {
				if (line.contains(text)) {
					return line;
				}
			}
		}
		return null;
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		// performClick returns false when the view has no click listener, which fails the test.
		assertTrue(view.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity that the given one started last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity activity) {
		// Each call takes the next started intent off the queue. If nothing was started, the
		// intent is null and the next line throws.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		try {
			// The intent is passed on so the new activity sees its extras.
			return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
