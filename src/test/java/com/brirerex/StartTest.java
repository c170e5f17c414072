package com.brirerex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.brirerex.activity.MainActivity;
import com.brirerex.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

	@Test
	public void launcherOpensMainScreenAndApplicationSyncsControllerClocks() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue(splash.isFinishing());
		MainActivity main = next(splash);
		assertNotNull(main.findViewById(R.id.slv_Devices));
		// Both controllers get a time sync from startup alone, with no click.
		waitForLine("127.0.0.2 A1B2C3000001: 0x30 time sync");
		waitForLine("127.0.0.3 A1B2C3000002: 0x30 time sync");
	}
}
