/*
 * Edits one lighting timer: a start time from a 24-hour picker plus white, red and blue brightness
 * levels, stored through LedDBManager. The isAdd extra chooses between creating a timer prefilled
 * with the current time and editing one described by the timerStart, brightness and timerID
 * extras. Saving rejects a start time already used by another timer. Save and delete end the
 * activity with result code 1 so the caller can refresh its list.
 */
package com.brirerex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brirerex.R;
import com.brirerex.bean.Timer;
import com.brirerex.db.LedDBManager;
import com.brirerex.utility.ToastUtil;
import com.brirerex.utility.Utility;

import java.util.ArrayList;
import java.util.Calendar;

public class TimersActivity extends Activity implements OnClickListener {
	protected LedDBManager dbManager;
	/**
	 * Read from the "isAdd" extra; it decides the title, the prefill, how duplicates are checked
	 * and what the second button does.
	 */
	boolean isAdd;
	@ViewInject(R.id.tp_startTime)
	private TimePicker startTimePicker;

	@ViewInject(R.id.sb_color_white)
	private SeekBar color_white;
	@ViewInject(R.id.sb_color_red)
	private SeekBar color_red;
	@ViewInject(R.id.sb_color_blue)
	private SeekBar color_blue;

	@ViewInject(R.id.progress_white)
	private TextView progressWhite;
	@ViewInject(R.id.progress_red)
	private TextView progressRed;
	@ViewInject(R.id.progress_blue)
	private TextView progressBlue;
	@ViewInject(R.id.tv_top)
	private TextView tvTop;
	@ViewInject(R.id.back)
	private ImageView back;
	private String TAG = "TimerActivity";
	@ViewInject(R.id.btn_save)
	private Button btnSave;
	@ViewInject(R.id.btn_delete)
	private Button btnDelete;
	@ViewInject(R.id.ll_temp)
	private LinearLayout ll_temp;
	Bundle bundle;
	String[] channelValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timer);
		ViewUtils.inject(this);
		dbManager = LedDBManager.getLedDBManager();
		bundle = getIntent().getExtras();
		isAdd = bundle.getBoolean("isAdd");
		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		ll_temp.setVisibility(View.INVISIBLE);
		back.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		btnDelete.setOnClickListener(this);

		startTimePicker.setIs24HourView(true);

		SeebarChangeListener seebarChangeListener = new SeebarChangeListener();
		color_white.setOnSeekBarChangeListener(seebarChangeListener);
		color_red.setOnSeekBarChangeListener(seebarChangeListener);
		color_blue.setOnSeekBarChangeListener(seebarChangeListener);

		if (isAdd) { // 添加
			tvTop.setText(getString(R.string.new_timer));
			// In add mode the delete button acts as cancel and only closes the screen.
			btnDelete.setText(R.string.cancel);
			// 当前系统时间
			long time = System.currentTimeMillis();
			Calendar mCalendar = Calendar.getInstance();
			mCalendar.setTimeInMillis(time);
			int mHour = mCalendar.get(Calendar.HOUR_OF_DAY); // 小时
			int mMinutes = mCalendar.get(Calendar.MINUTE); // 分钟
			System.out.println("mHour " + mHour + "  mMinutes " + mMinutes);
			startTimePicker.setCurrentHour(mHour);
			startTimePicker.setCurrentMinute(mMinutes);
		} else { // 编辑
			tvTop.setText(getString(R.string.edit_timer));
			initParam();
		}
	}

	// 编辑时用参数赋值
	private void initParam() {
		// Extras are expected as "HH:MM" and comma-separated levels: "08:30" and
		// "10,20,30,0,0,0,0,0" set the picker to 8:30 and the bars to 10, 20 and 30. Only the
		// first three levels are used.
		String[] timerStart = bundle.getString("timerStart").split(":");
		String[] channelValue = bundle.getString("brightness").split(",");
		startTimePicker.setCurrentHour(Integer.parseInt(timerStart[0]));
		startTimePicker.setCurrentMinute(Integer.parseInt(timerStart[1]));
		// A change of a bar's progress goes through SeebarChangeListener, which copies the value
		// into the label that save reads.
		color_white.setProgress(Integer.parseInt(channelValue[0]));
		color_red.setProgress(Integer.parseInt(channelValue[1]));
		color_blue.setProgress(Integer.parseInt(channelValue[2]));
	}

	/**
	 * Pads to two digits: 7 gives "07", 12 gives "12".
	 */
	public String getTimeStr(int t) {
		return t < 10 ? "0" + String.valueOf(t) : String.valueOf(t);
	}

	/**
	 * onClick监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back: // 返回
			finish();
			break;
		case R.id.btn_save:// 保存
			// 开始时间
			String hours;
			String mins;
			// Builds the same zero-padded "HH:MM" form as stored timers so the string comparison
			// below finds duplicates; 9:05 becomes "09:05".
			if (startTimePicker.getCurrentHour() < 10) {
				hours = "0" + startTimePicker.getCurrentHour();
			} else {
				hours = startTimePicker.getCurrentHour() + "";
			}
			if (startTimePicker.getCurrentMinute() < 10) {
				mins = "0" + startTimePicker.getCurrentMinute();
			} else {
				mins = startTimePicker.getCurrentMinute() + "";
			}
			String startTime = hours + ":" + mins;
			// Levels are read from the labels, not the bars, and five zero channels are appended
			// to make eight values, e.g. "10,20,30,0,0,0,0,0".
			String brightnessStr = progressWhite.getText() + ","
					+ progressRed.getText() + "," + progressBlue.getText()
					+ ",0,0,0,0,0";
			// 判断时间是否已存在
			ArrayList<Timer> timerList = dbManager.getTimer();
			// A new timer may not reuse any existing start time.
			if (isAdd) {
				for (int i = 0; i < timerList.size(); i++) {
					if (timerList.get(i).getStartTime().equals(startTime)) {
						ToastUtil.make(getString(R.string.input_time_error));
						return;
					}
				}
				boolean result = dbManager.addTimer(startTime, brightnessStr);
				Log.d(TAG, "Add data to the database " + result + "ModeID : "
						+ Utility.MODELID);
			} else {
				for (int i = 0; i < timerList.size(); i++) {
					// When editing, the timer's own row is skipped, so saving it with an unchanged
					// time is allowed.
					if (timerList.get(i).getTimerID() == bundle
							.getInt("timerID")) {
						continue;
					}
					if (timerList.get(i).getStartTime().equals(startTime)) {
						ToastUtil.make(getString(R.string.input_time_error));
						return;
					}
				}
				int timerID = bundle.getInt("timerID");
				boolean result = dbManager.updateTimer(timerID, startTime,
						brightnessStr);
				Log.i(TAG, "Refresh Database " + result);
			}
			// Result code 1 tells the caller the stored timers changed; back and cancel finish
			// without setting it.
			setResult(1);
			finish();
			break;
		case R.id.btn_delete: // 删除
			if (isAdd) {
				finish();
				break;
			}
			int timerID = bundle.getInt("timerID");
			dbManager.deleteTimer(timerID);
			setResult(1);
			finish();
			break;
		default:
			break;

		}
	}

	/**
	 * Mirrors each bar's progress into its label, and those labels are the values saved.
	 */
	public class SeebarChangeListener implements OnSeekBarChangeListener {
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			switch (seekBar.getId()) {
			case R.id.sb_color_white:
				progressWhite.setText(progress + "");
				break;
			case R.id.sb_color_red:
				progressRed.setText(progress + "");
				break;
			case R.id.sb_color_blue:
				progressBlue.setText(progress + "");
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database handle obtained in onCreate.
		if (dbManager != null) {
			dbManager.closeDatabase();
		}
	}

}
