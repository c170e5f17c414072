/*
 * Receives an exchange's outcome: success flag, decoded bytes and a length.
 */
package com.brirerex.dataprocess;

public interface OnReceiveUdpDataListener {

	public void onReceive(boolean isSnReady, byte[] Msg, int len);

}
