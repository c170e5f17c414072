package com.brirerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.brirerex.activity.ChartActivity;
import com.brirerex.activity.ControlActivity;
import com.brirerex.activity.TimersActivity;
import com.brirerex.bean.Led;
import com.brirerex.bean.Timer;
import com.brirerex.db.LedDBManager;
import com.brirerex.utility.Utility;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class ControlTest extends AppTestBase {

	private LedDBManager db() {
		return LedDBManager.getLedDBManager();
	}

	/** Saves the first controller with the work status and opens its control screen. */
	private ControlActivity open(int workStatus) {
		// The database was reset before the test, so this is the only saved row and
		// getLeds().get(0) below is this controller.
		db().addLed("Tank", "A1B2C3000001", 25, workStatus, "127.0.0.2");
		// Commands go to Utility.DEVICEIP, which the main screen sets on a row tap; with no main
		// screen here it is set by hand.
		Utility.DEVICEIP = "127.0.0.2";
		Intent intent = new Intent().putExtra("ledID", db().getLeds().get(0).getLedID());
		return Robolectric.buildActivity(ControlActivity.class, intent).setup().get();
	}

	private void twoTimers() {
		// 18:00 is added first so that insertion order differs from start-time order; a list that
		// shows 06:00 first is therefore sorted by start time.
		db().addTimer("18:00", "10,20,30,0,0,0,0,0");
		db().addTimer("06:00", "40,50,60,0,0,0,0,0");
	}

	private static View timerRow(ControlActivity control, int position) {
		ListView timers = control.findViewById(R.id.lv_timers);
		// Builds a fresh row with no recycled view, so the row reflects the adapter's current
		// state, such as the preview highlight.
		return timers.getAdapter().getView(position, null, timers);
	}

	@Test
	public void manualTabReadsLevelsAndReleasingASliderSendsWholeDayTask() {
		controllers.get(0).white = 10;
		controllers.get(0).red = 20;
		// Levels are unsigned bytes: 200 fills the slider.
		controllers.get(0).blue = 200;
		ControlActivity control = open(0);
		SeekBar white = control.findViewById(R.id.sb_color_white);
		// The levels arrive on another thread from the controller's answer, so the slider is
		// polled until the first value lands.
		waitUntil(() -> white.getProgress() == 10);
		assertEquals(20, ((SeekBar) control.findViewById(R.id.sb_color_red)).getProgress());
		assertEquals(100, ((SeekBar) control.findViewById(R.id.sb_color_blue)).getProgress());

		white.setProgress(55);
		// Setting progress in code is not a release, so the stop callback is called directly; that
		// call is what sends the task.
		shadowOf(white).getOnSeekBarChangeListener().onStopTrackingTouch(white);
		// A manual setting goes out as task 1 covering the whole day: the three slider values
		// followed by zeros for the other five channels.
		waitForLine("127.0.0.2 A1B2C3000001: 0x32 LED task 1: 00:00-24:00 55,20,100,0,0,0,0,0");
		waitUntil(() -> db().getLeds().get(0).getWorkStatus() == 1);
		// Only the three shown channels are stored, not the eight that were sent.
		assertEquals("55,20,100", db().getLeds().get(0).getBrightness());
		ColorMatrix tint = ReflectionHelpers.getField(control, "cm");
		// Index 6 is the green scale of the 4×5 matrix and follows white: 55/3 truncates to 18, so
		// the scale is (128+18)/128 = 1.140625.
		assertEquals((128 + 55 / 3) / 128f, tint.getArray()[6], 0.0001);
		// Index 0 is the red scale: 20*4/7 truncates to 11, giving 139/128 = 1.0859375.
		assertEquals((128 + 20 * 4 / 7) / 128f, tint.getArray()[0], 0.0001);
	}

	@Test
	public void temperatureLabelShowsStoredTemperature() {
		ControlActivity control = open(0);
		// 25 °C converts as 25*9/5+32 = 77 °F.
		assertEquals("25℃/77℉", text(control, R.id.tv_temp));
	}

	@Test
	public void smartTabListsTimersByStartTimeWithOneValuePerChannel() {
		twoTimers();
		ControlActivity control = open(2);
		assertEquals(View.VISIBLE, control.findViewById(R.id.ll_smart).getVisibility());
		assertEquals(View.GONE, control.findViewById(R.id.ll_manual).getVisibility());
		// The row as the list first laid it out, with the channel count's first reading.
		View first = ((ListView) control.findViewById(R.id.lv_timers)).getChildAt(0);
		assertEquals("06:00", text(first, R.id.tv_startTime));
		// Only three of the eight stored values are shown, matching the channel count of 3
		// asserted below.
		assertEquals("40,50,60", text(first, R.id.tv_brightness));
		assertEquals("18:00", text(timerRow(control, 1), R.id.tv_startTime));
		assertEquals(3, db().getChannelNum());
	}

	private static TimersActivity timerScreen(Intent intent) {
		return Robolectric.buildActivity(TimersActivity.class, intent).setup().get();
	}

	@Test
	public void addEditAndDeleteTimers() {
		ControlActivity control = open(2);
		click(control, R.id.tv_addTimer);
		// The intent is kept so that the same add screen can be reopened later and its result
		// handed back to the control screen.
		Intent addIntent = shadowOf(control).getNextStartedActivity();
		TimersActivity add = timerScreen(addIntent);
		((TimePicker) add.findViewById(R.id.tp_startTime)).setCurrentHour(7);
		((TimePicker) add.findViewById(R.id.tp_startTime)).setCurrentMinute(5);
		((SeekBar) add.findViewById(R.id.sb_color_white)).setProgress(70);
		((SeekBar) add.findViewById(R.id.sb_color_blue)).setProgress(90);
		click(add, R.id.btn_save);
		assertTrue(add.isFinishing());
		assertEquals(1, shadowOf(add).getResultCode());
		// The control screen reloads its list only when it receives the result, so the result is
		// delivered here and the looper is run.
		shadowOf(control).receiveResult(addIntent, 1, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("07:05", text(timerRow(control, 0), R.id.tv_startTime));
		// Red was never moved, so it shows its starting value of 0.
		assertEquals("70,0,90", text(timerRow(control, 0), R.id.tv_brightness));

		TimersActivity again = timerScreen(addIntent);
		((TimePicker) again.findViewById(R.id.tp_startTime)).setCurrentHour(7);
		((TimePicker) again.findViewById(R.id.tp_startTime)).setCurrentMinute(5);
		click(again, R.id.btn_save);
		// A second timer with the same start time is refused with a toast. The screen stays open
		// and only one timer is stored.
		assertEquals("Invalid time", toast());
		assertFalse(again.isFinishing());
		assertEquals(1, db().getTimer().size());

		ListView timers = control.findViewById(R.id.lv_timers);
		// Tapping a row opens the same screen in edit mode, preloaded with that timer's levels.
		timers.performItemClick(timerRow(control, 0), 0, 0);
		Intent editIntent = shadowOf(control).getNextStartedActivity();
		TimersActivity edit = timerScreen(editIntent);
		assertEquals(70, ((SeekBar) edit.findViewById(R.id.sb_color_white)).getProgress());
		((SeekBar) edit.findViewById(R.id.sb_color_red)).setProgress(33);
		click(edit, R.id.btn_save);
		// An edit stores all eight channel values, including the ones left untouched.
		assertEquals("70,33,90,0,0,0,0,0", db().getTimer().get(0).getBrightness());

		click(timerScreen(editIntent), R.id.btn_delete);
		assertEquals(0, db().getTimer().size());

		for (int i = 0; i < 40; i++) {
			// Forty timers at half-hour steps from 00:00 to 19:30 (i = 39 gives 19:30), each at a
			// distinct start time, reach the limit exactly.
			db().addTimer(String.format("%02d:%02d", i / 2, i % 2 * 30), "1,1,1,0,0,0,0,0");
		}
		click(control, R.id.tv_addTimer);
		assertEquals("At most 40 timers", toast());
		assertNull(shadowOf(control).getNextStartedActivity());
	}

	@Test
	public void startSendsTheWholeDayInSegmentsAndStoresSmartStatus() {
		twoTimers();
		ControlActivity control = open(2);
		// The status is cleared after opening, so a later value of 2 shows that the start wrote
		// it.
		db().updateWorkStatus(db().getLeds().get(0).getLedID(), 0);
		click(control, R.id.btn_start);
		// The result shows once the controller has answered, not before.
		assertNotEquals("Failed", toast());
		// Two timers give three segments. The stretch before 06:00 uses the 18:00 levels carried
		// over from the evening before. After that, each timer runs until the next timer or until
		// 24:00.
		waitForLine("127.0.0.2 A1B2C3000001: 0x32 LED task 1: 00:00-06:00 10,20,30,0,0,0,0,0"
				+ " 06:00-18:00 40,50,60,0,0,0,0,0 18:00-24:00 10,20,30,0,0,0,0,0");
		waitUntil(() -> db().getLeds().get(0).getWorkStatus() == 2);
		waitUntil(() -> "Success".equals(toast()));

		// One timer fills the whole day, still a smart task that leaves the stored levels alone.
		db().deleteTimer(db().getTimer().get(0).getTimerID());
		db().updateWorkStatus(db().getLeds().get(0).getLedID(), 0);
		click(control, R.id.btn_start);
		// Waits only for a change, so a wrong status fails on the assert below instead of timing
		// out.
		waitUntil(() -> db().getLeds().get(0).getWorkStatus() != 0);
		assertEquals(2, db().getLeds().get(0).getWorkStatus());
		// A smart start stores status 2 but, unlike a manual send, leaves the stored brightness
		// null.
		assertNull(db().getLeds().get(0).getBrightness());
	}

	@Test
	public void startSendsMoreThanTenSegmentsInBatchesOfTen() {
		for (int hour = 1; hour <= 12; hour++) {
			// Twelve timers from 01:00 to 12:00, each with its hour as the first channel's level,
			// make thirteen segments once the 00:00-01:00 stretch, which uses the 12:00 levels, is
			// counted.
			db().addTimer(String.format("%02d:00", hour), hour + ",0,0,0,0,0,0,0");
		}
		ControlActivity control = open(2);
		click(control, R.id.btn_start);
		String first = waitForLine("0x32 LED task 1:");
		// Task 1 holds ten segments, 00:00-01:00 through 09:00-10:00.
		assertTrue(first, first.endsWith("09:00-10:00 9,0,0,0,0,0,0,0"));
		String second = waitForLine("0x32 LED task 2:");
		// Task 2 holds the remaining three, and the last runs to 24:00.
		assertTrue(second, second.endsWith("LED task 2: 10:00-11:00 10,0,0,0,0,0,0,0 11:00-12:00 11,0,0,0,0,0,0,0"
				+ " 12:00-24:00 12,0,0,0,0,0,0,0"));
	}

	@Test
	public void previewStepsThroughTimersAndStopQuitsControl() {
		twoTimers();
		ControlActivity control = open(2);
		click(control, R.id.tv_preview);
		assertEquals("Stop preview", text(control, R.id.tv_preview));
		// Preview starts at the earliest timer and sends its levels as a direct light-control
		// frame, not as a task.
		waitForLine("127.0.0.2 A1B2C3000001: 0x31 light control 40,50,60");
		// The shared Utility.discolorPosition picks the highlighted row; rebuilding rows through
		// timerRow makes the highlight readable.
		assertEquals(Color.YELLOW, ((ColorDrawable) timerRow(control, 0).getBackground()).getColor());
		assertEquals(Color.WHITE, ((ColorDrawable) timerRow(control, 1).getBackground()).getColor());
		waitForLine("127.0.0.2 A1B2C3000001: 0x31 light control 10,20,30");
		// The shared position does not change together with the frame, so it is polled before row
		// 1 is read.
		waitUntil(() -> Utility.discolorPosition == 1);
		assertEquals(Color.YELLOW, ((ColorDrawable) timerRow(control, 1).getBackground()).getColor());
		click(control, R.id.tv_preview);
		assertEquals("Preview", text(control, R.id.tv_preview));
		// Stopping the preview releases the controller with a quit-control frame.
		waitForLine("127.0.0.2 A1B2C3000001: 0x36 quit control");
	}

	@Test
	public void chartShowsOneLinePerChannelInChannelColours() {
		twoTimers();
		ControlActivity control = open(2);
		click(control, R.id.tv_chart);
		ChartActivity chart = next(control);
		XYMultipleSeriesDataset dataset = ReflectionHelpers.getField(chart, "mDataset");
		XYMultipleSeriesRenderer renderer = ReflectionHelpers.getField(chart, "mRenderer");
		// There is one series per channel, three here.
		assertEquals(3, dataset.getSeriesCount());
		// The timers were added 18:00 first; each line reads back from 06:00 to 18:00.
		assertEquals(6.0, dataset.getSeriesAt(0).getX(0), 0);
		// X is the hour and Y the level: the 06:00 timer's first channel is 40.
		assertEquals(40.0, dataset.getSeriesAt(0).getY(0), 0);
		assertEquals(18.0, dataset.getSeriesAt(2).getX(1), 0);
		// Series 2 is the third channel; its second point is 18:00 with level 30.
		assertEquals(30.0, dataset.getSeriesAt(2).getY(1), 0);
		int[] colours = { R.color.red, R.color.green, R.color.yellow };
		for (int channel = 0; channel < 3; channel++) {
			assertEquals(chart.getResources().getColor(colours[channel]),
					renderer.getSeriesRendererAt(channel).getColor());
		}
		// The chart view sits in its container as its only child.
		assertEquals(1, ((android.view.ViewGroup) chart.findViewById(R.id.chart)).getChildCount());
	}
}
