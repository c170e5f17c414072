/*
 * Sets up shared state at start-up: it keeps the application context and preferences, turns Wi-Fi
 * on, works out the subnet broadcast address into Utility.BROADCASTIP, then starts a background
 * thread that sends a time sync to that address. SyncTimeThread builds the request with
 * DeviceOperator and passes it to DataProcess. The outcome is kept in syncTime_result. When the
 * thread was asked to toast, it posts SYNC_SUCCESS to mHandler, which shows a success or failure
 * message.
 */
package com.brirerex;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brirerex.dataprocess.DataProcess;
import com.brirerex.utility.DeviceOperator;
import com.brirerex.utility.ToastUtil;
import com.brirerex.utility.Utility;

import java.io.IOException;
import java.net.InetAddress;

public class SmartLedApplication extends Application {
	private static final String TAG = "SmartLedApplication";
	/**数据库名和SharedPreferences名***/
	public static final String LEDDATABASE_NAME = "Smartled_wifi";
	public static final String SHAREDPREFERENCES_NAME = "Smartled_single";
	public static SharedPreferences sharedPreferences;
	public static Context context;
	
	public static WifiManager wifiManager;//Wifi管理器
	public static boolean syncTime_result = false;
	private static final int SYNC_SUCCESS=0;
	
	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		sharedPreferences = getSharedPreferences(SHAREDPREFERENCES_NAME,
				Context.MODE_PRIVATE);
		//开启WIFI,并获取广播IP地址
		wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		enableWifi();
		// Must run after wifiManager is set, since the address comes from its DHCP info; the sync
		// thread started next uses the result.
		SmartLedApplication.getBroadcastIP();
		//start SyncTimeThread ,sync phoneTime to Device
		SyncTimeThread syncTimeThread = new SyncTimeThread(false);
		syncTimeThread.start();
	}
	
	public static class SyncTimeThread extends Thread {
		boolean isToast = false;
		public SyncTimeThread(boolean isToast) {
			this.isToast = isToast;
		}
		@Override
		public void run() {
			DeviceOperator myData = new DeviceOperator();
			myData.syncTime();
			try {
				// Cleared first so an exception from doDataProcess leaves the result false rather
				// than a stale true.
				SmartLedApplication.syncTime_result = false;
				SmartLedApplication.syncTime_result = (new DataProcess(myData))
						.doDataProcess(Utility.BROADCASTIP.replace("/", ""));
				if (SmartLedApplication.syncTime_result && isToast == true)	{
					mHandler.sendEmptyMessage(SYNC_SUCCESS);
				}
			} catch (Exception e) {
				Log.w(TAG, e.toString());
			}
		}
	}
	
	/**
	 * Bound to the looper of the thread that initialises this class, so toasts are shown there
	 * rather than on the sync thread.
	 */
	static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SYNC_SUCCESS:
				if (SmartLedApplication.syncTime_result){
					ToastUtil.make(context.getString(R.string.sync_time_success));
				}else {
					ToastUtil.make(context.getString(R.string.sync_time_fail));
				}
				break;
			}
		}
	};
	
	/**
	 * 开启WIFI
	 */
	public static void enableWifi(){
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
	}
	
	/**
	 * 获取广播地址
	 */
	public static void getBroadcastIP() {
		try {
			InetAddress broadcastAddress = getBroadcastAddress();
			// With no DHCP info yet there is no address, and the last one known stays.
			if (broadcastAddress != null) {
				Utility.BROADCASTIP = broadcastAddress.toString();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public static InetAddress getBroadcastAddress() throws IOException {
		DhcpInfo myDhcpInfo = wifiManager.getDhcpInfo();
		// Callers get null when there is no DHCP info.
		if (myDhcpInfo == null) {
			System.out.println("Could not get broadcast address");
			return null;
		}
		int broadcast = (myDhcpInfo.ipAddress & myDhcpInfo.netmask)
				| ~myDhcpInfo.netmask;
		byte[] quads = new byte[4];
		// Takes the lowest byte first, so the int's low byte becomes the first octet of the
		// address.
		for (int k = 0; k < 4; k++)
			quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
		return InetAddress.getByAddress(quads);
	}
}
