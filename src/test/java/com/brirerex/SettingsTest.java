/*
 * Drives the settings screen and the cycle program screens through Robolectric. Clicks start other
 * activities, ask for confirmation or send commands, and the results are checked through started
 * intents, toasts, the database and the lines the controllers record. Commands go out
 * asynchronously, so the tests wait for the expected controller line or toast instead of asserting
 * at once. Data is stored through LedDBManager and SharedPreferences before a screen is built, so
 * the screen finds it when it starts.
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
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brirerex.activity.CycleDisplayActivity;
import com.brirerex.activity.CycleTimerActivity;
import com.brirerex.activity.FirmwareUpdateActivity;
import com.brirerex.activity.SettingActivity;
import com.brirerex.activity.SmartLinkActivity;
import com.brirerex.activity.SplashActivity;
import com.brirerex.bean.CycleTimer;
import com.brirerex.db.LedDBManager;
import com.brirerex.utility.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class SettingsTest extends AppTestBase {

	private static SettingActivity settings() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	/**
	 * Reads the next intent the activity started. It fails with an exception when none was
	 * started, so it is called only after a click that must start one.
	 */
	private static String started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void versionLabelShowsVersionName() {
		assertEquals("Version 1.0", text(settings(), R.id.tv_version));
	}

	@Test
	public void syncTimeBroadcastsAndReportsSuccess() {
		SettingActivity settings = settings();
		// Waits until an earlier clock sync has reached the second controller before clearing the
		// record, so a later time sync line can only come from the click.
		waitForLine("127.0.0.3 A1B2C3000002: 0x30 time sync");
		controllers.received.clear();
		click(settings, R.id.tv_syncTime);
		waitUntil(() -> "Time synced".equals(toast()));
		assertTrue(line("0x30 time sync") != null);
	}

	@Test
	public void factoryResetAsksThenClearsEverythingAndRestartsOrCancels() {
		Utility.DEVICEIP = "127.0.0.2"; // the controller last opened, where the reset goes
		LedDBManager.getLedDBManager().addLed("Tank", "A1B2C3000001", 0, 0, "127.0.0.2");
		SmartLedApplication.sharedPreferences.edit().putString("HomeNet", "secret1").commit();
		SettingActivity settings = settings();

		click(settings, R.id.tv_factoryReset);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Cancelling must leave the screen open and the saved controller in place.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs any work the button handler posted before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(settings.isFinishing());
		assertEquals(1, LedDBManager.getLedDBManager().getLeds().size());

		click(settings, R.id.tv_factoryReset);
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The reset command goes to DEVICEIP, which is the controller at 127.0.0.2.
		waitForLine("127.0.0.2 A1B2C3000001: 0x34 factory reset");
		// A confirmed reset finishes the screen, reopens the splash screen, clears the preferences
		// and deletes the database file.
		assertTrue(settings.isFinishing());
		assertEquals(SplashActivity.class.getName(), started(settings));
		assertFalse(SmartLedApplication.sharedPreferences.contains("HomeNet"));
		assertFalse(settings.getDatabasePath(SmartLedApplication.LEDDATABASE_NAME).exists());
	}

	@Test
	public void rowsOpenTheirScreens() {
		SettingActivity settings = settings();
		click(settings, R.id.tv_samrtLink);
		assertEquals(SmartLinkActivity.class.getName(), started(settings));
		click(settings, R.id.tv_cycleDisplay);
		assertEquals(CycleDisplayActivity.class.getName(), started(settings));
		click(settings, R.id.tv_firmwareUpdate);
		assertEquals(FirmwareUpdateActivity.class.getName(), started(settings));
	}

	@Test
	public void firmwareScreenShowsTheAnsweringControllersVersion() {
		FirmwareUpdateActivity firmware = Robolectric.buildActivity(FirmwareUpdateActivity.class).setup().get();
		// The controller's four version bytes are shown joined after a 'v'.
		waitUntil(() -> text(firmware, R.id.tvFirmwareVersion).equals("v1025"));
	}

	private static CycleTimerActivity cycleTimer(Bundle extras) {
		return Robolectric.buildActivity(CycleTimerActivity.class, new Intent().putExtras(extras)).setup().get();
	}

	private static Bundle add() {
		Bundle extras = new Bundle();
		extras.putBoolean("isAdd", true);
		return extras;
	}

	/**
	 * Builds the row view for a position straight from the adapter, so its text can be read
	 * without laying out the list.
	 */
	private static String row(CycleDisplayActivity cycle, int position, int id) {
		ListView list = cycle.findViewById(R.id.lv_cycle);
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void cycleStepsAreAddedListedEditedAndDeleted() {
		ActivityController<CycleDisplayActivity> screen = Robolectric.buildActivity(CycleDisplayActivity.class).setup();
		CycleDisplayActivity cycle = screen.get();
		click(cycle, R.id.tv_addCycleData);
		// Robolectric records started activities instead of launching them, so the editor is built
		// by hand from the recorded extras.
		CycleTimerActivity add = cycleTimer(shadowOf(cycle).getNextStartedActivity().getExtras());
		((EditText) add.findViewById(R.id.edt_minutes)).setText("30");
		((SeekBar) add.findViewById(R.id.sb_color_red)).setProgress(80);
		click(add, R.id.btn_save);
		assertTrue(add.isFinishing());
		// Pausing and resuming makes the list screen reload the steps.
		screen.pause().resume();
		assertEquals("30", row(cycle, 0, R.id.tv_minutes));
		// The row shows only the first three levels, and the red bar sets the second one. The
		// stored brightness keeps all eight levels.
		assertEquals("0,80,0", row(cycle, 0, R.id.tv_brightness));

		ListView list = cycle.findViewById(R.id.lv_cycle);
		// Clicking a row opens the editor with that step's extras. The same extras are reused
		// below to open the editor again for deletion.
		list.performItemClick(null, 0, 0);
		Bundle edit = shadowOf(cycle).getNextStartedActivity().getExtras();
		CycleTimerActivity editing = cycleTimer(edit);
		assertEquals("30", ((EditText) editing.findViewById(R.id.edt_minutes)).getText().toString());
		((EditText) editing.findViewById(R.id.edt_minutes)).setText("45");
		click(editing, R.id.btn_save);
		CycleTimer step = LedDBManager.getLedDBManager().getCycleTimers().get(0);
		assertEquals(45, step.getMinutes());
		assertEquals("0,80,0,0,0,0,0,0", step.getBrightness());

		// In an editor opened for an existing step, the negative button deletes that step.
		click(cycleTimer(edit), R.id.btn_negative);
		assertEquals(0, LedDBManager.getLedDBManager().getCycleTimers().size());

		// Ten stored steps fill the program, so adding another is refused with a toast and nothing
		// is started.
		for (int i = 0; i < 10; i++) {
			LedDBManager.getLedDBManager().addCycleTimer(10, "1,1,1,0,0,0,0,0");
		}
		click(cycle, R.id.tv_addCycleData);
		assertEquals("At most 10 steps", toast());
		assertNull(shadowOf(cycle).getNextStartedActivity());
	}

	@Test
	public void cycleStepMinutesMustBeGivenAndWithin1To240() {
		// Empty input, 0 and 241 are all refused, which leaves 1 to 240 as the valid range. The
		// screen stays open and nothing is saved.
		CycleTimerActivity add = cycleTimer(add());
		click(add, R.id.btn_save);
		assertEquals("Please enter the minutes", toast());
		for (String minutes : new String[] { "0", "241" }) {
			((EditText) add.findViewById(R.id.edt_minutes)).setText(minutes);
			click(add, R.id.btn_save);
			assertEquals("Invalid time", toast());
		}
		assertFalse(add.isFinishing());
		assertEquals(0, LedDBManager.getLedDBManager().getCycleTimers().size());
	}

	@Test
	public void selectedControllersReceiveTheCycleProgram() {
		LedDBManager db = LedDBManager.getLedDBManager();
		db.addLed("Tank", "A1B2C3000001", 0, 0, "127.0.0.2");
		db.addLed("Pond", "A1B2C3000002", 0, 0, "127.0.0.3");
		db.addCycleTimer(30, "10,20,30,0,0,0,0,0");
		db.addCycleTimer(240, "40,50,60,0,0,0,0,0");
		CycleDisplayActivity cycle = Robolectric.buildActivity(CycleDisplayActivity.class).setup().get();
		click(cycle, R.id.btn_start);
		assertEquals("Please select devices first", toast());

		click(cycle, R.id.tv_selectDevices);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView devices = popup.getContentView().findViewById(R.id.lv_devices);
		// Clicking a row's layout ticks its box; index 1 is the second saved controller, at
		// 127.0.0.3.
		View second = devices.getAdapter().getView(1, null, devices);
		second.findViewById(R.id.ll_devices).performClick();
		assertTrue(((CheckBox) second.findViewById(R.id.cb_devices)).isChecked());
		popup.getContentView().findViewById(R.id.btn_confirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Selected: 1", text(cycle, R.id.tv_selectDevices));

		click(cycle, R.id.btn_start);
		// The whole program arrives as one command, with each step shown as its minutes and eight
		// levels.
		waitForLine("127.0.0.3 A1B2C3000002: 0x33 cycle task: 30min 10,20,30,0,0,0,0,0 240min 40,50,60,0,0,0,0,0");
		waitUntil(() -> "Success".equals(toast()));
		assertNull(line("127.0.0.2 A1B2C3000001: 0x33"));
	}
}
