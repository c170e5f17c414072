package com.brirerex;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirerex.activity.MainActivity;
import com.brirerex.activity.SplashActivity;
import com.brirerex.service.DeviceSyncService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * Starts the app in its host, Robolectric: the phone's network is loopback, two simulated
 * controllers run, the launcher opens the main screen, and the device sync service that the main
 * screen binds runs one round. Prints what the main screen shows and what the controllers
 * received. Run with: mvn -q test -Dtest=AppLaunch
 */
public class AppLaunch extends AppTestBase {

	@Test
	public void launch() {
		// setup() runs the splash through onCreate, so it has already started MainActivity.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		MainActivity main = next(splash);
		// Created here so its sync round runs against the simulated controllers.
		ServiceController<DeviceSyncService> sync = Robolectric.buildService(DeviceSyncService.class).create();
		waitForLine("0x30 time sync");
		waitForLine("0x96 query info");
		// The two waits above match one line each. This waits for more lines before the service is
		// stopped.
		waitUntil(() -> controllers.received.size() >= 4);
		// Stopped before printing, so no further round adds lines while the list is iterated.
		sync.destroy();
		System.out.println("\n=== Main screen (" + main.getClass().getSimpleName() + ") ===");
		print(main.getWindow().getDecorView(), "");
		System.out.println("\n=== Controllers received ===");
		for (String line : controllers.received) {
			System.out.println(line);
		}
	}

	private static void print(View view, String indent) {
		// A hidden or gone view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = "";
		// Views without an id are skipped here. An id with no resource entry throws
		// NotFoundException and is printed without a name.
		if (view.getId() > 0) {
			try {
				id = " #" + view.getResources().getResourceEntryName(view.getId());
			} catch (Resources.NotFoundException e) {
				id = "";
			}
		}
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		// Only views with an id or text are printed, but the children of an unprinted group are
		// still walked.
		if (!id.isEmpty() || !text.isEmpty()) {
			System.out.println(indent + view.getClass().getSimpleName() + id + text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
