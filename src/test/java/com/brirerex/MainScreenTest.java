/*
 * Exercises the main device list: online status after a sync round, all-on and all-off, per-row
 * switches, the swipe menu, row taps and the back key. Most tests save two controllers and open
 * MainActivity, then read rows through getChildAt, so positions refer to children as laid out.
 * Commands go out on the app's threads, so their effects are awaited in the controllers' logs.
 * Swipes are built from raw touch events dispatched to the list.
 */
package com.brirerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brirerex.activity.ControlActivity;
import com.brirerex.activity.MainActivity;
import com.brirerex.db.LedDBManager;
import com.brirerex.service.DeviceSyncService;
import com.brirerex.utility.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainScreenTest extends AppTestBase {

	private MainActivity openWithTwoSavedControllers(String secondUuid) {
		LedDBManager db = LedDBManager.getLedDBManager();
		db.addLed("Tank", "A1B2C3000001", 0, 0, "127.0.0.2");
		// The second id is a parameter so that a test can save one no controller answers to; that
		// row then stays Offline.
		db.addLed("Pond", secondUuid, 0, 0, "127.0.0.3");
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static View row(MainActivity main, int position) {
		ListView list = main.findViewById(R.id.slv_Devices);
		// Returns the child the list actually drew, not a freshly built view.
		return list.getChildAt(position);
	}

	@Test
	public void syncRoundMarksAnsweringControllersOnlineWithTemperature() {
		MainActivity main = openWithTwoSavedControllers("FFFFFFFFFFFF");
		ServiceController<DeviceSyncService> sync = Robolectric.buildService(DeviceSyncService.class).create();
		// The service runs sync rounds while it exists. Destroying it in finally stops the rounds
		// even when the wait times out.
		try {
			waitUntil(() -> text(row(main, 0), R.id.tv_isOnline).equals("Online"));
		} finally {
			sync.destroy();
		}
		TextView online = row(main, 0).findViewById(R.id.tv_isOnline);
		assertEquals(main.getResources().getColor(R.color.seagreen), online.getCurrentTextColor());
		// The answering controller reports 25 °C, shown together with its Fahrenheit form, 77.
		assertEquals("25℃/77℉", text(row(main, 0), R.id.tv_temp));
		assertEquals("Tank", text(row(main, 0), R.id.tv_name));
		TextView offline = row(main, 1).findViewById(R.id.tv_isOnline);
		assertEquals("Offline", offline.getText().toString());
		assertEquals(Color.GRAY, offline.getCurrentTextColor());
		// The sync round also writes the reported temperature into the saved row.
		assertEquals(25, LedDBManager.getLedDBManager().getLeds().get(0).getLedTemperature());
	}

	@Test
	public void allOnAndAllOffReachEveryController() {
		// Nothing is saved here, yet both controllers receive all-on and all-off with eight
		// channel values each.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.all_on);
		waitForLine("127.0.0.2 A1B2C3000001: 0x31 light control 100,100,100,100,100,100,100,100");
		waitForLine("127.0.0.3 A1B2C3000002: 0x31 light control 100,100,100,100,100,100,100,100");
		click(main, R.id.all_off);
		waitForLine("127.0.0.2 A1B2C3000001: 0x31 light control 0,0,0,0,0,0,0,0");
		waitForLine("127.0.0.3 A1B2C3000002: 0x31 light control 0,0,0,0,0,0,0,0");
	}

	@Test
	public void rowSwitchControlsOnlyThatRowsController() {
		MainActivity main = openWithTwoSavedControllers("A1B2C3000002");
		CompoundButton second = row(main, 1).findViewById(R.id.swb_ctrl);
		second.setChecked(true);
		// A row switch sends three channel values to its own controller's address.
		waitForLine("127.0.0.3 A1B2C3000002: 0x31 light control 100,100,100");
		// A row view bound to another controller and back keeps both switches as they were.
		ListView list = main.findViewById(R.id.slv_Devices);
		// Binds row 1's view to position 0 and then back to position 1. The asserts show that
		// Utility.isOn keeps one flag per position and that the switch comes back checked after
		// this reuse.
		list.getAdapter().getView(1, list.getAdapter().getView(0, row(main, 1), list), list);
		assertTrue(Utility.isOn[1] && !Utility.isOn[0] && second.isChecked());
		second.setChecked(false);
		waitForLine("127.0.0.3 A1B2C3000002: 0x31 light control 0,0,0");
		assertTrue(Utility.isOn.length == 2 && !Utility.isOn[1]);
		// Neither switch change reached the first controller.
		assertNull(line("127.0.0.2 A1B2C3000001: 0x31"));
	}

	/** Swipes the row left and taps its menu item. */
	private static void swipeAndTap(MainActivity main, int position, int index) {
		ListView list = main.findViewById(R.id.slv_Devices);
		View row = row(main, position);
		// The touch points sit on the row's vertical middle so that the list routes them to that
		// row.
		float y = row.getTop() + row.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		float x = row.getWidth() / 2f;
		// Down at the middle, a move to a quarter of the width, then up at the left edge: a
		// leftward drag that opens the row's menu, which is the row's second child.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x / 2, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 0, y, 0));
		ViewGroup menu = (ViewGroup) ((ViewGroup) row).getChildAt(1);
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertTrue(menu.getChildAt(index).performClick());
		assertEquals(View.GONE, menu.getVisibility());
		// Work the menu tap posts runs only when the looper is idled, so it is idled before the
		// checks.
		shadowOf(main.getMainLooper()).idle();
	}

	@Test
	public void swipeMenuRestoresRenamesAndDeletes() {
		MainActivity main = openWithTwoSavedControllers("A1B2C3000002");
		swipeAndTap(main, 1, 0);
		// Menu item 0 sends quit control to that row's controller only.
		waitForLine("127.0.0.3 A1B2C3000002: 0x36 quit control");
		assertNull(line("127.0.0.2 A1B2C3000001: 0x36"));

		swipeAndTap(main, 0, 1);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		EditText name = (EditText) shadowOf(dialog).getView();
		name.setText("");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(main.getMainLooper()).idle();
		// An empty name is rejected with a toast, and the stored name is kept.
		assertEquals("Input error", toast());
		assertEquals("Tank", LedDBManager.getLedDBManager().getLeds().get(0).getLedName());

		swipeAndTap(main, 0, 1);
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText("Reef");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(main.getMainLooper()).idle();
		assertEquals("Reef", LedDBManager.getLedDBManager().getLeds().get(0).getLedName());
		assertEquals("Reef", text(row(main, 0), R.id.tv_name));

		swipeAndTap(main, 0, 2);
		assertEquals(1, LedDBManager.getLedDBManager().getLeds().size());
		// Deleting row 0 removes it from the database and moves Pond up to the first row.
		assertEquals("Pond", text(row(main, 0), R.id.tv_name));
	}

	@Test
	public void tappingRowOpensControlScreenForThatController() {
		MainActivity main = openWithTwoSavedControllers("A1B2C3000002");
		ListView list = main.findViewById(R.id.slv_Devices);
		list.performItemClick(row(main, 1), 1, 1);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ControlActivity.class.getName(), intent.getComponent().getClassName());
		// The intent carries the database id of the tapped row, and DEVICEIP is set to that row's
		// address for the control screen.
		assertEquals(LedDBManager.getLedDBManager().getLeds().get(1).getLedID(), intent.getIntExtra("ledID", 0));
		assertEquals("127.0.0.3", Utility.DEVICEIP);
	}

	@Test
	public void backTwiceExitsAndOtherKeysAreNotSwallowed() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Keys other than back return false, so the system still handles them.
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		// The first back only warns; a second one right after finishes the screen.
		assertEquals("Press back again to exit", toast());
		assertFalse(main.isFinishing());
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertTrue(main.isFinishing());
	}
}
