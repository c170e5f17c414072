/*
 * Lists the stored cycle timers, lets the user pick target devices in a popup, and sends the whole
 * timer sequence to each chosen device on its own thread. onResume, and a result code of 2, reload
 * the list through initCycleView. Tapping a row or the add link opens CycleTimerActivity with an
 * "isAdd" flag, and for a row also that row's values. The popup's confirm listener stores the
 * selection flags and posts SHOW_SELECTED, and the handler then rebuilds selectedLedList from
 * ledList. Each send thread reports its own result through CTRL_RESULT.
 */
package com.brirerex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brirerex.R;
import com.brirerex.adapter.CycleAdapter;
import com.brirerex.bean.CycleTimer;
import com.brirerex.bean.Led;
import com.brirerex.dataprocess.DataProcess;
import com.brirerex.db.LedDBManager;
import com.brirerex.popupwindow.DevicesPopupWindow;
import com.brirerex.utility.DeviceOperator;
import com.brirerex.utility.ToastUtil;

import java.util.ArrayList;

public class CycleDisplayActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.back)
	private ImageView back; // back
	@ViewInject(R.id.lv_cycle)
	private ListView lvCycle;
	@ViewInject(R.id.btn_start)
	private Button btnStart;
	@ViewInject(R.id.tv_selectDevices)
	private TextView tvSelectDevices;
	@ViewInject(R.id.tv_addCycleData)
	private TextView tvAddCycleData;

	CycleAdapter cycleAdapter;

	/**
	 * Replaced on every initCycleView; the start button and the row click listener both read this
	 * field, so their indexes follow the list the adapter currently shows.
	 */
	ArrayList<CycleTimer> cycleTimers;

	DevicesPopupWindow devicesPopupWindow; // 选择设备PopupWindow
	LedDBManager dbManager;

	/**
	 * Filled only when the popup opens; SHOW_SELECTED pairs it with isSelected by index, so both
	 * must come from the same popup showing.
	 */
	ArrayList<Led> ledList; // 数据库中的所有设备
	// 选择设备
	private final int SHOW_SELECTED = 0;
	private final int CTRL_RESULT = 1;

	ArrayList<Led> selectedLedList = new ArrayList<Led>(); // 已选择的设备
	/**
	 * Starts empty and is handed to each new popup, so earlier choices carry into the next
	 * showing; replaced with the popup's array on confirm.
	 */
	boolean[] isSelected = {};

	private boolean m_bSuccess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cycledisplay);
		ViewUtils.inject(this);
		dbManager = LedDBManager.getLedDBManager();
		// 初始化界面
		back.setOnClickListener(this);
		btnStart.setOnClickListener(this);
		tvSelectDevices.setOnClickListener(this);
		tvAddCycleData.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		initCycleView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on resultCode, not requestCode, and only 2 triggers a reload.
		switch (resultCode) {
		case 2:
			initCycleView();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			CycleDisplayActivity.this.finish();
			break;
		case R.id.btn_start:
			// With no device selected, no thread is started.
			if (selectedLedList.size() == 0) {
				ToastUtil.make(getString(R.string.select_prompt));
			} else {
				// 计算
				int timerNum = cycleTimers.size();
				int[] minutes = new int[timerNum];
				String[] brightness = new String[timerNum];
				for (int i = 0; i < timerNum; i++) {
					minutes[i] = cycleTimers.get(i).getMinutes();
					brightness[i] = cycleTimers.get(i).getBrightness();
					System.out.println(brightness[i]);
				}
				// One thread per selected device, so each device produces its own result toast.
				for (int i = 0; i < selectedLedList.size(); i++) {
					String deviceIP = selectedLedList.get(i).getLedIP();
					new SendCycleTask(deviceIP, timerNum, minutes, brightness).start();
				}
			}
			break;
		case R.id.tv_selectDevices:
			showPopupWindow(v);
			break;
		case R.id.tv_addCycleData:
			// Counts rows by reading them from the database again; at ten or more, the editor is
			// not opened.
			if (dbManager.getCycleTimers().size() >= 10) {
				ToastUtil.make(getString(R.string.task_max_10));
			} else {
				Intent it = new Intent(CycleDisplayActivity.this, CycleTimerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("isAdd", true);
				it.putExtras(bundle);
				startActivity(it); // 进入下一页面
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a new adapter over freshly loaded rows rather than updating the old one; the click
	 * listener reads the cycleTimers field at click time, so it indexes the latest list.
	 */
	public void initCycleView() {
		cycleTimers = dbManager.getCycleTimers();
		cycleAdapter = new CycleAdapter(this, cycleTimers);
		lvCycle.setAdapter(cycleAdapter);
		lvCycle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Passes the row's id, minutes and brightness so the editor can prefill its fields
				// and later update or delete that row.
				int timerID = cycleTimers.get(position).getId();
				int minutes = cycleTimers.get(position).getMinutes();
				String brightness = cycleTimers.get(position).getBrightness();

				Intent it = new Intent(CycleDisplayActivity.this, CycleTimerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("isAdd", false);
				bundle.putInt("timerID", timerID);
				bundle.putInt("minutes", minutes);
				bundle.putString("brightness", brightness);
				it.putExtras(bundle);
				startActivity(it); // 进入下一页面
			}
		});
	}

	/** 选择设备点击弹出Popup Window *********/
	// 弹出选择设备窗口
	private void showPopupWindow(View v) {
		// 获取数据库中的设备
		dbManager = LedDBManager.getLedDBManager();
		ledList = dbManager.getLeds();
		devicesPopupWindow = new DevicesPopupWindow(CycleDisplayActivity.this, ledList, isSelected, new ConfirmOnClickListener());
		// 显示窗口
		devicesPopupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	// 完成选择
	private class ConfirmOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			isSelected = devicesPopupWindow.getIsSelected();
			mHandler.sendEmptyMessage(SHOW_SELECTED);
			devicesPopupWindow.dismiss();// 隐藏窗口
		}
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CTRL_RESULT:
				// Each thread's own result comes in arg1 (1 for success).
				ToastUtil.make(getString(msg.arg1 == 1 ? R.string.success : R.string.fail));
				break;
			case SHOW_SELECTED:
				// 显示已选择的设备
				selectedLedList.clear();
				// Walks ledList and reads isSelected at the same index, so the array needs at
				// least ledList.size() entries.
				for (int i = 0; i < ledList.size(); i++) {
					if (isSelected[i]) {
						selectedLedList.add(ledList.get(i));
					}
				}
				if (selectedLedList.size() == 0) {
					tvSelectDevices.setText(R.string.select_devices);
				} else {
					// Shows the label followed by the count, e.g. three chosen devices give the
					// selected text plus "3".
					tvSelectDevices.setText(getString(R.string.selected) + selectedLedList.size());
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sends one device the full timer list; the arrays it holds are shared with the other threads
	 * started from the same click and are only read here.
	 */
	private class SendCycleTask extends Thread {

		private int timerNum;
		private int[] minutes;
		private String[] brightness;
		private String deviceIP;

		public SendCycleTask(String deviceIP, int timerNum, int[] minutes, String[] brightness) {
			this.deviceIP = deviceIP;
			this.timerNum = timerNum;
			this.minutes = minutes;
			this.brightness = brightness;
		}

		@Override
		public void run() {
			super.run();
			DeviceOperator myData = new DeviceOperator();
			myData.setCycleTask(timerNum, minutes, brightness);// 发给某一个设备
			try {
				// Cleared before each send so a failed or throwing send never reports an earlier
				// success. The flag is shared by every SendCycleTask, so each thread hands its own
				// result to the toast in the message.
				m_bSuccess = false;
				m_bSuccess = new DataProcess(myData).doDataProcess(deviceIP);
				// Only a successful send is followed by reading the reply; a failed send or an
				// exception posts no message, so no toast appears for that device.
				if (m_bSuccess) // 发送成功
				{
					m_bSuccess = false;
					// A null result from explainRecvData counts as failure and is reported with
					// arg1 set to 0.
					byte[] bRecv = myData.explainRecvData(myData.getRecvData(), myData.getRecvDataLength());
					if (bRecv != null) {
						m_bSuccess = true;
					}
					mHandler.obtainMessage(CTRL_RESULT, bRecv != null ? 1 : 0, 0).sendToTarget();// 通知界面显示结果
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database obtained in onCreate when the screen goes away.
		dbManager.closeDatabase();
	}
}
