/*
 * Runs one device exchange on a background thread: up to three UDP send attempts through the
 * device operator, then decoding of the bytes it received, with the outcome passed to the
 * registered listener. Set the listener before starting the thread, since onReceive drops the
 * result when none is set.
 */
package com.brirerex.dataprocess;

import com.brirerex.socket.UdpSocket;
import com.brirerex.utility.DeviceOperator;

public class DataProcess extends Thread {

	OnReceiveUdpDataListener onReceiveUdpData;
	DeviceOperator deviceOperator;

	private final static int TRYCOUNT = 3;

	public DataProcess(DeviceOperator deviceoperator) {
		this.deviceOperator = deviceoperator;
	}

	public void onReceive(boolean isSnReady, byte[] Msg, int len) {

		if (onReceiveUdpData != null) {
			onReceiveUdpData.onReceive(isSnReady, Msg, len);
		}

	}

	public void setOnReceiveListener(
			OnReceiveUdpDataListener onReceiveUdpData) {

		this.onReceiveUdpData = onReceiveUdpData;
	}

	public void run() {
		boolean bSuccess = false;
		byte[] bRecv = null;
		do {
			try {

				// The helper instance shares this deviceOperator, so whatever a successful send
				// leaves in its receive buffer is what gets decoded below.
				bSuccess = new DataProcess(deviceOperator).doDataProcess();
				if (bSuccess) {
					bSuccess = false;

					bRecv = deviceOperator.explainRecvData(
							deviceOperator.getRecvData(),
							deviceOperator.getRecvDataLength());

					// A null decode turns a successful send into a false result.
					if (bRecv != null) {
						bSuccess = true;
					}

					break;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			break;

		} while (true);

		onReceive(bSuccess, bRecv, deviceOperator.getDataLength()); // 返回处理结果

	}

	public boolean doDataProcess() {

		boolean bSuccess = false;

		for (int iLoop = 0; iLoop < TRYCOUNT; iLoop++) {
			bSuccess = UdpSocket.SendMsg(deviceOperator);

			if (bSuccess) {
				break;
			}
		}
		return bSuccess;
	}

	public boolean doDataProcess(String deviceIP) {

		System.out.println("deviceIP " + deviceIP);
		boolean bSuccess = false;

		for (int iLoop = 0; iLoop < TRYCOUNT; iLoop++) {
			bSuccess = UdpSocket.SendMsg(deviceOperator, deviceIP);

			if (bSuccess) {
				break;
			}
		}
		return bSuccess;
	}

}
