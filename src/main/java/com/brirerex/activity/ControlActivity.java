/*
 * Controls one LED fixture, chosen by the "ledID" intent extra, through a manual tab with three
 * color sliders and a smart tab that lists the stored timers. All device traffic runs on worker
 * threads. Each builds a DeviceOperator request, runs it through DataProcess, and posts a message
 * code to mHandler, which applies the result to the views. Releasing a manual slider sends a
 * single all-day task and tints a preview bitmap. The smart tab's Start turns the sorted timers
 * into consecutive day segments and sends them in chunks of ten. Preview steps the device through
 * each timer's brightness in turn, using the shared Utility flags that onDestroy clears.
 */
package com.brirerex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brirerex.R;
import com.brirerex.adapter.TimerAdapter;
import com.brirerex.bean.Led;
import com.brirerex.bean.Timer;
import com.brirerex.dataprocess.DataProcess;
import com.brirerex.db.LedDBManager;
import com.brirerex.utility.DeviceOperator;
import com.brirerex.utility.ToastUtil;
import com.brirerex.utility.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ControlActivity extends Activity implements View.OnClickListener {

	private final String TAG = "ManualActivity";
	/**
	 * Message codes for mHandler. Worker threads post them, so every view change they cause
	 * happens in handleMessage on the main thread.
	 */
	private final int REFRESH_PWM = 0;
	private final int REFRESH_TEMP = 1;
	private final int INITVIEW_TIMERS = 2;
	private final int REFRESH_VIEW_TIMER = 3;
	private final int CTRL_FAIL = 4;
	private final int CTRL_RESULT = 5;
	private final int SEEBARCHANGE = 6;
	/**
	 * Shared by all worker threads: each overwrites it with the outcome of its latest exchange,
	 * and CTRL_RESULT reads it when the toast is shown.
	 */
	private boolean m_bSuccess = false;
	private boolean m_bSmart = false;
	/**
	 * White, red and blue PWM values that QueryInfoThread writes and REFRESH_PWM copies into the
	 * sliders.
	 */
	int[] devicePWM = new int[3];
	Led led = null;
	TimerAdapter timerAdapter;
	ArrayList<Timer> timerList;
	LedDBManager dbManager;
	Bitmap bitmap;
	Canvas canvas;
	Paint paint;
	ColorMatrix cm;
	Bitmap updateBitmap;
	Matrix matrix;
	/**
	 * Hands the released slider from onStopTrackingTouch to the SEEBARCHANGE handler, which
	 * recolors the image.
	 */
	SeekBar seebarChange;
	TempCtrlLedThread tempCtrlLedThread;
	int ledID;

	private Context mContext;
	@ViewInject(R.id.back)
	private ImageView back;
	@ViewInject(R.id.btn_start)
	private Button btnStart;
	@ViewInject(R.id.ll_manual)
	private LinearLayout llManual;
	@ViewInject(R.id.ll_smart)
	private LinearLayout llSmart;
	@ViewInject(R.id.image)
	private ImageView image;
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
	@ViewInject(R.id.tv_chart)
	private TextView tvChart;
	@ViewInject(R.id.tv_preview)
	private TextView tvPreview;
	@ViewInject(R.id.tv_manual)
	private TextView tvManual;
	@ViewInject(R.id.tv_smart)
	private TextView tvSmart;
	@ViewInject(R.id.tv_addTimer)
	private TextView tvAddTimer;
	@ViewInject(R.id.lv_timers)
	private ListView lvTimers;
	@ViewInject(R.id.tv_temp)
	private TextView tvTemp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_control);
		ViewUtils.inject(this);
		mContext = this;
		dbManager = LedDBManager.getLedDBManager();
		// Falls back to 0 when the extra is absent.
		ledID = getIntent().getIntExtra("ledID", 0);
		ArrayList<Led> ledList = dbManager.getLeds();
		// If more than one stored LED has this ID, the last one wins. If none does, led stays
		// null, and initView needs it.
		for (int i = 0; i < ledList.size(); i++) {
			if (ledList.get(i).getLedID() == ledID) {
				led = ledList.get(i);
			}
		}
		initView();
		// Reads the stored temperature for ledID and shows it in both units.
		mHandler.sendEmptyMessage(REFRESH_TEMP);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on resultCode, not requestCode, because both timer screens are started with
		// request 0. Result 1 reloads the timer list.
		switch (resultCode) {

		case 1:
			mHandler.sendEmptyMessage(REFRESH_VIEW_TIMER);
			break;

		default:
			break;
		}
	};

	private void initView() {
		back.setOnClickListener(this);
		btnStart.setOnClickListener(this);
		tvManual.setOnClickListener(this);
		tvSmart.setOnClickListener(this);
		tvAddTimer.setOnClickListener(this);
		tvPreview.setOnClickListener(this);
		tvChart.setOnClickListener(this);

		SeebarChangeListener seebarChangeListener = new SeebarChangeListener();
		color_white.setOnSeekBarChangeListener(seebarChangeListener);
		color_red.setOnSeekBarChangeListener(seebarChangeListener);
		color_blue.setOnSeekBarChangeListener(seebarChangeListener);

		// Status 2 is stored after Start sends the timers, so the smart tab opens for such an
		// LED.
		if (led.getWorkStatus() == 2) {
			tvSmart.performClick();
		} else {
			tvManual.performClick();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_start:
			// Start only acts on the smart tab, where the button is visible.
			if (m_bSmart) {
				timerList = dbManager.getTimer();
				if (timerList.size() == 0) {
					Log.d(TAG, "timerList.size() == 0");
					break;
				}
				timerListSort(timerList); // 将 timerList 排序
				int timerNum = timerList.size(); // 定时点的个数
				// Segments need one more slot than there are timers, because the day is split
				// before the first timer, between timers, and after the last one.
				String times[] = new String[timerNum + 1];
				String brightness[] = new String[timerNum + 1];
				for (int i = 0; i < timerNum + 1; i++) {
					// A single timer covers the whole day as one segment. The loop stops at once,
					// so the spare slot stays unused.
					if (timerNum == 1) {
						times[0] = "00:00,24:00";
						brightness[0] = timerList.get(0).getBrightness();
						break;
					}
					// The stretch from midnight to the first timer takes the last timer's
					// brightness, so the day wraps around. For example, timers at 06:00, 12:00 and
					// 18:00 give 00:00–06:00 with the 18:00 brightness, then 06:00–12:00,
					// 12:00–18:00 and 18:00–24:00.
					if (i == 0) {
						times[0] = "00:00," + timerList.get(i).getStartTime();
						brightness[0] = timerList.get(timerNum - 1).getBrightness();
					} else if (i >= timerNum) {
						times[i] = timerList.get(i - 1).getStartTime() + "," + "24:00";
						brightness[i] = timerList.get(i - 1).getBrightness();
						break;
					} else {
						times[i] = timerList.get(i - 1).getStartTime() + "," + timerList.get(i).getStartTime();
						brightness[i] = timerList.get(i - 1).getBrightness();
					}
				}
				// One timer fills one segment; more fill timerNum + 1.
				// The thread shows the result once the device has answered.
				SendLedTaskThread sendLedTaskThread = new SendLedTaskThread(timerNum == 1 ? 1 : timerNum + 1, times, brightness);
				sendLedTaskThread.start();
			}// if
			break;
		case R.id.tv_manual:

			m_bSmart = false;
			llManual.setVisibility(View.VISIBLE);
			btnStart.setVisibility(View.GONE);
			llSmart.setVisibility(View.GONE);
			// Redecodes the source image and creates a fresh canvas, paint and color matrix.
			// changeImage draws with these, so this tab must be opened before any slider recolor.
			bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.fish);
			updateBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
			canvas = new Canvas(updateBitmap);
			paint = new Paint();
			cm = new ColorMatrix();
			paint.setColorFilter(new ColorMatrixColorFilter(cm));
			paint.setAntiAlias(true);
			matrix = new Matrix();
			canvas.drawBitmap(bitmap, matrix, paint);
			image.setImageBitmap(updateBitmap);
			// Reads the device's current PWM values so the sliders start where the fixture
			// actually is.
			new QueryInfoThread().start();
			

			break;
		case R.id.tv_smart:
			m_bSmart = true;
			llManual.setVisibility(View.GONE);
			btnStart.setVisibility(View.VISIBLE);
			llSmart.setVisibility(View.VISIBLE);
			mHandler.sendEmptyMessage(INITVIEW_TIMERS);

			break;
		case R.id.tv_addTimer:
			// At most 40 timers, which become up to 41 segments. SendLedTaskThread then sends them
			// as five device tasks of 10, 10, 10, 10 and 1.
			if (dbManager.getTimer().size() >= 40) {
				ToastUtil.make(getString(R.string.task_max_40));
				break;
			}
			Intent it = new Intent(mContext, TimersActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("isAdd", true);
			it.putExtras(bundle);
			startActivityForResult(it, 0);
			break;
		case R.id.tv_chart:
			try{
				Intent itChart = new Intent(this, ChartActivity.class);
				startActivity(itChart);
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		case R.id.tv_preview:
			// The global flag both switches the label and keeps TempCtrlLedThread running.
			// Clearing it ends the thread's loop after its current step.
			Utility.PREVIEW = !Utility.PREVIEW;
			if (Utility.PREVIEW) {
				tvPreview.setText(R.string.stop_preview);
				// Uses the timerList as last loaded and sorted, so preview follows the on-screen
				// order.
				String brightness[] = new String[timerList.size()];
				for (int i = 0; i < brightness.length; i++) {
					brightness[i] = timerList.get(i).getBrightness();
				}
				Utility.discolorPosition = 0;
				tempCtrlLedThread = new TempCtrlLedThread(brightness.length, brightness);
				tempCtrlLedThread.start();
			} else {
				tvPreview.setText(R.string.preview);
				// Resets the position so the highlighted row returns to the top before the device
				// is told to leave preview.
				Utility.discolorPosition = 0;
				mHandler.sendEmptyMessage(REFRESH_VIEW_TIMER);
				// 向服务器发送 退出临时预览
				new QuitTempCtrlThread().start();
			}

			break;

		default:
			break;
		}
	}

	public class SeebarChangeListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			switch (seekBar.getId()) {
			case R.id.sb_color_white:
				progressWhite.setText("" + progress);
				break;
			case R.id.sb_color_red:
				progressRed.setText("" + progress);
				break;
			case R.id.sb_color_blue:
				progressBlue.setText("" + progress);
				break;

			default:
				break;
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			String[] times = new String[1];
			times[0] = "00:00,24:00";
			// Joins the three slider labels and pads them with five zeros. For example, 100, 50
			// and 0 give "100,50,0,0,0,0,0,0".
			String brightnessStr = progressWhite.getText() + "," + progressRed.getText() + "," + progressBlue.getText() + ",0,0,0,0,0";
			String[] brightness = { brightnessStr };
			SendLedTaskThread sendLedTaskThread = new SendLedTaskThread(1, times, brightness);
			sendLedTaskThread.start();
			// Saved before posting so the handler knows which slider moved.
			seebarChange = seekBar;
			mHandler.sendEmptyMessage(SEEBARCHANGE);
		}

	}

	public class TimerItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Timer timer = timerList.get(position);
			Intent it = new Intent(mContext, TimersActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("isAdd", false);
			bundle.putInt("timerID", timer.getTimerID());
			bundle.putString("timerStart", timer.getStartTime());
			bundle.putString("brightness", timer.getBrightness());
			it.putExtras(bundle);
			startActivityForResult(it, 0);
		}

	}

	public class SendLedTaskThread extends Thread {
		int timerNum;
		String times[];
		String brightness[];
		// Built on the UI thread: the smart tab's Start sends status 2, the manual sliders 1.
		int workStatus = m_bSmart ? 2 : 1;

		public SendLedTaskThread(int timerNum, String[] times, String[] brightness) {
			this.timerNum = timerNum;
			this.times = times;
			this.brightness = brightness;
		}

		@Override
		public void run() {
			super.run();

			// Reuses one request object across the chunks. The fixed ten-slot arrays hold each
			// chunk, and setLedTask is given the real count.
			DeviceOperator myData = new DeviceOperator();
			int taskIndex = 1;
			String timesStr[] = new String[10];
			String brightnessStr[] = new String[10];

			for (int i = 1; i <= timerNum; i++) {
				// Every tenth segment flushes a full chunk. For 13 segments, i = 10 sends segments
				// 0–9 as task 1, and i = 13 then sends the remaining 3 as task 2. A count that is
				// a multiple of ten ends on this branch.
				if (i % 10 == 0) {
					System.arraycopy(times, i - 10, timesStr, 0, 10);
					System.arraycopy(brightness, i - 10, brightnessStr, 0, 10);
					myData.setLedTask(taskIndex, 10, timesStr, brightnessStr);
					if (send(myData)) {
						taskIndex++;
					} else {
						// A failed chunk stops the send, so later chunks never go out and
						// taskIndex stays at the failed task.
						mHandler.sendEmptyMessage(CTRL_FAIL);
						return;
					}
				} else if (i == timerNum) {
					int sendTimerNum = timerNum % 10;
					System.arraycopy(times, i - sendTimerNum, timesStr, 0, sendTimerNum);
					System.arraycopy(brightness, i - sendTimerNum, brightnessStr, 0, sendTimerNum);

					myData.setLedTask(taskIndex, sendTimerNum, timesStr, brightnessStr);
					if (send(myData)) {

					} else {
						mHandler.sendEmptyMessage(CTRL_FAIL);
					}
				}
			}
			// Only a timer task from Start reports success with a toast. Manual slider sends
			// report only failure.
			if (workStatus == 2 && m_bSuccess) {
				mHandler.sendEmptyMessage(CTRL_RESULT);
			}
		}

		private boolean send(DeviceOperator myData) {
			try {
				// DataProcess reporting success is not enough. The flag is cleared and set again
				// only if the reply parses to a non-null payload.
				m_bSuccess = new DataProcess(myData).doDataProcess();
				if (m_bSuccess) {
					m_bSuccess = false;
					byte[] bRecv = myData.explainRecvData(myData.getRecvData(), myData.getRecvDataLength());
					if (bRecv != null) {
						m_bSuccess = true;
						// Taken from the intent rather than from led, so these rows are updated by
						// the extra's ID.
						int ledID = getIntent().getIntExtra("ledID", 0);
						// The manual setting records work status 1 and stores the current slider
						// values on the LED. A task from Start records status 2.
						if (workStatus == 1) {
							dbManager.updateWorkStatus(ledID, 1);
							int ledObjectID = led.getLedID();
							String ledName = led.getLedName();
							int ledTemp = led.getLedTemperature();
							String ledIP = led.getLedIP();
							// Stores the slider positions, not the joined labels, so the saved
							// brightness has three values only.
							String brightness = color_white.getProgress() + "," + color_red.getProgress() + "," + color_blue.getProgress();
							dbManager.updateLed(ledObjectID, ledName, ledTemp, ledID, ledIP, brightness);
							dbManager.updateWorkStatus(ledID, 1);
						} else {
							dbManager.updateWorkStatus(ledID, 2);
						}
					}
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			} finally {
				Log.d(TAG, m_bSuccess ? "success" : "fail");
			}
			return m_bSuccess;
		}
	}

	public class QueryInfoThread extends Thread {
		@Override
		public void run() {
			super.run();
			DeviceOperator myData = new DeviceOperator();
			myData.queryInfo();
			try {
				// Unlike the other threads, this request goes to the selected LED's IP address.
				m_bSuccess = new DataProcess(myData).doDataProcess(led.getLedIP());
				if (m_bSuccess) {
					byte[] bRecv = myData.explainRecvData(myData.getRecvData(), myData.getRecvDataLength());
					if (bRecv != null) {
						m_bSuccess = true;
						// Reply bytes 4 to 6 hold white, red and blue. The & 0xff reads them
						// unsigned, so the range is 0–255, not -128–127.
						for (int i = 0; i < 8; i++) {
							devicePWM[0] = bRecv[4] & 0xff;
							devicePWM[1] = bRecv[5] & 0xff;
							devicePWM[2] = bRecv[6] & 0xff;
						}
						mHandler.sendEmptyMessage(REFRESH_PWM);
					}
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	/**
	 * 退出临时预览
	 */
	public class QuitTempCtrlThread extends Thread {

		QuitTempCtrlThread() {
		}

		@Override
		public void run() {
			super.run();
			DeviceOperator myData = new DeviceOperator();
			myData.quitTempCtrl();
			try {
				m_bSuccess = new DataProcess(myData).doDataProcess();
			} catch (Exception e2) {
				Log.d(TAG, e2.toString());
			}
		}
	}

	// 临时控灯线程
	private class TempCtrlLedThread extends Thread {
		private String brightness[];
		private int timerNum;

		public TempCtrlLedThread(int timerNum, String[] brightness) {
			this.timerNum = timerNum;
			this.brightness = brightness;
		}

		@Override
		public void run() {
			DeviceOperator myData = new DeviceOperator();
			// Stops when the preview flag is cleared or the position passes the end. Each pass
			// first refreshes the list so the current row is highlighted.
			LOOP_TEMPCTRL: while (Utility.PREVIEW && Utility.discolorPosition < timerNum) {
				mHandler.sendEmptyMessage(REFRESH_VIEW_TIMER);
				myData.tempCtrlLed(brightness[Utility.discolorPosition]);
				try {
					m_bSuccess = new DataProcess(myData).doDataProcess();
					if (m_bSuccess) {
						m_bSuccess = false;
						byte[] bRecv = myData.explainRecvData(myData.getRecvData(), myData.getRecvDataLength());
						if (bRecv != null) {
							m_bSuccess = true;
							sleep(3000);
							// Advances only after a parsed reply, so an unanswered step is sent
							// again. discolorPosition also selects the highlighted row in the timer
							// list.
							Utility.discolorPosition++;
						}
						// After the last timer the position wraps to 0, so preview repeats through
						// the timers until the flag is cleared.
						if (Utility.discolorPosition == timerNum) {
							Utility.discolorPosition = 0;
							continue LOOP_TEMPCTRL;
						}
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			}
		}
	}

	/**
	 * Created when the activity is constructed, so its messages are handled on the main thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_PWM:
				color_white.setProgress(devicePWM[0]);
				color_red.setProgress(devicePWM[1]);
				color_blue.setProgress(devicePWM[2]);
				break;
			case REFRESH_TEMP:
				ArrayList<Led> ledList = dbManager.getLeds();
				for (int j = 0; j < ledList.size(); j++) {
					if(ledList.get(j).getLedID() == ledID){
						int celsius = ledList.get(j).getLedTemperature();
						// Integer Fahrenheit, truncated. For example, 25 °C gives 25 × 1.8 + 32 =
						// 77.
						int fahrenheit = (int) (celsius * 1.8 + 32);
						tvTemp.setText(celsius+"℃/"+fahrenheit+"℉");
					}
				}
				break;
			case INITVIEW_TIMERS:
				// 获取定时列表并显示
				timerList = dbManager.getTimer();

				System.out.println("timerList  " + timerList.size());
				timerListSort(timerList);
				// A new adapter is built each time the smart tab opens. REFRESH_VIEW_TIMER uses
				// this adapter, so it must come after this case has run once.
				timerAdapter = new TimerAdapter(mContext, timerList);
				lvTimers.setAdapter(timerAdapter);
				lvTimers.setOnItemClickListener(new TimerItemClickListener());
				break;
			case REFRESH_VIEW_TIMER:
				timerList = dbManager.getTimer();
				timerListSort(timerList);
				timerAdapter.setData(timerList);
				timerAdapter.notifyDataSetChanged();
				// Scrolls to the row that preview is currently playing.
				lvTimers.setSelection(Utility.discolorPosition);
				break;
			case CTRL_FAIL:
				ToastUtil.make(getString(R.string.fail));
				break;
			case CTRL_RESULT:
				System.out.println("CTRL_RESULT  " + m_bSuccess);
				ToastUtil.make(getString(m_bSuccess ? R.string.success : R.string.fail));
				break;
			case SEEBARCHANGE:
				changeImage(seebarChange);
				break;

			default:
				break;
			}
		};

		public void changeImage(SeekBar seekBar) {
			int progress = seekBar.getProgress();
			if (seekBar.getId() == R.id.sb_color_white) {
				// Each channel gain is (128 + progress × k) / 128, using integer division before
				// the float divide. Red and blue use k = 4/7 and white uses 1/3. For example, red
				// at 255 gives (128 + 145) / 128 ≈ 2.13.
				float red = ((128 + color_red.getProgress() * 4 / 7)) / (float) 128;
				float blue = ((128 + color_blue.getProgress() * 4 / 7)) / (float) 128;
				// The 4×5 matrix scales red, green and blue by the diagonal at indexes 0, 6 and
				// 12. The white slider drives the green gain, and alpha stays 1.
				cm.set(new float[] { red, 0, 0, 0, 0, 0, (128 + progress * 1 / 3) / (float) 128, 0, 0, 0, 0, 0, blue, 0, 0, 0, 0, 0, 1, 0 });
			} else if (seekBar.getId() == R.id.sb_color_red) {
				float white = ((128 + color_white.getProgress() * 1 / 3)) / (float) 128;
				float blue = ((128 + color_blue.getProgress() * 4 / 7)) / (float) 128;
				cm.set(new float[] { (128 + progress * 4 / 7) / (float) 128, 0, 0, 0, 0, 0, white, 0, 0, 0, 0, 0, blue, 0, 0, 0, 0, 0, 1, 0 });
			} else {
				float white = ((128 + color_white.getProgress() * 1 / 3)) / (float) 128;
				float red = ((128 + color_red.getProgress() * 4 / 7)) / (float) 128;
				cm.set(new float[] { red, 0, 0, 0, 0, 0, white, 0, 0, 0, 0, 0, (128 + progress * 4 / 7) / (float) 128, 0, 0, 0, 0, 0, 1, 0 });
			}
			// Redraws the untouched source bitmap, so gains replace earlier ones instead of
			// compounding.
			paint.setColorFilter(new ColorMatrixColorFilter(cm));
			canvas.drawBitmap(bitmap, matrix, paint);
			image.setImageBitmap(updateBitmap);
		}
	};

	public void timerListSort(ArrayList<Timer> timerList) {

		// 按 startTime 升序排列
		Collections.sort(timerList, new Comparator<Timer>() {
			// Compares "HH:MM" start times numerically. It returns -1 when lhs has an earlier
			// hour, or the same hour with an earlier minute, and 1 in every other case, including
			// equal times.
			public int compare(Timer lhs, Timer rhs) {
				String[] lhsString = lhs.getStartTime().split(":");
				String[] rhsString = rhs.getStartTime().split(":");
				if (Integer.parseInt(lhsString[0]) <= Integer.parseInt(rhsString[0])) {
					if (Integer.parseInt(lhsString[0]) < Integer.parseInt(rhsString[0])) {
						return -1;
					}
					if (Integer.parseInt(lhsString[1]) <= Integer.parseInt(rhsString[1])) {
						if (Integer.parseInt(lhsString[1]) < Integer.parseInt(rhsString[1])) {
							return -1;
						}
					}
				}
				return 1;
			};
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the flag ends any running TempCtrlLedThread loop after its current step, and
		// the position resets for the next screen.
		if (Utility.PREVIEW) {
			Utility.PREVIEW = false;
		}
		Utility.discolorPosition = 0;

		// The manager comes from a shared getter, and its database is closed as this screen goes
		// away.
		if (dbManager != null) {
			dbManager.closeDatabase();
		}
		System.out.println("ManualActivity  onDestroy()");
	}
}
