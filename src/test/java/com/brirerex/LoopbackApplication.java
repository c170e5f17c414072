package com.brirerex;

import static org.robolectric.Shadows.shadowOf;

import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

/**
 * The host's part: before the app starts, the phone's Wi-Fi network is set to loopback
 * (127.0.0.1/8, both ints little-endian as DhcpInfo holds them), so the app's broadcast address is
 * 127.255.255.255.
 */
public class LoopbackApplication extends SmartLedApplication {
	@Override
	public void onCreate() {
		DhcpInfo dhcpInfo = new DhcpInfo();
		dhcpInfo.ipAddress = 0x0100007f;
		dhcpInfo.netmask = 0x000000ff;
		shadowOf((WifiManager) getSystemService(WIFI_SERVICE)).setDhcpInfo(dhcpInfo);
		// Set before super.onCreate so the app's start-up already sees the loopback network.
		super.onCreate();
	}
}
