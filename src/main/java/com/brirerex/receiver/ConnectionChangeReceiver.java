/*
 * On each connectivity broadcast, reads the Wi-Fi network's state and, only when Wi-Fi is
 * connected, calls SmartLedApplication.getBroadcastIP(), whose return value is not used here.
 */
package com.brirerex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brirerex.SmartLedApplication;

public class ConnectionChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectManager = (ConnectivityManager) context
	             .getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetInfo = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// getNetworkInfo returns null on devices without Wi-Fi.
		if(wifiNetInfo != null && wifiNetInfo.isConnected()){
		//获取广播地址
		SmartLedApplication.getBroadcastIP();
		}
	}

}
