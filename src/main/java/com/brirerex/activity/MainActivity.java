/*
 * Shows the stored LED devices in a swipe-menu list and sends on/off commands to them from worker
 * threads. initView reads the rows from LedDBManager, resets Utility.isOn to one false flag per
 * device and rebuilds the adapter. The rename and delete actions and the sync broadcast reach
 * initView by posting INITVIEW to mHandler. Per-device commands find their target through the
 * shared Utility.DEVICEIP, which is set before a thread or ControlActivity starts; the all-on and
 * all-off buttons address Utility.BROADCASTIP instead. The sync receiver is registered and the
 * service bound in onCreate, and both are released in onDestroy.
 */
package com.brirerex.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.mideria.swipemenulistview.SwipeMenu;
import com.mideria.swipemenulistview.SwipeMenuCreator;
import com.mideria.swipemenulistview.SwipeMenuItem;
import com.mideria.swipemenulistview.SwipeMenuListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brirerex.R;
import com.brirerex.SmartLedApplication;
import com.brirerex.adapter.DevicesAdapter;
import com.brirerex.bean.Led;
import com.brirerex.dataprocess.DataProcess;
import com.brirerex.db.LedDBManager;
import com.brirerex.service.DeviceSyncService;
import com.brirerex.utility.DeviceOperator;
import com.brirerex.utility.ToastUtil;
import com.brirerex.utility.Utility;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
    protected static final String TAG = "MainActivity";
	private DevicesAdapter adapter;
	@ViewInject(R.id.iv_setting)
	private ImageView ivSetting;
	@ViewInject(R.id.all_on)
	private ImageView allOn;
	@ViewInject(R.id.all_off)
	private ImageView allOff;
	@ViewInject(R.id.iv_search)
	private ImageView ivSearch;
    private SwipeMenuListView slvDevices;
	/**
	 * Rows currently shown. Positions from row switches, swipe-menu clicks and item clicks are
	 * used as indexes into this list.
	 */
	private ArrayList<Led> ledList;
	private LedDBManager dbManager;
	
	/**
	 * Message codes handled by mHandler. REFRESH_VIEW is also the request code used when
	 * SearchActivity is started.
	 */
	private final int INITVIEW = 0;	//初始化界面
	private final int REFRESH_VIEW = 1;
	private final int CTRL_FAIL = 2;
	/**
	 * Shared by all worker threads and written by whichever finishes last. TempCtrlThread reads it
	 * to decide whether to post CTRL_FAIL.
	 */
	private boolean m_bSuccess = false;

	
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// This activity, used for the adapter, the menu items and the dialogs.
		context = this;
		// Fills the @ViewInject fields; it must run before the setOnClickListener calls below, or
		// those fields would still be null.
		ViewUtils.inject(this);
		// 初始化数据库操作管理器
		dbManager = LedDBManager.getLedDBManager();
		slvDevices = (SwipeMenuListView)findViewById(R.id.slv_Devices);
		
		allOn.setOnClickListener(this);
		allOff.setOnClickListener(this);
		ivSearch.setOnClickListener(this);
		ivSetting.setOnClickListener(this);
		
		// Needs both slvDevices and dbManager, so it runs only after both are assigned.
		initView();
		
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Utility.ACTION_DEVICESYNC);
		// Paired with unregisterReceiver in onDestroy. Each ACTION_DEVICESYNC broadcast reloads
		// the list.
		registerReceiver(deviceSyncReceiver, myIntentFilter);
		
		//绑定DeviceSyncService服务
		Intent bindIntent = new Intent(MainActivity.this,DeviceSyncService.class);
		// BIND_AUTO_CREATE creates DeviceSyncService if needed. The connection callbacks are
		// empty, so the binding only ties the service to this activity's lifetime.
		bindService(bindIntent, sconnection,  Context.BIND_AUTO_CREATE);
		
	}

	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code, not the request code, so any activity started for a result
		// that returns 2 triggers a full reload.
		switch (resultCode) {
		case 2:
			initView();
			break;

		default:
			break;
		}
	}


	public void initView() {
		ledList = dbManager.getLeds();
		// Utility.isOn is a static array replaced on every reload, so its length follows
		// ledList.size(); with 3 devices it holds 3 false flags.
		Utility.isOn =new boolean[ledList.size()];
		for (int i = 0; i < Utility.isOn.length; i++) {
			Utility.isOn[i] = false;
		}
		// A fresh adapter is built on each reload, so the row listener, menu creator and click
		// listeners are attached again below.
		adapter = new DevicesAdapter(context, ledList);
		adapter.setOnItemCheckedChangeListener(new MyOnCheckedChangeListener());
		slvDevices.setAdapter(adapter);
        slvDevices.setMenuCreator(creator);
        slvDevices.setOnMenuItemClickListener(onMenuItemClickListener);
        slvDevices.setOnItemClickListener(onItemClickListener);
		System.out.println("界面刷新-------------------------------");
	}
	
    SwipeMenuCreator creator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem restoreItem = new SwipeMenuItem(context);
            restoreItem.setBackground(new ColorDrawable(Color.rgb(0xC9,
                    0xC9, 0xCE)));
            TypedValue mTypedValue = new TypedValue();
            MainActivity.this.getResources().getValue(R.dimen.swipemenu_item_height, mTypedValue, true);
            // The dimension is read as a raw float and truncated, so 72.5 becomes 72. That value
            // goes through Utility.dp2px and sets the width of all three items.
            int height = (int) mTypedValue.getFloat();
            restoreItem.setWidth(Utility.dp2px(height));
            restoreItem.setTitle(R.string.restore);
            TypedValue mTypedValue2 = new TypedValue();
            MainActivity.this.getResources().getValue(R.dimen.swipemenu_item_textsize, mTypedValue2, true);
            // The text size is read the same way and truncated to an int.
            int mTitleSize = (int) mTypedValue2.getFloat();
            restoreItem.setTitleSize(mTitleSize);
            restoreItem.setTitleColor(Color.WHITE);
            // The order of addMenuItem calls sets the index seen in onMenuItemClick: 0 restore, 1
            // edit, 2 delete.
            menu.addMenuItem(restoreItem);
            
            SwipeMenuItem editItem = new SwipeMenuItem(context);
            editItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x9C, 0x00)));
            editItem.setWidth(Utility.dp2px(height));
            editItem.setTitle(R.string.edit);
            editItem.setTitleSize(mTitleSize);
            editItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(editItem);

            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(context);
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                    0x3F, 0x25)));
            deleteItem.setWidth(Utility.dp2px(height));
            deleteItem.setIcon(R.drawable.icon_del);
            menu.addMenuItem(deleteItem);
        }
    };
    
    
	/**
	 * Created with the activity on the main thread. Worker threads and dialog callbacks post here
	 * so that list updates and toasts run on the UI thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INITVIEW:
				initView();
				break;
			case REFRESH_VIEW:
				// Re-reads the rows and notifies the current adapter instead of building a new
				// one.
				ledList = dbManager.getLeds();
				adapter.notifyDataSetChanged();
				break;
			case CTRL_FAIL:
				ToastUtil.make(getString(R.string.fail));
				break;
			}
		}
	};
	
    /**
     * Time of the last Back press that showed the exit prompt. It starts at 0, so the first press
     * always prompts.
     */
    long oldTime;
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_on:
			// Eight comma-separated values of 100, sent by CtrlAllThread to the broadcast address
			// rather than to one device.
			String brightness1 = "100,100,100,100,100,100,100,100";
			new CtrlAllThread(brightness1).start();
			break;
		case R.id.iv_search:
			Intent it = new Intent(this,SearchActivity.class);
			// Started for a result; onActivityResult reloads the list when the result code is 2.
			startActivityForResult(it,REFRESH_VIEW);
			break;
		case R.id.iv_setting:
			Intent it2 = new Intent(this,SettingActivity.class);
			startActivity(it2);
			break;
		case R.id.all_off:
			String brightness2 = "0,0,0,0,0,0,0,0";
			new CtrlAllThread(brightness2).start();
			break;
		}
	}

	
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        if(keyCode==KeyEvent.KEYCODE_BACK){
            long currentTime=System.currentTimeMillis();
            // Two Back presses less than 3000 ms apart finish the activity. Presses at 10000 and
            // 12500 ms (2500 apart) exit; presses at 10000 and 14000 ms (4000 apart) only prompt
            // again and move oldTime to 14000.
            if(currentTime-oldTime<3000){
                finish();
            }
            else{
            	ToastUtil.make(getString(R.string.exit_prompt));
                oldTime=currentTime;
            }
            // Back is consumed here; other keys go on to the default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * Connects each row's switch to TempCtrlThread. Checked sends eight values of 100; unchecked
	 * sends eight zeros.
	 */
	private class MyOnCheckedChangeListener implements DevicesAdapter.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, int position,boolean isChecked) {
			String brightness;
			if(isChecked){
				brightness = "100,100,100,100,100,100,100,100";
			}else{
				brightness = "0,0,0,0,0,0,0,0";
			}
			// The shared target address is set before the thread is built, and the thread keeps
			// it, so the command goes to the device at this row.
			Utility.DEVICEIP = ledList.get(position).getLedIP();
			new TempCtrlThread(brightness).start();
		}
	}
	
    @Override  
    protected void onPause(){  
        super.onPause();  
    }
    
    
    SwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
    	// Read before the branch and captured as final, so the rename callback and the delete
    	// branch act on this row's ID even if ledList is replaced later.
    	final int ledID = ledList.get(position).getLedID();
        switch (index) {

        case 0:
            {
            //还原情况
    			Utility.DEVICEIP = ledList.get(position).getLedIP();
       			// Unlike TempCtrlThread, QuitTempCtrlThread copies no address and calls
       			// doDataProcess() without one. The only address set for it is the Utility.DEVICEIP
       			// assigned just above.
       			new QuitTempCtrlThread().start();
            	
            }
    	
            break;
        case 1:
            //编辑情况
        	AlertDialog.Builder dg = new AlertDialog.Builder(context);
        	dg.setTitle(R.string.edit_name);
        	final EditText et = new EditText(context);
        	et.setSingleLine();
        	//设置输入长度小于12个字符
        	InputFilter inputLength = new InputFilter.LengthFilter(12);
        	et.setFilters(new InputFilter[] { inputLength });
        	final String ledName = ledList.get(position).getLedName();
        	et.setText(ledName);
        	dg.setView(et);
        	dg.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String newNameString = et.getText().toString();
					// Saves only a non-empty name that differs from the current one; anything else
					// shows input_error. Names are not trimmed, so a single space is accepted.
					if(!newNameString.equals(ledName) && newNameString.length()>0){
						// The stored address is re-read by ID and passed back to updateLed along
						// with the new name.
						String ledIP = dbManager.getLeds(ledID).getLedIP();
						dbManager.updateLed(ledID, et.getText().toString(), 0, 0, ledIP, null);
			            mHandler.sendEmptyMessage(INITVIEW);
					}else{
						ToastUtil.make(getString(R.string.input_error));
					}
				}
			});
        	dg.setNegativeButton(R.string.cancel, null);
        	dg.create().show();
        	
        	break;
        case 2:
            //删除情况
        	dbManager.deleteLed(ledID);
    		dbManager.closeDatabase();
            mHandler.sendEmptyMessage(INITVIEW);
    
        	break;
        }
        // false : close the menu; true : not close the menu
        return false;
    }
    };
    
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The shared address is set before ControlActivity starts, and the ledID extra
			// identifies the row for that activity.
			Utility.DEVICEIP = ledList.get(position).getLedIP();
			Intent it = new Intent(MainActivity.this,ControlActivity.class);
			it.putExtra("ledID", ledList.get(position).getLedID());
			startActivity(it);
		}
	};
    
    
    public class QuitTempCtrlThread extends Thread {
        
    QuitTempCtrlThread(){
    		
    	}  

		@Override
		public void run() {
			super.run();
			// quitTempCtrl prepares the command in DeviceOperator, and DataProcess performs the
			// exchange. The result goes into the shared m_bSuccess, and an exception is only
			// logged under TAG.
			DeviceOperator myData = new DeviceOperator();
			myData.quitTempCtrl();
			try {
				m_bSuccess = new DataProcess(myData).doDataProcess();
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}
		}
    }
	
	
	/**
	 * Sends the brightness string to the single device at Utility.DEVICEIP when it was built.
	 */
	private class TempCtrlThread extends Thread {
		String brightness;
		/**
		 * Copied when the thread object is constructed, on the caller's thread. Two quick toggles
		 * on different rows therefore each reach their own device, even though the static value
		 * changes in between.
		 */
		String ledIP = Utility.DEVICEIP;
		
		TempCtrlThread(String channelValue){
			brightness = channelValue;
		}
		
		public void run(){
			DeviceOperator myData = new DeviceOperator();
			myData.tempCtrlLed(brightness);
			try {
				m_bSuccess = new DataProcess(myData).doDataProcess(ledIP);
				// Success needs both the exchange and a non-null result from explainRecvData. If
				// either fails, the flag stays false and a failure toast follows.
				if (m_bSuccess) {
					m_bSuccess = false;
					byte[] bRecv = myData.explainRecvData(myData.getRecvData(),
							myData.getRecvDataLength());
					if (bRecv != null) {
						m_bSuccess = true;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (!m_bSuccess) {
				// The failure is posted to mHandler so that the toast is shown from the UI thread.
				mHandler.sendEmptyMessage(CTRL_FAIL);
			}
		}
	}

	/**
	 * Same exchange as TempCtrlThread but aimed at the broadcast address, so every listening
	 * device gets the command. Its outcome is only stored in m_bSuccess.
	 */
	private class CtrlAllThread extends Thread {
		String brightness;
		
		CtrlAllThread(String channelValue){
			brightness = channelValue;
		}
		
		public void run(){
			DeviceOperator myData = new DeviceOperator();
			myData.tempCtrlLed(brightness);
			try {
				//设置广播IP
				SmartLedApplication.getBroadcastIP();
				// Every '/' is removed from the broadcast address string before it is used as the
				// target.
				m_bSuccess = new DataProcess(myData).doDataProcess(Utility.BROADCASTIP.replace("/", ""));
				if (m_bSuccess) {
					m_bSuccess = false;
					byte[] bRecv = myData.explainRecvData(myData.getRecvData(),
							myData.getRecvDataLength());
					if (bRecv != null) {
						m_bSuccess = true;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases what onCreate set up: the service binding and the sync receiver.
		unbindService(sconnection);
		unregisterReceiver(deviceSyncReceiver);
	}
	
	//绑定服务connection
	ServiceConnection sconnection = new ServiceConnection() {
		// Both callbacks are empty and the IBinder is never stored.
		@Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
};
	
	private BroadcastReceiver deviceSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            System.out.println("接收广播广播！！！！！！！！！！！！！！！！！！！！");
            // 处理同步设备信息的广播
            if (action.equals(Utility.ACTION_DEVICESYNC)) {
            	System.out.println("处理同步设备信息的广播");
            	// Reloads through the same INITVIEW path that the rename and delete actions use.
            	mHandler.sendEmptyMessage(INITVIEW);
            }
        }
    };
}
