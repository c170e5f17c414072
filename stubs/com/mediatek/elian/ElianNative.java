package com.mediatek.elian;

/**
 * Stand-in for MediaTek's Elian library, which sends Wi-Fi credentials to unconfigured
 * controllers from native code. No such radio path exists here: the calls only report what they
 * would send, and whether it is being sent.
 */
public class ElianNative {
	/** True from a start until the next stop. */
	public static boolean sending;

	/**
	 * Always true; the real one can fail loading native code.
	 */
	public static boolean LoadLib() {
		return true;
	}

	public static int GetLibVersion() {
		return 0;
	}

	public static int GetProtoVersion() {
		return 0;
	}

	public static int InitSmartConnection(String target, int sendV1, int sendV4) {
		return 0;
	}

	public static int StartSmartConnection(String ssid, String password, String custom, byte authMode) {
		System.out.println("ElianNative: sending SSID " + ssid + " (auth mode " + authMode + ")");
		sending = true;
		return 0;
	}

	public static int StopSmartConnection() {
		System.out.println("ElianNative: stopped");
		sending = false;
		return 0;
	}
}
