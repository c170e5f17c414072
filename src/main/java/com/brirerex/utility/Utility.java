package com.brirerex.utility;

import com.brirerex.SmartLedApplication;
import com.brirerex.bean.Led;

import java.util.ArrayList;

/**
 * Settings and state shared by the screens, the sync service and the protocol code.
 */
public class Utility {
	/** Broadcast address as InetAddress.toString() gives it ("/a.b.c.d"). */
	public static String BROADCASTIP;
	/** Address of the controller that a command goes to. */
	public static String DEVICEIP = "";
	/** UDP port the controllers listen on. */
	public static int DEVICEPORT = 5000;

	/** Relay mode: commands go to SERVERIP:SERVERPORT instead of the controller. */
	public static boolean USEINTENT = false;
	/**
	 * Read only when USEINTENT is set. The loopback default sends to a relay on this same device.
	 */
	public static String SERVERIP = "127.0.0.1";
	public static int SERVERPORT = 5002;

	/** The frame's device id is the controller's 6-byte MAC. */
	public static int UUIDLENGTH = 6;
	/** Device id copied into every request frame, 12 hex digits. */
	public static String DEVICEUUID = "000000000000";
	public static String MASTERPWD = "brirerexsmartled";
	/** Under 16 bytes, so its encrypted form is one 16-byte block. */
	public static String DEVICEPASSWORD = "888888";
	public static String DEVICEMAC = "";
	public static int MODELID = 0;

	/** One flag per row of the device list. */
	public static boolean[] isOn = new boolean[0];
	/** Devices that answered the last sync round. */
	public static ArrayList<Led> onLineLedList = new ArrayList<Led>();
	public static final String ACTION_DEVICESYNC = "com.brirerex.ACTION_DEVICESYNC";

	/** Timer preview state shared by ControlActivity and TimerAdapter. */
	public static boolean PREVIEW = false;
	/**
	 * Index of the timer row highlighted while a preview runs.
	 */
	public static int discolorPosition = 0;

	/**
	 * Rounds to the nearest pixel. 3 dp at density 1.5 gives 4.5 + 0.5 = 5, where plain truncation
	 * would give 4. SmartLedApplication.context must be set first.
	 */
	public static int dp2px(int dp) {
		float density = SmartLedApplication.context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	/** Low byte first. */
	public static byte[] intToByte(int value) {
		byte[] bytes = new byte[4];
		// For example, 0x12345678 gives the bytes 78 56 34 12. Each cast keeps only the low 8 bits
		// of the shifted value.
		for (int i = 0; i < 4; i++) {
			bytes[i] = (byte) (value >> (8 * i));
		}
		return bytes;
	}

	/** Low byte first. */
	public static byte[] shortToByte(short value) {
		// For example, 0x0102 gives the bytes 02 01.
		return new byte[] { (byte) value, (byte) (value >> 8) };
	}

	/** Element 0 is the low byte. */
	public static short byteToShort(byte[] bytes) {
		// The masks stop sign extension. Bytes {0xFF, 0x7F} give 0x7FFF; without the mask on the
		// low byte they would give -1.
		return (short) ((bytes[0] & 0xff) | (bytes[1] & 0xff) << 8);
	}

	/**
	 * Expects an even number of hex digits. An odd trailing character is ignored, so "AB1" gives
	 * {0xAB}. A pair that is not hex throws NumberFormatException.
	 */
	public static byte[] hexStringToBytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/**
	 * Uppercase, two digits per byte, and only the first len bytes: {0x0A, 0xFF} with len 2 gives
	 * "0AFF". A len past the array's end throws.
	 */
	public static String bytesToHexString(byte[] bytes, int len) {
		StringBuilder hex = new StringBuilder();
		for (int i = 0; i < len; i++) {
			hex.append(String.format("%02X", bytes[i] & 0xff));
		}
		return hex.toString();
	}
}
