/*
 * Shows the stored LED devices in a swipe-menu list and turns user gestures into device commands
 * or database changes. Rows come from LedDBManager; tapping a row writes that device's IP into the
 * shared Utility.DEVICEIP and opens ControlActivity. Row switches and the first swipe action start
 * background threads that build a command with DeviceOperator and send it through DataProcess.
 * Rename, delete and sync broadcasts post INITVIEW to mHandler, which rebuilds the adapter from
 * the database. The sync receiver is registered in onResume and unregistered in onPause, where the
 * database is also closed.
 */
package com.brirerex.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mideria.swipemenulistview.SwipeMenu;
import com.mideria.swipemenulistview.SwipeMenuCreator;
import com.mideria.swipemenulistview.SwipeMenuItem;
import com.mideria.swipemenulistview.SwipeMenuListView;
import com.brirerex.R;
import com.brirerex.activity.ControlActivity;
import com.brirerex.activity.SearchActivity;
import com.brirerex.activity.SettingActivity;
import com.brirerex.adapter.DevicesAdapter;
import com.brirerex.bean.Led;
import com.brirerex.dataprocess.DataProcess;
import com.brirerex.db.LedDBManager;
import com.brirerex.utility.DeviceOperator;
import com.brirerex.utility.ToastUtil;
import com.brirerex.utility.Utility;

import java.util.ArrayList;

/**
 * 
 * <p>Title: DevicesFragment</p>
 * <p>Description: Fragment</p>
 */
public class DevicesFragment extends Fragment {
	private final String TAG = "DevicesFragment";

	/**
	 * Message codes for mHandler: INITVIEW rebuilds the adapter from the table, and REFRESH_VIEW
	 * reloads ledList and notifies the current adapter.
	 */
	private final int INITVIEW = 0;
	private final int REFRESH_VIEW = 1;

	private Context mContext;
	private LedDBManager dbManager;
	private DevicesAdapter adapter;
	/**
	 * Outcome of the last command sent by a worker thread, written from TempCtrlThread and
	 * QuitTempCtrlThread off the UI thread.
	 */
	private boolean m_bSuccess = false;

	private TextView title;

	private SwipeMenuListView slvDevices;
	private ArrayList<Led> ledList;

	private ImageView ivSearch;
	private ImageView ivSetting;
	IntentFilter myIntentFilter = new IntentFilter();
	/**
	 * A Handler built without a Looper argument binds to the thread that creates the fragment, so
	 * work posted from dialog callbacks and the receiver runs there.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case INITVIEW:
				initView();
				break;

			case REFRESH_VIEW:
				ledList = dbManager.getLeds();
				adapter.notifyDataSetChanged();
				break;

			}

		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = this.getActivity();
		dbManager = LedDBManager.getLedDBManager();
		View view = inflater.inflate(R.layout.fragment_devices, null);
		title = (TextView) view.findViewById(R.id.title);
		slvDevices = (SwipeMenuListView) view.findViewById(R.id.slv_Devices);
		ivSearch = (ImageView) view.findViewById(R.id.iv_search);
		ivSetting = (ImageView) view.findViewById(R.id.iv_setting);
		// Utility.isOn gets one switch flag per stored LED, all off; with three LEDs it becomes a
		// three-element array of false, sized by the device count at view creation.
		ledList = dbManager.getLeds();
		Utility.isOn = new boolean[ledList.size()];
		for (int i = 0; i < Utility.isOn.length; i++) {
			Utility.isOn[i] = false;
		}
		// The view fields must be found before this call, because initView attaches adapter and
		// listeners to them.
		initView();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with unregisterReceiver in onPause, so the receiver is active only while the
		// fragment is resumed.
		myIntentFilter.addAction(Utility.ACTION_DEVICESYNC);
		getActivity().registerReceiver(deviceSyncReceiver, myIntentFilter);
	}

	/**
	 * Reloads the LEDs from the database and builds a fresh adapter over them, so any table change
	 * shows after this call; the swipe menu, row and button listeners are reattached each time.
	 */
	public void initView() {
		ledList = dbManager.getLeds();
		adapter = new DevicesAdapter(mContext, ledList);
		adapter.setOnItemCheckedChangeListener(new MyOnCheckedChangeListener());
		slvDevices.setAdapter(adapter);
		slvDevices.setMenuCreator(creator);
		slvDevices.setOnMenuItemClickListener(onMenuItemClickListener);
		slvDevices.setOnItemClickListener(onItemClickListener);
		ivSearch.setOnClickListener(onClickListener);
		ivSetting.setOnClickListener(onClickListener);

	}

	@Override
	public void onPause() {
		super.onPause();
		System.out.println("---------deviceFragment   onPause-----------------");
		dbManager.closeDatabase();
		this.getActivity().unregisterReceiver(deviceSyncReceiver);
	}

	/**
	 * Maps a row switch to an all-on or all-off value for eight comma-separated channels, selects
	 * the device by writing its IP to Utility.DEVICEIP, then sends from a new thread so the
	 * exchange stays off the UI thread.
	 */
	private class MyOnCheckedChangeListener implements
			DevicesAdapter.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, int position,
				boolean isChecked) {
			String brightness;
			// 若开关开启，则将通道控制值全部置为100
			if (isChecked) {
				brightness = "100,100,100,100,100,100,100,100";
			} else {
				// 否则，置为0
				brightness = "0,0,0,0,0,0,0,0";
			}
			// DEVICEIP is global state used by the sending code, so it has to be set before the
			// thread starts.
			Utility.DEVICEIP = ledList.get(position).getLedIP();
			new TempCtrlThread(brightness).start();
		}
	}

	/**
	 * Sends one temporary channel command: tempCtrlLed builds it from the channel string,
	 * doDataProcess performs the exchange, and m_bSuccess ends true only when the exchange
	 * succeeds and explainRecvData returns a non-null reply.
	 */
	private class TempCtrlThread extends Thread {
		String brightness;

		TempCtrlThread(String channelValue) {
			brightness = channelValue;
		}

		@Override
		public void run() {
			DeviceOperator myData = new DeviceOperator();
			myData.tempCtrlLed(brightness);

			try {
				m_bSuccess = new DataProcess(myData).doDataProcess();
				if (true == m_bSuccess) {
					// Reset before parsing so an undecodable reply leaves the result false.
					m_bSuccess = false;
					byte[] bRecv = myData.explainRecvData(
							myData.getRecvData(),
							myData.getRecvDataLength());
					if (null != bRecv) {
						m_bSuccess = true;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	}

	/**
	 * Builds three swipe actions per row in the order restore, edit, delete; this order fixes the
	 * index values handled in onMenuItemClick.
	 */
	SwipeMenuCreator creator = new SwipeMenuCreator() {

		@Override
		public void create(SwipeMenu menu) {

			SwipeMenuItem restoreItem = new SwipeMenuItem(mContext);
			restoreItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
					0xCE)));

			TypedValue widthValue = new TypedValue();
			// getValue with resolveRefs true fills widthValue, whose float is truncated to int and
			// treated as dp by Utility.dp2px, so all three items share that width.
			getResources().getValue(R.dimen.swipemenu_item_height, widthValue, true);
			int width = (int) widthValue.getFloat();
			restoreItem.setWidth(Utility.dp2px(width));
			restoreItem.setTitle(R.string.restore);

			TypedValue titleSizeValue = new TypedValue();
			// The title size is read the same way and used unconverted; the delete item shows only
			// an icon and sets no title.
			getResources().getValue(R.dimen.swipemenu_item_textsize, titleSizeValue, true);
			int titleSize = (int) titleSizeValue.getFloat();
			restoreItem.setTitleSize(titleSize);
			restoreItem.setTitleColor(Color.WHITE);
			menu.addMenuItem(restoreItem);

			SwipeMenuItem editItem = new SwipeMenuItem(mContext);
			editItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x9C, 0x00)));
			editItem.setWidth(Utility.dp2px(width));
			editItem.setTitle(R.string.edit);
			editItem.setTitleSize(titleSize);
			editItem.setTitleColor(Color.WHITE);
			menu.addMenuItem(editItem);

			// 删除
			SwipeMenuItem delItem = new SwipeMenuItem(mContext);
			delItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
			delItem.setWidth(Utility.dp2px(width));
			delItem.setIcon(R.drawable.icon_del);
			menu.addMenuItem(delItem);
		}
	};

	SwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {

		@Override
		public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
			// The row's id is captured up front so the rename dialog's callback still targets the
			// same record after the list is rebuilt.
			final int ledID = ledList.get(position).getLedID();
			switch (index) {
			case 0:
				// Restore action: selects the device through DEVICEIP and sends the quit command
				// on a background thread.
				Utility.DEVICEIP = ledList.get(position).getLedIP();
				new QuitTempCtrlThread().start();
				break;
			case 1:
				/*处理编辑事件*/
				AlertDialog.Builder dg = new AlertDialog.Builder(mContext);
				dg.setTitle(R.string.edit_name);
				final EditText et = new EditText(mContext);
				final String ledName = ledList.get(position).getLedName();
				et.setText(ledName);
				dg.setView(et);
				dg.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String newNameString = et.getText().toString();
								/*如果输入名称与原名称相同，或输入名称长度为0，则不做处理*/
								if(!(newNameString.equals(ledName)) && newNameString.length() > 0){
									// 更新数据库
									Led currentLed = dbManager.getLeds(ledID);
									// The stored IP is read back and passed to updateLed
									// unchanged, so renaming keeps the device address.
									String ledIP = currentLed.getLedIP();
									dbManager.updateLed(ledID, et.getText().toString(), 0, 0,
											ledIP, null);
									// 刷新listview
									mHandler.sendEmptyMessage(INITVIEW);
								}
								else{
									/*提示用户输入有误*/
									ToastUtil.make(getString(R.string.input_error));
								}
							}
						});
				dg.setNegativeButton(R.string.cancel, null);
				dg.create().show();
				
				
				break;
			case 2:
				// 执行删除
				dbManager.deleteLed(ledID);
				// 关闭数据库
				dbManager.closeDatabase();
				// 刷新界面
				mHandler.sendEmptyMessage(INITVIEW);
				break;
			}
			return false;
		}
	};

	// listview itemListener
	android.widget.AdapterView.OnItemClickListener onItemClickListener = new android.widget.AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// ControlActivity gets the device both ways: its IP through the global DEVICEIP and
			// its id through the ledID extra.
			Utility.DEVICEIP = ledList.get(position).getLedIP();
			Intent it = new Intent(getActivity(), ControlActivity.class);
			it.putExtra("ledID", ledList.get(position).getLedID());
			startActivity(it);
		}
	};

	// 监听器实例对象
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_search:
				Intent it = new Intent(getActivity(), SearchActivity.class);
				// Search opens with request code 1, while settings opens without asking for a
				// result.
				startActivityForResult(it, 1);
				break;
			case R.id.iv_setting:
				Intent it2 = new Intent(getActivity(), SettingActivity.class);
				startActivity(it2);
				break;

			default:
				break;
			}
		}
	};
	private BroadcastReceiver deviceSyncReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Any sync broadcast triggers a full rebuild through mHandler rather than an in-place
			// refresh.
			if (action.equals(Utility.ACTION_DEVICESYNC)) {
				System.out.println("处理同步设备信息的广播");
				mHandler.sendEmptyMessage(INITVIEW);
			}
		}
	};
	/**
	 * 
	 * <p>Title: QuitTempCtrlThread</p>
	 * <p>Description: 退出调光线程</p>
	 */
	public class QuitTempCtrlThread extends Thread {
		QuitTempCtrlThread() {
		}

		/**
		 * Unlike TempCtrlThread, no reply is parsed: m_bSuccess is just doDataProcess's result,
		 * and exceptions are only logged under TAG.
		 */
		@Override
		public void run() {
			super.run();
			DeviceOperator myData = new DeviceOperator();
			myData.quitTempCtrl();
			try {
				m_bSuccess = new DataProcess(myData).doDataProcess();
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}
		}
	}
}
