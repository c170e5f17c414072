/*
 * Covers finding and adding controllers. It checks SearchActivity's search and refresh, saving a
 * found controller under a name, and the per-row light switch. It also checks SmartLinkActivity's
 * Wi-Fi configuration countdown. Search frames reach both controllers through the loopback
 * broadcast, and the list fills on the main thread only after collection ends. For that reason
 * tests wait on both the controllers' logs and the adapter count. The smart-link tests move the
 * countdown forward with the main looper's clock through idleFor and read it from the progress
 * view's private field.
 */
package com.brirerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brirerex.activity.MainActivity;
import com.brirerex.activity.SearchActivity;
import com.brirerex.activity.SmartLinkActivity;
import com.brirerex.bean.Led;
import com.brirerex.db.LedDBManager;
import com.mediatek.elian.ElianNative;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class DiscoveryTest extends AppTestBase {

	private static List<String> shownIds(SearchActivity search) {
		ListView list = search.findViewById(R.id.lv_devices);
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Each row is built afresh. The uuid label shows the device id until that controller
			// is saved under a name.
			ids.add(((TextView) row.findViewById(R.id.tv_uuid)).getText().toString());
		}
		return ids;
	}

	private static View row(SearchActivity search, String shown) {
		ListView list = search.findViewById(R.id.lv_devices);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Matching on the shown label lets callers find a saved row by its new name.
			if (((TextView) row.findViewById(R.id.tv_uuid)).getText().toString().equals(shown)) {
				return row;
			}
		}
		throw new AssertionError(shown + " not listed");
	}

	private static SearchActivity searchWithBothAnswers(ActivityController<SearchActivity> controller) {
		SearchActivity search = controller.setup().get();
		// Waits for both rows and for the second controller's logged search, so later checks of
		// the log start from a known point.
		waitUntil(() -> search.findViewById(R.id.lv_devices) != null
				&& ((ListView) search.findViewById(R.id.lv_devices)).getAdapter().getCount() == 2
				&& line("127.0.0.3 A1B2C3000002: 0x93") != null);
		return search;
	}

	@Test
	public void searchListsEveryAnsweringControllerAndSavesANamedOne() throws Exception {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView list = search.findViewById(R.id.lv_devices);
		waitForLine("127.0.0.2 A1B2C3000001: 0x93");
		waitForLine("127.0.0.3 A1B2C3000002: 0x93");
		// Leaves time for the list to fill if it were going to fill during collection.
		Thread.sleep(200);
		// The rows change on the screen's own thread once the search ends, not while it collects.
		assertEquals(0, list.getAdapter().getCount());
		waitUntil(() -> list.getAdapter().getCount() == 2);
		List<String> ids = shownIds(search);
		// Row order is not checked, only that both ids appear.
		assertTrue(ids.contains("A1B2C3000001") && ids.contains("A1B2C3000002"));

		row(search, "A1B2C3000002").findViewById(R.id.btn_exist).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// In this dialog the negative button is the one that saves; with the name field left
		// empty, nothing is stored.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, LedDBManager.getLedDBManager().getLeds().size());

		row(search, "A1B2C3000002").findViewById(R.id.btn_exist).performClick();
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText("Pond");
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Led saved = LedDBManager.getLedDBManager().getLeds().get(0);
		assertEquals("Pond", saved.getLedName());
		assertEquals("A1B2C3000002", saved.getLedUUID());
		assertEquals("127.0.0.3", saved.getLedIP());

		Button added = row(search, "Pond").findViewById(R.id.btn_exist);
		// A saved row shows its name in place of the id, and its button reads Added.
		assertEquals("Added", added.getText().toString());
	}

	@Test
	public void rowSwitchControlsThatControllerAndLeavingQuitsControl() {
		ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class);
		SearchActivity search = searchWithBothAnswers(controller);
		CompoundButton toggle = row(search, "A1B2C3000001").findViewById(R.id.swb_ctrl);
		toggle.setChecked(true);
		// The row switch sends full levels to its own controller's address and to no other.
		waitForLine("127.0.0.2 A1B2C3000001: 0x31 light control 100,100,100");
		assertNull(line("127.0.0.3 A1B2C3000002: 0x31"));
		// Running the lifecycle through to destroy triggers the quit-control frame, again only to
		// the switched controller.
		controller.pause().stop().destroy();
		waitForLine("127.0.0.2 A1B2C3000001: 0x36 quit control");
		assertNull(line("127.0.0.3 A1B2C3000002: 0x36"));
	}

	@Test
	public void refreshSearchesAtMostEvery3SecondsAndBackReloadsMainList() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.iv_search);
		Intent searchIntent = shadowOf(main).getNextStartedActivity();
		// Built from the intent the main screen started, so that the search screen's result can be
		// handed back to the main screen.
		SearchActivity search = searchWithBothAnswers(Robolectric.buildActivity(SearchActivity.class, searchIntent));
		// Cleared so that only frames from the refresh taps count.
		controllers.received.clear();
		click(search, R.id.iv_refresh);
		Thread.sleep(500);
		// A refresh within three seconds of the last search sends nothing.
		assertNull(line("0x93"));
		// Moving lastTime just over three seconds into the past lets the next tap search.
		ReflectionHelpers.setField(search, "lastTime", System.currentTimeMillis() - 3001);
		click(search, R.id.iv_refresh);
		waitForLine("127.0.0.2 A1B2C3000001: 0x93 search");

		LedDBManager.getLedDBManager().addLed("Tank", "A1B2C3000001", 0, 0, "127.0.0.2");
		click(search, R.id.back);
		assertTrue(search.isFinishing());
		// Back finishes with result code 2. On that result the main screen reloads its list from
		// the database, which now holds the one row added above.
		assertEquals(2, shadowOf(search).getResultCode());
		shadowOf(main).receiveResult(searchIntent, shadowOf(search).getResultCode(), null);
		assertEquals(1, ((ListView) main.findViewById(R.id.slv_Devices)).getAdapter().getCount());
	}

	private SmartLinkActivity openSmartLink() {
		WifiInfo info = SmartLedApplication.wifiManager.getConnectionInfo();
		// The screen fills this SSID into its network field and uses it as the key for the stored
		// password.
		shadowOf(info).setSSID("HomeNet");
		shadowOf(SmartLedApplication.wifiManager).setConnectionInfo(info);
		shadowOf(SmartLedApplication.wifiManager).setScanResults(new ArrayList<>());
		SmartLinkActivity smartLink = Robolectric.buildActivity(SmartLinkActivity.class).setup().get();
		// Robolectric's activity does not report the window's focused view by itself.
		shadowOf(smartLink).setCurrentFocus(smartLink.getWindow().getDecorView().findFocus());
		return smartLink;
	}

	private static int progress(SmartLinkActivity smartLink) {
		// The countdown lives in the view's private progress field.
		return ReflectionHelpers.getField(smartLink.findViewById(R.id.progressBar), "progress");
	}

	@Test
	public void smartLinkFillsTheNetworkAndShowsThePassword() {
		// The password is stored with the network name as its key, so the screen fills it in on
		// opening.
		SmartLedApplication.sharedPreferences.edit().putString("HomeNet", "secret1").commit();
		SmartLinkActivity smartLink = openSmartLink();
		assertEquals("HomeNet", ((EditText) smartLink.findViewById(R.id.edt_wifiSSID)).getText().toString());
		EditText password = smartLink.findViewById(R.id.edt_wifiPassword);
		assertEquals("secret1", password.getText().toString());
		((CheckBox) smartLink.findViewById(R.id.cb_showPassword)).setChecked(true);
		// Checking the box switches the field to a visible-password input type; unchecking it
		// restores the hidden type.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
		((CheckBox) smartLink.findViewById(R.id.cb_showPassword)).setChecked(false);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
	}

	@Test
	public void smartLinkWithoutPasswordStartsNothing() {
		SmartLinkActivity smartLink = openSmartLink();
		click(smartLink, R.id.progressBar);
		assertEquals("Please enter the Wi-Fi password", toast());
		// Two seconds pass and no countdown has started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, progress(smartLink));
		// The next tap, with a password, starts the configuration.
		((EditText) smartLink.findViewById(R.id.edt_wifiPassword)).setText("pa55word!");
		click(smartLink, R.id.progressBar);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// With one tick at the tap and one each second, 46 after three seconds agrees with 39
		// after ten below: each is 49 minus the seconds elapsed.
		assertEquals(46, progress(smartLink));
	}

	@Test
	public void smartLinkConfiguresUntilANewControllerAnswersThenSavesPassword() {
		// Only the first controller is saved, so an answer from the second counts as new.
		LedDBManager.getLedDBManager().addLed("Tank", "A1B2C3000001", 0, 0, "127.0.0.2");
		SmartLinkActivity smartLink = openSmartLink();
		((EditText) smartLink.findViewById(R.id.edt_wifiPassword)).setText("secret2");
		click(smartLink, R.id.progressBar);
		for (int second = 0; second < 10; second++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		// One tick at start, then one a second; the search starts at 40.
		assertEquals(39, progress(smartLink));
		// By 39 the search has begun, and the answer from the unsaved controller ends the
		// configuration.
		waitForLine("0x93 search");
		waitUntil(() -> "Configuration succeeded".equals(toast()));
		// Success resets the countdown to 0 and saves the password under the SSID, which a
		// reopened screen then fills in.
		assertEquals(0, progress(smartLink));
		assertEquals("secret2", SmartLedApplication.sharedPreferences.getString("HomeNet", ""));
		assertEquals("secret2", ((EditText) openSmartLink().findViewById(R.id.edt_wifiPassword)).getText().toString());
	}

	@Test
	public void tappingAgainOrRunningOutStopsTheConfiguration() {
		// Both controllers are saved, so no answer is new and the configuration can only end by a
		// tap or by the countdown running out.
		LedDBManager.getLedDBManager().addLed("Tank", "A1B2C3000001", 0, 0, "127.0.0.2");
		LedDBManager.getLedDBManager().addLed("Pond", "A1B2C3000002", 0, 0, "127.0.0.3");
		SmartLinkActivity smartLink = openSmartLink();
		((EditText) smartLink.findViewById(R.id.edt_wifiPassword)).setText("secret2");
		click(smartLink, R.id.progressBar);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(46, progress(smartLink));
		// A second tap during the countdown stops it: the value drops to 0, bConfig clears,
		// sending stops and no search frame is ever sent.
		click(smartLink, R.id.progressBar);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertEquals(0, progress(smartLink));
		assertNull(line("0x93"));
		assertFalse((Boolean) ReflectionHelpers.getField(smartLink, "bConfig"));
		assertFalse(ElianNative.sending);

		// With no new controller answering, the countdown runs out and sending stops.
		click(smartLink, R.id.progressBar);
		assertTrue(ElianNative.sending);
		// 51 seconds outlast the 49 left after the first tick, so the countdown reaches its end on
		// its own.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(51));
		assertEquals(0, progress(smartLink));
		assertFalse(ElianNative.sending);
	}
}
